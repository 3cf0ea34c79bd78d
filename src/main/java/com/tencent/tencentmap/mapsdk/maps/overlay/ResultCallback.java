package com.tencent.tencentmap.mapsdk.maps.overlay;

/**
 * 结果输出接口
 */
public interface ResultCallback {
	
	/**
	 * 输出结果的回调方法
	 * @param addressInfo
	 */
	public void onResult(KeyedValue addressInfo);
	
}
