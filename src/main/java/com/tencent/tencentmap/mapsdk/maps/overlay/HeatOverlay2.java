/*
 * Renders a heat map over the map as a grid of 256-pixel tiles drawn with OpenGL. Point data is
 * loaded into a clusterer on a single data thread. Each visible tile is then rasterised on a
 * single low-priority tile thread: a precomputed radial kernel is stamped for every weighted
 * point, the summed values are mapped to colours, and the bitmap is cached on disk. Camera, zoom
 * and gesture callbacks only raise flags; an 80 ms timer turns them into redraws and debounced
 * tile layouts posted to the map's action queue. On a zoom change the current tiles move to a
 * fading-out list that is drawn beneath the new tiles until each fade finishes.
 */
package com.tencent.tencentmap.mapsdk.maps.overlay;

import android.graphics.Bitmap;

import com.tencent.map.lib.gl.ScreenInfo;
import com.tencent.tencentmap.mapsdk.maps.model.HeatDataNode;
import com.tencent.tencentmap.mapsdk.maps.model.HeatOverlayOptions;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

/**
 * 热力图叠加层
 */
public class HeatOverlay2 extends GLOverlay implements GestureListener, CameraListener, ZoomListener, FadingTile.OnFadeListener {
	private static final TimeUnit KEEP_ALIVE_UNIT = TimeUnit.SECONDS;
	/**
	 * Divides the 256-pixel tile size when rasterising: with 2, each tile bitmap is 128x128 and
	 * kernel offsets are halved into that grid.
	 */
	public static int pixelScale = 1;
	
	/**
	 * Set only after the data thread has finished loading points; drawFrame draws nothing until
	 * then, and destroy clears it again.
	 */
	private volatile boolean ready = false;
	private int radius;
	private float[] kernel;
	private TextureCache drawer;
	private MercatorProjection projector;
	private Timer refreshTimer;
	private final int refreshInterval = 80; //ms
	/**
	 * Last GL context seen by drawFrame. refreshTiles does nothing until a frame has stored it,
	 * and destroy passes it to releaseAll.
	 */
	private volatile GL10 gl;
	private MapView2 mapView = null;
	private HeatDataProcessor pointSource;
	private HeatTileStorage tileStorage;
	/**
	 * Tiles laid out for the current zoom by refreshTiles; getRow of the first entry is compared
	 * with the map zoom to detect a zoom change.
	 */
	ArrayList<FadingTile> currentTiles = new ArrayList<FadingTile>();
	/**
	 * Tiles from the previous zoom, still fading out; onFadeFinished removes each one when its
	 * fade ends.
	 */
	ArrayList<FadingTile> oldTiles = new ArrayList<FadingTile>();
	private ThreadPoolExecutor tileExecutor, dataExecutor;
	private final BlockingQueue<Runnable> tileTaskQueue = new LinkedBlockingQueue<Runnable>();
	private final BlockingQueue<Runnable> dataTaskQueue = new LinkedBlockingQueue<Runnable>();
	private volatile boolean needsRedraw = false, needsRefresh = false;
	/**
	 * Refresh requests counted since the timer last acted. Layout happens only after a tick sees
	 * no change in this count, that is, no new request for one 80 ms interval.
	 */
	private volatile int refreshCounter = 0;
	protected byte[] lock = new byte[0];
	private HeatOverlayOptions.OnHeatMapReadyListener readyListener;
	private HeatOverlayOptions.IColorMapper colorMapper;
	
	ThreadLocal<float[]> threadFloats = new ThreadLocal<float[]>();
	ThreadLocal<int[]> threadInts = new ThreadLocal<int[]>();
	ThreadLocal<ByteArrayOutputStream> threadStreams = new ThreadLocal<ByteArrayOutputStream>();
	
	/**
	 * Falls back to HeatColorMapper when the options give no mapper. Data loading starts
	 * asynchronously at the end, so the overlay is not ready when the constructor returns.
	 */
	public HeatOverlay2(MapView2 mapView, HeatOverlayOptions heatMapOption) {
		super();
		readyListener = heatMapOption.getOnHeatMapReadyListener();
		radius = heatMapOption.getRadius();
		if (heatMapOption.getColorMapper() == null) {
			colorMapper = new HeatColorMapper();
		} else {
			colorMapper = heatMapOption.getColorMapper();
		}
		tileStorage = new HeatTileStorage(mapView.getContext());
		setup(mapView);
		setData(heatMapOption.getNodes());
	}
	
	private void setup(MapView2 mapView) {
		this.mapView = mapView;
		projector = new MercatorProjection(mapView);
		drawer = new TextureCache();
		pointSource = new HeatClusterer(this);
		// Both pools have one thread and an unbounded queue, so tile renders and data loads each
		// run one at a time, and clearing a queue drops work that has not started.
		tileExecutor = new ThreadPoolExecutor(1, 1, 30, KEEP_ALIVE_UNIT, tileTaskQueue, new ThreadFactory() {					
			@Override
			public Thread newThread(Runnable r) {
				Thread thread = new Thread(r);
				// Priority 3 is below Thread.NORM_PRIORITY (5), so rasterising yields to normal
				// threads.
				thread.setPriority(3);
				return thread;
			}
		});
		dataExecutor = new ThreadPoolExecutor(1, 1, 30, KEEP_ALIVE_UNIT, dataTaskQueue);
		buildKernel();
		refreshTimer = new Timer();
		refreshTimer.schedule(new RefreshTimerTask(), refreshInterval, refreshInterval);
		mapView.getMapController().addListener((GestureListener)this);
		mapView.getMapController().addListener((ZoomListener)this);
		mapView.getMapController().addListener((CameraListener)this);
	}
	
	/**
	 * Drops any pending load so only the newest list gets loaded; a load already running still
	 * finishes. Exceptions from execute, such as rejection after destroy, are ignored.
	 */
	public void setData(List<HeatDataNode> data) {
		dataTaskQueue.clear();
		try {
			dataExecutor.execute(new DataLoadTask(data));
		} catch (Exception e) {
		}
	}
	
	private class DataLoadTask implements Runnable {
		private List<HeatDataNode> nodes;
		public DataLoadTask(List<HeatDataNode> nodes) {
			this.nodes = nodes;
		}

		@Override
		public void run() {
			// Cached tile files came from the previous data, so they are deleted before the new
			// points load. The tile lists are emptied through a posted action, like the other list
			// changes.
			tileStorage.clearCache();
			mapView.getMapController().postAction(new BaseAction(new Runnable() {
				@Override
				public void run() {
					recycleTiles(currentTiles);
					recycleTiles(oldTiles);
					requestRender();
				}
			}));
			pointSource.loadData(nodes);
			ready = true;
			requestRender();
			if (readyListener != null) {
				readyListener.onHeatMapReady();
			}
		}
	}
	
	/**
	 * Fills a 2r by 2r row-major table (index y*2r+x) with exp(-d/10) - exp(-r/10), where d is the
	 * distance from centre (r, r), and with 0 beyond r, so weights fall to zero at the edge. For
	 * r=20 the centre gets 1 - e^-2 ≈ 0.865 and d=20 gets 0.
	 */
	private void buildKernel() {
		kernel = new float[radius * 2 * 2 * radius];
		for (int x = 0; x < radius * 2; x++) {
			for (int y = 0; y < radius * 2; y++) {
				float distance = (float)Math.sqrt((x - radius) * (x - radius) + (y - radius) * (y - radius));
				float value = 0;
				if (1 - distance / radius < 0) {
					value = 0;
				} else {
					value = (float) ((Math.exp(- 1 * (distance) / 10.0) - Math.exp(- 1 * radius / 10.0)) / Math.exp(0));
				}
				
				kernel[y * 2 * radius + x] = value;
			}
		}
	}
	
	private class TileRenderTask implements Runnable {
		private FadingTile tile;
		
		public TileRenderTask(FadingTile tile) {
			this.tile = tile;
		}
		
		@Override
		public void run() {
			try {
				renderTile(tile);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}
	
	@Override
	public void drawFrame(GL10 gl) {
		this.gl = gl;
		// With no tiles laid out yet, a refresh is requested instead, and the timer later turns it
		// into refreshTiles. Old tiles are drawn first so the new ones cover them.
		if (!ready) {
			return;
		}
		if (currentTiles == null || currentTiles.isEmpty()) {
			requestRefresh();
			return;
		}
		drawTiles(gl, oldTiles);
		drawTiles(gl, currentTiles);
		drawer.deleteTextures(gl);
	}
	
	private void drawTiles(GL10 gl, ArrayList<FadingTile> tiles) {
		if (tiles == null || tiles.isEmpty()) {
			return;
		}
		
		float scale = mapView.getMapController().getScale();
		
		// The first tile's row is the zoom the whole list was built at, since refreshTiles builds
		// each list for one zoom.
		int zoom = tiles.get(0).getRow();
		int curZoom = mapView.getMapController().getZoom();
		// Tiles built at zoom z are drawn scaled by the map scale times 2^(cur-z), so a list from
		// one zoom lower appears at double size.
		float realScale = (float)(scale * Math.pow(2.0, (curZoom - zoom)));
		
		float lastX = 0, lastY = 0;
		FadingTile lastTile = null;
		gl.glPushMatrix();
		gl.glScalef(realScale, realScale, 1);
		boolean first = true;
		for (FadingTile tile : tiles) {
			if (!tile.isLoaded()) {
				continue;
			}
			float x, y;
			// Only the first loaded tile is projected to the screen. Later tiles are placed at 256
			// units per index step from it, in the space before glScalef.
			if (first) {
				first = false;
				double xDouble = tile.getLevel() * 256 * Math.pow(2.0, (curZoom - zoom));
				double yDouble = tile.getCol() * 256 * Math.pow(2.0, (curZoom - zoom));
				ScreenPoint screen = projector.toScreen(new ScreenPoint(xDouble, yDouble));
				// Offsets from the view centre are divided by the zoom factor because glScalef
				// multiplies them back, and 128 (half a tile) is added; the y difference is
				// reversed relative to screen y.
				x = (float)((screen.x - ScreenInfo.centerX)/ Math.pow(2.0, (curZoom - zoom)) + 128);
				y = (float)((ScreenInfo.centerY - screen.y)/ Math.pow(2.0, (curZoom - zoom)) + 128);
				lastX = x;
				lastY = y;
				lastTile = tile;
			} else {
				x = lastX + (tile.getLevel() - lastTile.getLevel()) * 256;
				y = lastY + (tile.getCol() - lastTile.getCol()) * 256;
			}
			gl.glPushMatrix();
			gl.glTranslatef(x, y, 0);
			// When draw returns true another frame is requested, which keeps a running fade
			// animating.
			if (tile.draw(gl, this)) {
				requestRender();
			}
			gl.glPopMatrix();
		}
		gl.glPopMatrix();
	}

	@Override
	public boolean onScroll(float distanceX, float distanceY) {
		return false;
	}

	public TextureCache getDrawer() {
		return drawer;
	}

	@Override
	public boolean onTouchEnd() {
		return false;
	}
	
	public void destroy() {
		ready = false;
		// The timer and listeners stop before the pools shut down, so no new refresh work is
		// queued. Tiles and textures are then released with the last GL context seen.
		refreshTimer.cancel();
		mapView.getMapController().removeListener((GestureListener)this);
		mapView.getMapController().removeListener((ZoomListener)this);
		mapView.getMapController().removeListener((CameraListener)this);
		if (tileTaskQueue != null) {
			tileTaskQueue.clear();
		}
		
		if (tileExecutor != null) {
			tileExecutor.shutdownNow();
		}
		
		if (dataTaskQueue != null) {
			dataTaskQueue.clear();
		}
		
		if (dataExecutor != null) {
			dataExecutor.shutdownNow();
		}
		
		recycleTiles(currentTiles);
		recycleTiles(oldTiles);
		drawer.releaseAll(gl);
		
		tileStorage.clearCache();
		System.gc();
	}
	
	private void recycleTiles(ArrayList<FadingTile> tiles) {
		if (tiles != null) {
			for (FadingTile tile : tiles) {
				drawer.remove(tile.key());
				tile.recycleBitmap();
			}
			tiles.clear();
		}
	}
	
	@Override
	public void release() {
		destroy();
	}
	
	@Override
	public void requestRefresh() {
		needsRefresh = true;
		synchronized (lock) {
			refreshCounter++;
		}
	}
	
	public void requestRender() {
		needsRedraw = true;
	}

	
	/**
	 * Runs on the Timer thread every 80 ms. For example, requests before ticks 1 and 2 raise the
	 * counter to 1 and then 2, so count follows 1 then 2. Tick 3 finds 2 equal to 2, resets both
	 * to 0 and posts refreshTiles, which means continuous movement keeps postponing the layout.
	 */
	private class RefreshTimerTask extends TimerTask {
		private int count = 0;
		
		@Override
		public void run() {
			if (needsRedraw) {
				needsRedraw = false;
				mapView.getMapController().refresh();
			}
			if (needsRefresh) {
				if (count == refreshCounter) {
					// 无新的刷新消息
					refreshCounter = count = 0;
					needsRefresh = false;
					mapView.getMapController().postAction(new BaseAction(new Runnable() {
						@Override
						public void run() {
							refreshTiles();	
						}
					}));
					
				} else {
					count = refreshCounter;
				}
			}
		}
	}

	/**
	 * Runs as a posted action. It takes the world-pixel bounding box of the four screen corners,
	 * which also covers a rotated view, and converts its corners to tile indices. currentTiles is
	 * rebuilt for every index in that range: tiles that already have a texture fade in from their
	 * current alpha, and the rest are queued for rendering.
	 */
	private void refreshTiles() {
		if (gl == null) {
			return;
		}
		int height = mapView.getHeight();
		int width = mapView.getWidth();
		if (height <= 0 || width <= 0) {
			return;
		}
		//计算每一块瓦片坐标
		int curZoom = mapView.getMapController().getZoom();
		int row;
		row = currentTiles.size() > 0 ? currentTiles.get(0).getRow() : -1;
		// On a zoom change, and on the first layout when row is -1, the previous fading set is
		// recycled and the current tiles are moved into oldTiles to fade out.
		if (Math.abs(row - curZoom) > 0) {			
			recycleTiles(oldTiles);
			for (FadingTile tile : currentTiles) {
				tile.startFadeOut(this);
				oldTiles.add(tile);
			}
			currentTiles.clear();
		}
		ArrayList<FadingTile> cachedTiles = new ArrayList<FadingTile>(currentTiles);
		ArrayList<FadingTile> needUpdate = new ArrayList<FadingTile>();
		currentTiles.clear();
		HashMap<String, FadingTile> tilesMap = new HashMap<String, FadingTile>();
		for (FadingTile tile : cachedTiles) {
			tilesMap.put(tile.key(), tile);
		}
		
		ScreenPoint topLeftScreen = projectPoint(new ScreenPoint(0, 0));
		ScreenPoint bottomLeftScreen = projectPoint(new ScreenPoint(0, ScreenInfo.height));
		ScreenPoint topRightScreen = projectPoint(new ScreenPoint(ScreenInfo.width, 0));
		ScreenPoint bottomRightScreen = projectPoint(new ScreenPoint(ScreenInfo.width, ScreenInfo.height));
		
		ScreenPoint topLeft = new ScreenPoint();
		// World y grows upward here, so top-left takes the largest y and bottom-right the
		// smallest; that is why j counts down from start to end.
		topLeft.x = minOfFour(topLeftScreen.x, bottomLeftScreen.x, bottomRightScreen.x, topRightScreen.x);
		topLeft.y = maxOfFour(topLeftScreen.y, bottomLeftScreen.y, bottomRightScreen.y, topRightScreen.y);
		
		ScreenPoint bottomRight = new ScreenPoint();
		bottomRight.x = maxOfFour(topLeftScreen.x, bottomLeftScreen.x, bottomRightScreen.x, topRightScreen.x);
		bottomRight.y = minOfFour(topLeftScreen.y, bottomLeftScreen.y, bottomRightScreen.y, topRightScreen.y);
		
		FadingTile startTile = tileAt(topLeft, curZoom);
		FadingTile endTile = tileAt(bottomRight, curZoom);
		
		for (int i = startTile.getLevel(); i <= endTile.getLevel(); i++) {
			for (int j = startTile.getCol(); j >= endTile.getCol(); j--) {
				FadingTile t = new FadingTile(i, j, curZoom);
				// Tile (i, j) covers world pixels i*256 to (i+1)*256 in x and j*256 to (j+1)*256
				// in y; its top-left corner has the larger y.
				ScreenPoint topLeftPix = new ScreenPoint(t.getLevel() * 256, (t.getCol() + 1) * 256);
				ScreenPoint topLeftCoord = projector.toWorld(topLeftPix);
				ScreenPoint bottomRightPix = new ScreenPoint((t.getLevel() + 1) * 256, t.getCol() * 256);
				ScreenPoint bottomRightCoord = projector.toWorld(bottomRightPix);				
				t.setScreenPos(topLeftCoord);
				t.setAnchor(bottomRightCoord);
				currentTiles.add(t);
				FadingTile cachedTile = tilesMap.get(t.key());
				if (cachedTile != null && cachedTile.getTexture() != null) {
					t.startFadeIn(cachedTile.getAlpha(), cachedTile.getTexture());
					cachedTiles.remove(cachedTile);
				} else {
					needUpdate.add(t);
				}
			}
		}
		// Cached tiles that fell outside the new range are released; the rest were removed from
		// cachedTiles above.
		recycleTiles(cachedTiles);
		// Renders queued for an earlier layout are dropped before the new ones are queued.
		tileTaskQueue.clear();
		try {
			for (FadingTile tile : needUpdate) {
				tileExecutor.execute(new TileRenderTask(tile));
			}
		} catch (Exception e) {
		}
	}
	
	private double maxOfFour(double one, double two, double three, double four) {
		return Math.max(Math.max(one, two), Math.max(three, four));
	}
	
	private double minOfFour(double one, double two, double three, double four) {
		return Math.min(Math.min(one, two), Math.min(three, four));
	}
	
	private ScreenPoint projectPoint(ScreenPoint pixel) {
		GeoPoint point = mapView.getProjection().toGeo(pixel);
		ScreenPoint worldPixel = MapProjector.project(projector.getMapParam(), point);
		return worldPixel;
	}
	
	private FadingTile tileAt(ScreenPoint point, int zoom) {
		// The cast truncates toward zero, so x=600 gives 2 and x=-10 gives 0.
		int level = (int) (point.x / 256);
		int col = (int) (point.y / 256);
		return new FadingTile(level, col, zoom);
	}
	
	/**
	 * Runs on the tile thread. Loaded tiles are skipped, and a disk copy is used when one exists.
	 * Otherwise the tile box is widened by the radius so points just outside it still reach the
	 * edge pixels, and the clusterer is asked for the points inside.
	 */
	private void renderTile(FadingTile tile) {
		if (tile.isLoaded()) {
			return;
		}
		
		if (tileStorage.loadTile(tile)) {
			return;
		}
		
		int height = 256 / pixelScale;
		int width = 256 / pixelScale;
		
		ScreenPoint topLeftCoor = tile.getScreenPos();
		ScreenPoint bottomRightCoor = tile.getAnchor();
		
		// Equals 2^(zoom-20). At zoom 18 it is 0.25, so a radius of 20 widens the box by 20/0.25 =
		// 80 coordinate units on each side.
		double realPixel = 1.0 / Math.pow(2.0, (20 - tile.getRow()));
		ScreenPoint topLeftPoint = new ScreenPoint(topLeftCoor.x - radius / realPixel, topLeftCoor.y + radius / realPixel);
		ScreenPoint bottomRightPoint = new ScreenPoint(bottomRightCoor.x + radius / realPixel, bottomRightCoor.y - radius / realPixel);
		
		List<HeatPoint> points = pointSource.clusterPoints(topLeftPoint, bottomRightPoint, realPixel);
		
		int[] intPixels = new int[256 / pixelScale * 256 / pixelScale];
		if (!points.isEmpty()) {
			float [] floatPixels = null;
			if (0 == 0) {
				floatPixels = new float[256 / pixelScale * 256 / pixelScale];
			}
			double weight;
			ScreenPoint coor;
			for (HeatPoint point : points) {
				coor = point.getLocation();
				weight = point.getWeight();
				double px = coor.x - topLeftCoor.x;
				double py = topLeftCoor.y - coor.y;
				// Converts the point's offset from the tile's top-left into tile pixels; py is
				// measured downward because world y grows upward.
				double scale = projector.scaleForZoom(tile.getRow());
				px = px * scale;
				py = py * scale;
				if (weight > 0.0) {
					for (int i = 0; i < radius * 2; i++) {
						for (int j = 0; j < radius * 2; j++) {
							// Kernel cell (i, j) lands on pixel (px - r + i, py - r + j) divided
							// by pixelScale. Cells outside the tile are skipped, and overlapping
							// points add up.
							int x = (int) ((px - radius + i)) / pixelScale;
							int y = (int) ((py - radius + j)) / pixelScale;
							if (y < 0 || x < 0 || y >= height || x >= width) {
								continue;
							}
							floatPixels[width * y + x] += weight * kernel[j * 2 * radius + i];
						}
					}
				}
			}			
			
			// Pixels with no heat stay 0, which is fully transparent in ARGB_8888; an empty point
			// list still yields and saves a blank tile.
			for (int i = 0; i < width * height; i++) {
				if (floatPixels[i] > 0) {
					intPixels[i] = colorMapper.colorForValue(floatPixels[i]);
				}
			}			
		}
		
		try {
			Bitmap bitmap = Bitmap.createBitmap(intPixels, width, height, Bitmap.Config.ARGB_8888);
			// The bitmap is written to disk before it is attached, so a later render of the same
			// tile can use loadTile.
			tileStorage.saveTile(tile, bitmap);
			tile.setBitmap(bitmap);
			requestRender();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCameraIdle() {
		requestRefresh();
	}

	@Override
	public void onCameraChange(CameraState.ChangeType changeType) {
		if (changeType != CameraState.ChangeType.NO_CHANGED)
			requestRefresh();
	}

	@Override
	public void onZoom(double scale) {
		// Only changes beyond ±1 trigger a relayout; smaller steps are covered by the scaling in
		// drawTiles.
		if (scale > 1 || scale < -1)
			requestRefresh();//当缩放较大时发刷新
	}

	@Override
	public void onFadeFinished(final FadingTile tile) {
		// The removal is posted so that oldTiles is changed on the same action path as
		// refreshTiles, not on the thread reporting the fade.
		mapView.getMapController().postAction(new BaseAction(new Runnable() {
			@Override
			public void run() {
				oldTiles.remove(tile);
				drawer.remove(tile.key());
				tile.recycleBitmap();
			}
		}));
		
	}
	
	public MercatorProjection getProjector() {
		return projector;
	}

}
