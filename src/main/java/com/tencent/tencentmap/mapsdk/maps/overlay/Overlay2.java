package com.tencent.tencentmap.mapsdk.maps.overlay;

import javax.microedition.khronos.opengles.GL10;

/**
 * 支持OpenGL绘制的区域标识
 */
public interface Overlay2 {

	/**
	 * 绘制拾取Icon
	 * 
	 */
	public void draw(GL10 gl);

	/**
	 * Icon是否可见
	 */
	public boolean isVisible();

	/**
	 * 计算该icon是否包含坐标点(pointX,pointY)
	 * 
	 * @param pointX
	 * @param pointY
	 * 
	 * @see Overlay2#isVisible()
	 * @return 若icon包含坐标信息,返回true,否则false
	 */
	public boolean contains(float pointX, float pointY);

	/**
	 * 刷新地图
	 */
	public void refresh();

}
