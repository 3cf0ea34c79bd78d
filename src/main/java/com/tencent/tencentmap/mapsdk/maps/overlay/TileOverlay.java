/*
 * Draws a layer of 512-pixel tiles over the map through OpenGL, and hides the base layer while
 * ChinaRegion reports the map center as overseas and the zoom exceeds zoomThreshold. Map, camera
 * and scale events only flag a refresh and bump a change counter. A timer task ticks every 80 ms
 * and, once a tick sees no new change, posts refreshTiles to the map controller. refreshTiles
 * works out which tiles cover the screen, reuses the textures of tiles still in view, and queues
 * the rest on a single-thread executor that tries the disk cache before handing misses to a
 * network pool. Loaded tiles set needsRedraw, which the timer turns into one render request, and
 * onDraw then draws fading-out pendingTiles beneath visibleTiles.
 */
package com.tencent.tencentmap.mapsdk.maps.overlay;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.map.lib.gl.ScreenMetrics;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

public class TileOverlay extends GLOverlay implements
		OnScrollListener,
		OnMapChangeListener,
		OnCameraChangeListener,
		FadingTile.OnFadeListener {

	private static final TimeUnit timeUnit = TimeUnit.SECONDS;
	/**
	 * Debounces refreshes and coalesces redraws on the timer thread; reaching the overlay through
	 * a WeakReference keeps the timer from holding it alive.
	 */
	private static class RefreshTask extends TimerTask{

		/**
		 * Counter value read on the previous tick; a refresh runs only when two consecutive ticks
		 * read the same value. Example: requestRedraw raises the counter to 1, the next tick sees
		 * 1 against 0 and stores 1, and the tick after sees 1 against 1, resets both to 0 and
		 * posts the refresh, so it lands 80 to 160 ms after the last change.
		 */
		private int lastChangeCount = 0;
		private final WeakReference<TileOverlay> ownerRef;
		
		public RefreshTask(WeakReference<TileOverlay> ref) {
			ownerRef = ref;
		}
		@Override
		public void run() {
			// Everything sits inside a catch-all because an exception escaping a TimerTask would
			// cancel the whole Timer and stop every later tick.
			try {
				final TileOverlay overlay = ownerRef.get();
				if(overlay != null){	
					// Any number of markDirty3 calls since the last tick collapse into one render
					// request.
					if(overlay.needsRedraw ) {
						overlay.needsRedraw = false;
						overlay.mapView.getMapController().requestRender();
					}
					if(overlay.needsRefresh){
						// refresh only once no further change arrived since the previous tick
						if(lastChangeCount == overlay.changeCounter) {
							overlay.changeCounter = lastChangeCount = 0;
							overlay.needsRefresh = false;
							// The refresh is handed to the map controller's postAction rather than
							// called directly on the timer thread.
							BaseAction refreshAction = new BaseAction(new Runnable() {
								@Override
								public void run() {
									overlay.refreshTiles();
								}
							});
							overlay.mapView.getMapController().postAction(refreshAction);
						}
						else{
							lastChangeCount = overlay.changeCounter; 
						}
					}
				}
			} catch (Throwable t) {
			}
		}
	}	
	
	/**
	 * Runs one tile's network fetch on loadExecutor; exceptions are printed and swallowed.
	 */
	private class FetchTask implements Runnable {

		private FadingTile tile;	
		public FetchTask(FadingTile tile) {
			this.tile = tile;
		}

		@Override
		public void run() {
			try {
				fetchTile(tile);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Runs one tile's disk-cache lookup on the single scheduleExecutor thread, which forwards
	 * misses to FetchTask.
	 */
	private class RequestTask implements Runnable {

		private FadingTile tile;	
		public RequestTask(FadingTile tile) {
			this.tile = tile;
		}

		@Override
		public void run() {
			try {
				requestTile(tile);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Stops the timer first so no refresh gets posted during teardown. Then it drops the queued
	 * work and interrupts both pools before it releases tiles and textures.
	 */
	public void destroy() {
		if(refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer.purge();
			refreshTimer = null;
		}
			
		mapView.getMapController().removeListener((OnScrollListener)this);
		mapView.getMapController().removeListener((OnCameraChangeListener) this);
		mapView.getMapController().removeListener((OnMapChangeListener) this);
		if(scheduleQueue != null) scheduleQueue.clear();
		if(scheduleExecutor != null) scheduleExecutor.shutdownNow();
		if(loadQueue != null) loadQueue.clear();
		if(loadExecutor != null) loadExecutor.shutdownNow();
		recycleTiles(visibleTiles);
		recycleTiles(pendingTiles);
		textureCache.releaseAll(glContext);
		System.gc();
	}
	
	@Override
	public void release() {
		destroy();
	}
	
	private void recycleTiles(ArrayList<FadingTile> tiles) {
		if(tiles != null) {
			for(FadingTile tile : tiles) {
				textureCache.remove(tile.key());
				tile.recycleBitmap();
			}
			tiles.clear();
		}
	}
	
	@Override
	public boolean onScroll(float dx, float dy) {
		return false;
	}


	@Override
	public boolean isReady() {
		return false;
	}

	/**
	 * Does not refresh directly: it flags a refresh and bumps changeCounter under lock, so
	 * RefreshTask waits for a quiet tick before posting refreshTiles.
	 */
	@Override
	public void requestRedraw() {
		needsRefresh = true;
		synchronized (lock) {
			changeCounter += 1;
		}
	}
	
	/**
	 * Sets only the flag; RefreshTask turns it into at most one requestRender per 80 ms tick.
	 */
	public void markDirty3() {
		needsRedraw = true;
	}
	
	/**
	 * True when ChinaRegion.isOverseasRegion() holds for the current center (through checkRegion)
	 * and the integer zoom is above zoomThreshold; with the threshold at 0, any zoom of 1 or more
	 * qualifies.
	 */
	private boolean shouldRefresh() {
		boolean inChina = checkRegion(mapView.getMapController().getCenter());
		int zoomLevel = mapView.getMapController().getZoomLevel();
		return (inChina && zoomLevel > zoomThreshold);
	}
	
	/**
	 * Rebuilds visibleTiles for the current view. It returns early when onDraw has not yet stored
	 * a GL context, when tiles are not to be shown, or when the view has no size.
	 */
	private void refreshTiles() {
		boolean refresh = shouldRefresh();
		if(glContext == null || !refresh) {
			return;
		}
				
		int height = mapView.getHeight();
		int width = mapView.getWidth();
		if(height <=0 || width <=0) {
			return;
		}
		int zoomLevel = mapView.getMapController().getZoomLevel();
		// getRow holds the zoom a tile was built for, since tiles are created as FadingTile(x, y,
		// zoomLevel); -1 stands for an empty list, so the first refresh takes the branch below,
		// which then moves nothing.
		int anchorLevel = visibleTiles.size() > 0 ? visibleTiles.get(0).getRow() : -1;
		int diff = Math.abs(anchorLevel - zoomLevel);
		if(diff > 0) {
			// On a zoom change every visible tile starts fading out and moves to pendingTiles,
			// which onDraw draws under the new tiles. The previous pending tiles are recycled
			// first, so only one generation fades at a time. visibleTiles is then empty, so every
			// tile at the new zoom is requested.
			recycleTiles(pendingTiles);
			for(FadingTile tile : visibleTiles) {
				tile.startFadeOut(this);
				pendingTiles.add(tile);
			}
			visibleTiles.clear();
		}
		
		// Indexes the current tiles by key so a tile still in view can hand its texture to the new
		// list.
		ArrayList<FadingTile> oldVisibleTiles = new ArrayList<FadingTile>(visibleTiles);
		ArrayList<FadingTile> needRequestTiles = new ArrayList<FadingTile>();
		visibleTiles.clear();
		HashMap<String, FadingTile> tileMap = new HashMap<String, FadingTile>();
		for(FadingTile tile : oldVisibleTiles) {
			tileMap.put(tile.key(), tile);
		}  
		//get world points of 4 vertexes of current view screen
        ScreenPoint northwest = toWorldPoint(new ScreenPoint(0, 0));
        // Converting all four corners and taking the extremes gives a bounding box that still
        // covers the view when the map is rotated or tilted; north is the larger world y.
        ScreenPoint southwest = toWorldPoint(new ScreenPoint(0,ScreenMetrics.height));
        ScreenPoint northeast = toWorldPoint(new ScreenPoint(ScreenMetrics.width,0));
        ScreenPoint southeast = toWorldPoint(new ScreenPoint(ScreenMetrics.width,ScreenMetrics.height));

		ScreenPoint northWestBoundary = new ScreenPoint();
		ScreenPoint southEastBoundary = new ScreenPoint();
		northWestBoundary.x = minOfFour(northwest.x, southwest.x, southeast.x, northeast.x);
		northWestBoundary.y = maxOfFour(northwest.y, southwest.y, southeast.y, northeast.y);

		southEastBoundary.x = maxOfFour(northwest.x, southwest.x, southeast.x, northeast.x);
		southEastBoundary.y = minOfFour(northwest.y, southwest.y, southeast.y, northeast.y);
		
		//compute Tiles of the visible region
		FadingTile northwestTile = tileAt(northWestBoundary, zoomLevel);
		FadingTile southeastTile = tileAt(southEastBoundary, zoomLevel);
		
		// x runs west to east and y north to south, both bounds inclusive. Example: a box from
		// tile (2, 7) to tile (4, 5) covers x 2..4 and y 7 down to 5, nine tiles.
		for(int x = northwestTile.getLevel(); x <= southeastTile.getLevel(); x++) {
			for(int y = northwestTile.getCol(); y >= southeastTile.getCol(); y--) {
				FadingTile tile = new FadingTile(x, y, zoomLevel);
				// (x*512, (y+1)*512) is the tile's north-west world corner, stored as its screen
				// position, and ((x+1)*512, y*512) its south-east corner, stored as its anchor;
				// both go through projection.toWorld.
				ScreenPoint pixelsVec2North = new ScreenPoint(tile.getLevel() * tileSize, (tile.getCol() + 1) * tileSize);
				ScreenPoint geopos = projection.toWorld(pixelsVec2North);
				ScreenPoint pixelsVec2South = new ScreenPoint((tile.getLevel() + 1) * tileSize, tile.getCol() * tileSize);
				ScreenPoint geoposSouth = projection.toWorld(pixelsVec2South);
				tile.setScreenPos(geopos);
				tile.setAnchor(geoposSouth);
				
				visibleTiles.add(tile);
				FadingTile oldTile = tileMap.get(tile.key());
				// A tile still in view keeps its texture and current alpha and is taken out of
				// oldVisibleTiles, so the recycle below does not free that texture; tiles without
				// a texture go to the request list.
				if(oldTile != null && oldTile.getTexture() != null) {
					tile.startFadeIn(oldTile.getAlpha(), oldTile.getTexture());
					oldVisibleTiles.remove(oldTile); // remove this tile
				} else {
					needRequestTiles.add(tile);
				}
				}
			}
		
		// Only tiles that left the view are recycled here. Clearing both queues drops lookups and
		// downloads for earlier views that have not started yet.
		recycleTiles(oldVisibleTiles);
		scheduleQueue.clear();
		loadQueue.clear();
		
		// Requests go through the single-thread scheduleExecutor in loop order: column by column
		// from the west, each column north to south.
		for(FadingTile tile : needRequestTiles) {
			if(scheduleExecutor != null && !scheduleExecutor.isShutdown())
				scheduleExecutor.execute(new RequestTask(tile));
		}
		
	}
	
	private double maxOfFour(double item1, double item2, double item3, double item4){		
		return Math.max(Math.max(item1,item2),Math.max(item3,item4));		
	}
	
	private double minOfFour(double item1, double item2, double item3, double item4){		
		return Math.min(Math.min(item1,item2),Math.min(item3,item4));		
	}
	
	private ScreenPoint toWorldPoint(ScreenPoint point) {
		GeoPoint geo = mapView.getProjection().fromScreenLocation(point);
		return MapProjector.toWorldPoint(projection.getMapParam(), geo);
	}
	
	/**
	 * Example: world point (1300, 2900) maps to tile (2, 5) because the casts truncate; a negative
	 * coordinate such as -100 truncates to 0, not -1.
	 */
	private FadingTile tileAt(ScreenPoint point, int z) {
		int x = (int)(point.x / tileSize);
		int y = (int)(point.y / tileSize);
		return new FadingTile(x,y,z);
	}
	
	/**
	 * Checks the disk cache first: on a hit, diskCache.loadTile fills the tile and a render is
	 * asked for at once; on a miss, the network fetch goes to loadExecutor unless destroy has shut
	 * the pools down. Tiles already loaded are skipped.
	 */
	private void requestTile(FadingTile tile) {
		if(!tile.isLoaded()) {
			if(diskCache.loadTile(tile)) {
				markDirty3();
				mapView.getMapController().requestRender();
			} else if(scheduleExecutor != null && !scheduleExecutor.isShutdown())
				loadExecutor.execute(new FetchTask(tile));
		}
	}
	
	/**
	 * Passes the tile's x, y and zoom (getLevel, getCol, getRow) to the request. Only a non-null
	 * bitmap is written to the disk cache, but setBitmap is called either way, then a redraw is
	 * flagged and a render requested.
	 */
	private void fetchTile(FadingTile tile) {
		final TileRequest request = new TileRequest(tile.getLevel(), tile.getCol(), tile.getRow());
		fetchTileData(request);
		try {
			Bitmap bitmap = request.getBitmap();
			if (bitmap != null) {
				diskCache.put(tile, bitmap);
			} 
			tile.setBitmap(bitmap);
			markDirty3();
			mapView.getMapController().requestRender();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads the whole stream into memory and decodes it; the bitmap is stored on the request only
	 * when decoding does not throw. BitmapFactory returns null for data it cannot decode, and a
	 * null request or stream also yields null.
	 */
	public Bitmap decodeTile(InputStream in, TileRequest request) {
		Bitmap bmp = null;
		if(request != null && in != null) {
			byte[] data = IoUtils.readAll(in);
			try {
				bmp = BitmapFactory.decodeByteArray(data, 0, data.length); 
			} catch (Exception e){
				return bmp;
			}
			request.setBitmap(bmp);
		}
		return bmp;
	}
	
	/**
	 * Makes up to three attempts and returns at the first one that yields a bitmap. An exception,
	 * or a response that decodes to null, moves on to the next attempt. Without a URL provider
	 * nothing is fetched.
	 */
	public void fetchTileData(TileRequest request){
		if(tileUrlProvider == null) {
			return;
		}
		
		for(int i=0; i<3; i++){
			try{
				String url = tileUrlProvider.getTileUrl(request.getX(), request.getY(), request.getZ());
				InputStream is = DataFetcherProvider.getInstance().getFetcher().get(url);
				Bitmap bm  = decodeTile(is, request);
				is.close();
				
				if(bm != null)
					return;
			} catch (Exception ex) {
				ex.printStackTrace();
			}			
		}
	}
	
	@Override
	public void onMapChanged() {		
		requestRedraw();		
	}

	@Override
	public void onCameraChanged(CameraEvent.ChangeType type) {
		// Any real camera change schedules a debounced refresh.
		if(type != CameraEvent.ChangeType.NO_CHANGED) {
			requestRedraw();
		}
	}

	@Override
	public void onScaleChanged(double scale) {
		// Only scale values beyond plus or minus 1 request a refresh; values in [-1, 1] are
		// ignored.
		if(scale > 1f || scale < -1f) {
			requestRedraw();
		}
		
	}

	/**
	 * Cleanup of a faded-out tile goes through the same postAction path that runs refreshTiles. It
	 * drops the tile from pendingTiles, removes its texture entry and frees its bitmap.
	 */
	@Override
	public void onFadeFinished(final FadingTile tile) {
		BaseAction callback = new BaseAction(new Runnable() {

			@Override
			public void run() {
				pendingTiles.remove(tile);
				textureCache.remove(tile.key());
				tile.recycleBitmap();
			}
			
		});
		mapView.getMapController().postAction(callback);		
	}
	
	public TextureCache getTextureCache() {
		return textureCache;
	}
	
	/**
	 * Divides the microdegree values by 1E6 to get degrees, for example 1500000 becomes 1.5, then
	 * returns ChinaRegion.isOverseasRegion() for that point.
	 */
	boolean checkRegion(GeoPoint center){
		ChinaRegion.updateLocation(center.getLongitudeE6()/1E6,center.getLatitudeE6()/1E6);
		return ChinaRegion.isOverseasRegion();	
	}
		
	@Override
	public void onDraw(GL10 gl) {
		// Keeps the GL context for refreshTiles and destroy; refreshTiles does nothing until the
		// first frame stores it.
		this.glContext = gl;		
		if(visibleTiles == null || visibleTiles.isEmpty()) {
			//When map first loaded, the requestRedraw() is called to initial the visible tile resources 
			requestRedraw();			
		} else {
			boolean refresh = shouldRefresh();
			// The base layer is hidden exactly while the tile condition holds, so either it or the
			// tiles are shown.
			mapView.baseLayer.setVisible(!refresh);
			if(refresh){
				// Pending, fading-out tiles are drawn first so the current tiles paint over them;
				// textures queued for deletion are then freed on the GL thread.
				drawTiles(gl, pendingTiles);
				drawTiles(gl, visibleTiles);
				textureCache.deleteTextures(gl);
			}
		}
	}
		
	/**
	 * Draws one generation of tiles, all built at the zoom stored in the first tile's getRow, so
	 * one scale fits them all. Example: tiles built at zoom 5 and shown at zoom 6 get worldScale
	 * times 2.
	 */
	private void drawTiles(GL10 gl, ArrayList<FadingTile> tiles) {
		if(!enabled || tiles == null || tiles.isEmpty())
			return;
		
		float worldScale = mapView.getMapController().getScale();
		int anchorLevel = tiles.get(0).getRow();
		int zoomLevel = mapView.getMapController().getZoomLevel();
		float scale = (float) (worldScale * Math.pow(2,zoomLevel - anchorLevel));
		
		gl.glPushMatrix();

		gl.glScalef(scale, scale, 1.0f);
		
		double originX = 0.0f;
		double originY = 0.0f;
		ScreenPoint anchorVec2 = null;
		FadingTile anchorTile = null;
		boolean needSetOrigin = true;
		for(FadingTile tile : tiles) {
			if(!tile.isLoaded()) 
				continue;
			float translateY;
			float translateX;
			// The first loaded tile fixes the origin. Its world corner, scaled up to the current
			// zoom, is projected to the screen and made relative to the screen center, with y
			// flipped for GL. It is then divided back by the zoom factor, because glScalef already
			// applies that factor, and shifted by half a tile (256).
			if(needSetOrigin) {
				needSetOrigin = false;
				anchorTile = tile;
				double tempresultz1 = tile.getLevel() * tileSize * Math.pow(2, zoomLevel-anchorLevel);
				double tempresultz2 = tile.getCol() * tileSize * Math.pow(2, zoomLevel-anchorLevel);
				
				ScreenPoint vec = new ScreenPoint(tempresultz1, tempresultz2);
				anchorVec2 = projection.toScreen(vec);
				translateX =  (float) ((anchorVec2.x - ScreenMetrics.centerX) /Math.pow(2,zoomLevel-anchorLevel) + tileSize/2);
				translateY =  (float) ((ScreenMetrics.centerY - anchorVec2.y)/Math.pow(2,zoomLevel-anchorLevel) + tileSize/2);
				originX = translateX;
				originY = translateY;
			} else {
				// Every other tile is placed at its index offset from the anchor tile times 512,
				// so all tiles align to the first one without being projected one by one.
				translateX = (float) (tile.getLevel() - anchorTile.getLevel()) * tileSize + (float)originX;
				translateY = (float) (tile.getCol() - anchorTile.getCol()) * tileSize + (float)originY;
			}
			gl.glPushMatrix();
			gl.glTranslatef(translateX, translateY, 0.0f);
			
			// A true return from draw flags another redraw, so a running fade keeps being rendered
			// on later timer ticks.
			if(tile.draw(gl, this)) {
				markDirty3();
			}
			gl.glPopMatrix();
		}
		
		gl.glPopMatrix();
	}
	/**
	 * Written by onDraw on the GL thread and read by refreshTiles and destroy.
	 */
	private volatile GL10 glContext;
    private MercatorProjection projection;
    private TextureCache textureCache;
    /**
     * Tile edge in world pixels; tile indices, the bounding box and the draw offsets all divide or
     * multiply by it.
     */
    public final int tileSize = 512;
    /**
     * Tiles are shown only at zoom levels strictly above this value.
     */
    public float zoomThreshold  = 0.0F;
    private Timer refreshTimer;
    /**
     * Period of RefreshTask, and so the debounce window for refreshes and redraws.
     */
    private final int refreshIntervalMs = 80;
    /**
     * One thread for disk lookups, fed from scheduleQueue; loadExecutor runs network fetches with
     * one thread more than the processor count.
     */
    private ThreadPoolExecutor scheduleExecutor;
	private ThreadPoolExecutor loadExecutor;
	private MapView2 mapView = null;
	/**
	 * Current tiles; tiles fading out after a zoom change stay in pendingTiles until
	 * onFadeFinished removes them.
	 */
	ArrayList<FadingTile> visibleTiles = new ArrayList<FadingTile>();
	ArrayList<FadingTile> pendingTiles = new ArrayList<FadingTile>();
	/**
	 * Kept as fields so refreshTiles and destroy can clear queued tasks without stopping the
	 * pools.
	 */
	private final BlockingQueue<Runnable> scheduleQueue = new LinkedBlockingQueue<Runnable>();
	private final BlockingQueue<Runnable> loadQueue = new LinkedBlockingQueue<Runnable>();
	public static int displayMode = 1;
	private volatile boolean needsRedraw = false;
	private volatile boolean needsRefresh = false;
	/**
	 * Incremented under lock by requestRedraw and reset by RefreshTask once two consecutive ticks
	 * read the same value.
	 */
	private volatile int changeCounter = 0;
	protected byte[] lock = {};
	
	ThreadLocal<float[]> floatCache = new ThreadLocal<float[]>();
	TileUrlProvider tileUrlProvider;
	ThreadLocal<int[]> intCache = new ThreadLocal<int[]>();
	ThreadLocal<ByteArrayOutputStream> streamCache = new ThreadLocal<ByteArrayOutputStream>();
	/**
	 * drawTiles draws nothing until this is set.
	 */
	boolean enabled;
	private TileCache diskCache = TileCache.getInstance();	
	public static final String localeTag = Locale.getDefault().getLanguage() + "-" + 
	                    						Locale.getDefault().getCountry();
	
	public TileOverlay(MapView2 view, TileUrlProvider tileUrlProvider) {
		super();
		init(view, tileUrlProvider);
	}
	
	private void init(MapView2 view, TileUrlProvider tileUrlProvider) {
		mapView = view;
		this.tileUrlProvider = tileUrlProvider; 
        projection = new MercatorProjection(view);
        textureCache = new TextureCache();
        // Both pools have equal core and maximum sizes and unbounded queues, so extra tasks wait
        // in the queue instead of creating threads.
        scheduleExecutor = new ThreadPoolExecutor(1, 1, 30, timeUnit, scheduleQueue);
        int threads = Runtime.getRuntime().availableProcessors();
        loadExecutor = new ThreadPoolExecutor(threads + 1, threads + 1, 30, timeUnit, loadQueue);
        
		// The timer starts at once, with its first tick after 80 ms, and runs until destroy
		// cancels it.
		refreshTimer = new Timer();
		refreshTimer.schedule(new RefreshTask(new WeakReference<TileOverlay>(this)), refreshIntervalMs, refreshIntervalMs);

		// The casts pick the addListener overload for each listener role; destroy removes the same
		// three.
		mapView.getMapController().addListener((OnScrollListener)this);
		mapView.getMapController().addListener((OnCameraChangeListener)this);
		mapView.getMapController().addListener((OnMapChangeListener)this);
		ChinaRegion.setChinaLocale(false);
	}	
}
