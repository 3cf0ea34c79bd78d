package com.tencent.tencentmap.mapsdk.maps.overlay;

/**
 * 数据本地存储API <br>
 * Local data storage API
 */
public interface MapDataListener {
	/**
	 * 数据保存回调接口
	 * 
	 * @param key
	 *            key
	 * @param data
	 *            数据
	 */
	public void save(String key, byte[] data);

	/**
	 * 数据移除接口
	 * 
	 * @param key
	 *            key
	 */
	public void remove(String key);
}
