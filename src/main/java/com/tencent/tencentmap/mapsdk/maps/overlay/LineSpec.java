/*
 * Describes a multi-colored polyline and drives its native line object through MapEngine.
 * setOptions validates the parameters and expands each color run into sub-sections of up to 20
 * points. It also deletes any existing native line, so the next draw recreates it with the new
 * settings. draw creates the line lazily, applies textures, state, cap and alpha once, then draws
 * it every frame, plus an arrow while a highlight is active. finalize releases the native line if
 * one exists.
 */
package com.tencent.tencentmap.mapsdk.maps.overlay;

import android.graphics.Point;

import java.util.ArrayList;

public class LineSpec implements Overlay3 {
	private boolean visible = true;
	private MapEngine renderer;

	private GeoPoint anchor;
	private int focusIndex;

	private Highlight pendingHighlight;
	private boolean highlighted;

	private int[] indices;
	private int[] flags;
	private int[] pointIndexes;
	private int[] pointColors;
	private float zIndex = 0;
	/**
	 * -1 means no native line exists; draw creates one, and setOptions or finalize delete it.
	 */
	private long handle = -1;
	private LayerParams options;


	/**
	 * 构造方法
	 * 
	 * @param options
	 * @param engine
	 */
	public LineSpec(LayerParams options, MapEngine engine) {
		renderer = engine;
		setOptions(options);
	}

	@Override
	public synchronized void draw(PolylineRenderer lineRenderer, Projection2 projection) {
		if (handle == -1) {
			handle = lineRenderer.createLine(this);
			//设置纹理
			if(!StringUtil.isEmpty(options.texture)){
				renderer.setDrawTexture(handle, options.textureType,  options.texture, options.textureOption);
			}
			// Without a second texture the option is switched off, so later readers of options see
			// it disabled.
			if(options.secondTexture!=null && !StringUtil.isEmpty(options.secondTexture)){
				renderer.setDrawTexture(handle, 3,  options.secondTexture, options.textureOption);
			}else{
				 options.setSecondTextureEnabled(false);
			}
			//虚线纹理图片
			if(!StringUtil.isEmpty(options.dottedTexture)){
				renderer.setDottedLineTexture(handle, options.dottedTexture);
			}
			renderer.setLibState(handle, options.libState);
			renderer.setLibState(handle, options.extraLibState);
			renderer.setLineDrawArrow(handle, visible);	
			renderer.setDrawCap(handle, options.cap);
			// Alpha outside 0..1 falls back to fully opaque.
			if(options.alpha>=0.0f && options.alpha<=1.0f){
				renderer.setLineAlpha(handle, options.alpha);
			}else{
				renderer.setLineAlpha(handle, 1.0f);
			}
			//插入锚点
			pushAnchor();
		}

		renderer.drawLine(handle);

		// The arrow is created once, on the first draw after highlight(), and is then redrawn each
		// frame until clearHighlight.
		if (pendingHighlight != null) {
			renderer.createArrow(handle, pendingHighlight.segmentIndex, pendingHighlight.pointOffset);
			pendingHighlight = null;
		}

		if (highlighted) {
			renderer.drawArrow(handle);
		}
	}

	@Override
	public synchronized boolean hitTest(Projection2 projection, float x, float y) {
		return false;
	}

	public void setZIndex(float z) {
		zIndex = z;
	}

	@Override
	public float getZIndex() {
		return zIndex;
	}

	public ArrayList<GeoPoint> getPoints() {
		return options.points;
	}

	public int[] getPointIndexes() {
		return pointIndexes;
	}

	public int[] getPointColors() {
		return pointColors;
	}

	public float getWidth() {
		return options.width;
	}

	public int getLineStyle() {
		return options.lineStyle;
	}

	public void setStyle(int style) {
		options.lineStyle = style;
	}

	public static class Highlight {
		int segmentIndex;
		int pointOffset;
	}

	public synchronized void highlight(int segmentIndex, int pointOffset) {
		// The arrow position is only stored here and is applied in the next draw, after the native
		// line exists.
		pendingHighlight = new Highlight();
		pendingHighlight.segmentIndex = segmentIndex;
		pendingHighlight.pointOffset = pointOffset;
		highlighted = true;
	}

	public synchronized void clearHighlight() {
		highlighted = false;
		pendingHighlight = null;
	}

	@Override
	protected void finalize() throws Throwable {
		if (handle != -1) {
			renderer.deleteLine(handle);
			handle = -1;
		}
		super.finalize();
	}

	/**
	 * 设置线属性,可在外部调用修改线属性
	 * 
	 * @param params
	 */
	public synchronized void setOptions(LayerParams params) {
		// 判断传入的参数合法性
		if (params == null) {
			throw new IllegalArgumentException("LineOptions不能为空！");
		}

		// 判断参数中点的个数
		if (params.points == null || params.points.size() < 2) {
			throw new IllegalArgumentException("LineOptions中点的个数不能小于2");
		}

		// 判断参数中startIndexes的合法性
		if (params.startIndexes == null || params.startIndexes.length < 1) {
			throw new IllegalArgumentException("参数startIndexes不能为空!");
		}

		// 判断参数中colors的合法性
		if (params.colors == null || params.colors.length < 1) {
			throw new IllegalArgumentException("参数colors不能为空!");
		}
		options = params;
		
		//获得每段颜色截断点

		pointIndexes = options.startIndexes;
		pointColors = options.colors;
		// Sub-section count per color run is the run length divided by 20, but at least 1; for
		// example, startIndexes {0, 50} over 130 points give (50-0)/20 = 2 and (130-50)/20 = 4, 6
		// in total.
		int[] sectionLengthArray = new int[pointIndexes.length];//每一段多少个段落链表
		int orilineLength = pointIndexes.length;//颜色段数
		int totalsectionLength = 0;
		// 设置点的颜色
		//一共有indexes.length段线
		//计算每段线的个数
		for (int i = 0; i < orilineLength-1; i++) {
			
			sectionLengthArray[i] = ((pointIndexes[i+1])-(pointIndexes[i]))/20;
			
			if(sectionLengthArray[i]==0){
				sectionLengthArray[i]=1;
			}
			totalsectionLength += sectionLengthArray[i];
		}
		sectionLengthArray[orilineLength-1] = ( options.points.size()-pointIndexes[orilineLength-1]) / 20;
		if(sectionLengthArray[orilineLength-1] == 0){
			sectionLengthArray[orilineLength-1]=1;
		}
		totalsectionLength += sectionLengthArray[orilineLength-1];
		this.pointIndexes = new int[totalsectionLength]; 
		this.pointColors = new int[totalsectionLength]; 
		
		int colorindex = 0;
		for (int i = 0; i < options.startIndexes.length; i++) {
			for(int j = 0 ; j< sectionLengthArray[i]; j++){
				// Continuing the example, pointIndexes becomes {0, 20, 50, 70, 90, 110}; the first
				// two carry colors[0] and the rest colors[1].
				pointIndexes[colorindex] = options.startIndexes[i]+j*20;
				pointColors[colorindex] = options.colors[i];
				++colorindex;
				if(colorindex >= totalsectionLength)
					break;
			}
			if(colorindex >= totalsectionLength)
				break;
		}

		// 每20个点取一个分段起点
		int numOfPoints = params.points.size();
		// With 130 points this gives 6 sections starting at 0, 20, ..., 100; fewer than 20 points
		// still yield one section at 0.
		int sectionNum = numOfPoints / 20;
		if (sectionNum == 0) {
			sectionNum = 1;
		}

		indices = new int[sectionNum];
		flags = new int[sectionNum];

		for (int i = 0; i < sectionNum; i++) {
			indices[i] = i * 20;
			flags[i] = 0;
		}
		// 释放本Options相关的GLLine对象
		if (handle != -1) {
			renderer.deleteLine(handle);
			handle = -1;
		}
	}

	private synchronized void pushAnchor() {
		if (handle != -1) {
			// The anchor is inserted only when focusIndex is a valid point index.
			if (anchor != null && (focusIndex >= 0 && focusIndex < options.points.size())) {
				Point xy = PointConverter.toPixel(anchor);
				renderer.lineInsertPoint(handle, xy.x, xy.y, focusIndex);
			}
		}
	}
}
