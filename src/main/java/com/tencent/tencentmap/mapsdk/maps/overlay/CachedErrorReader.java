/*
 * Reads the bytes cached under the SDK's cache key, parses them as JSON and returns the integer at
 * info.error, or null when anything along the way is missing or malformed.
 */
package com.tencent.tencentmap.mapsdk.maps.overlay;

import org.json.JSONException;
import org.json.JSONObject;

public class CachedErrorReader
{
	private String cacheKey = "";

	/**
	 * The key is captured once here, so a later change in SdkState does not affect this reader.
	 */
	public CachedErrorReader() {
		this.cacheKey = SdkState.getCacheKey();
	}

	/**
	 * Returns null when reading throws or yields no data, when the text is not a JSON object, when
	 * there is no info object, or when info.error cannot be read as an int. Failures in the detail
	 * branch are only printed and never change the result.
	 */
	public Integer readErrorCode() {
		Integer errCode = null;
		byte[] data;
		try
		{
			data = IoUtils.readAll(DataFetcherProvider.getInstance()
					.getFetcher().get(this.cacheKey));
			if (data == null) {
				return errCode;
			}
		}
		catch (Exception e)
		{
			return errCode;
		}
		String text = new String(data);
		JSONObject rootNode = null;
		try {
			rootNode = new JSONObject(text);
		} catch (JSONException e2) {
			return errCode;
		}

		JSONObject detailNode = null;
		try {
			detailNode = rootNode.getJSONObject("detail");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		JSONObject cfgNode = null;
		if (detailNode != null) {
			try {
				cfgNode = detailNode.getJSONObject("cfg");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		JSONObject allNode = null;
		if (cfgNode != null) {
			try {
				allNode = cfgNode.getJSONObject("");
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		if (allNode != null) {
			try {
				int time = allNode.getInt("refresh_time");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		JSONObject infoNode = null;
		try {
			infoNode = rootNode.getJSONObject("info");
		} catch (JSONException e1) {
			return errCode;
		}
		try {
			errCode = Integer.valueOf(infoNode.getInt("error"));
		}
		catch (JSONException e) {
		}

		return errCode;
	}
}
