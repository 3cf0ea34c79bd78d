/*
 * Lets the host perform network requests: fetch receives a Request with host, type and JSON body
 * and returns the response bytes.
 */
package com.tencent.tencentmap.mapsdk.maps.overlay;

/**
 * 请求注入器
 */
public interface RequestFetcher {

	/**
	 * 请求回调方法
	 * 
	 * @param request
	 * @return 响应数据
	 */
	public byte[] fetch(Request request);

	public static enum RequestType {
		NONE, TRAFFIC
	};

	public class Request {

		public String host;
		public RequestType type = RequestType.NONE;
		public String json;

		@Override
		public String toString() {

			// Formats as host, tag (the type name) and json.
			StringBuilder builder = new StringBuilder(256);
			builder.append("host:").append(host).append(", tag:").append(type.name()).append(", json:").append(json);

			return builder.toString();
		}
	}
}
