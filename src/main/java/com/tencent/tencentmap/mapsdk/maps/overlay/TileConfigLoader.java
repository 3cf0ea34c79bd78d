/*
 * Sets up on-disk map configuration and supplies the tile data source that fetches tile bytes and
 * icon bitmaps. updateConfig initialises network state and creates the cache and config
 * directories. It then copies bundled config files in when they are absent, hands dataSource to
 * init, and asks the config manager to check for updates. dataSource exposes configParams for
 * directory paths, byteLoader for network tile bytes and bitmapLoader for icons. These read this
 * object's shared state, such as loadedKeys, contextName, hostIndex and googleEnabled.
 */
package com.tencent.tencentmap.mapsdk.maps.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class TileConfigLoader extends BaseMapComponent {
	/**
	 * Advanced by buildTileUrl on each call to pick the tile host number.
	 */
	private int hostIndex = 0;
	private boolean googleEnabled = false;
	/**
	 * Keys tracked by byteLoader; a key it reports as not addable makes load return null without
	 * any request.
	 */
	private SearchHistory loadedKeys = new SearchHistory();
	private String contextName = "UNKOWN";

	public TileConfigLoader(Context context) {
		super(context);
		// The context's simple class name, which byteLoader appends to non-.jpg request URLs
		// through MapUtils.buildUrlSuffix.
		contextName = context.getClass().getSimpleName();
	}

	public void updateConfig() {
		Context context = getContext();
		MapConfigStore configStore = MapConfigStore.getInstance(context);

		// The directories must exist before the copies below, which write files into the config
		// directory.
		NetworkState.getInstance().init(context);
		IoUtils.ensureDir(configStore.getRenderCacheDir());
		IoUtils.ensureDir(configStore.getSatCacheDir());
		IoUtils.ensureDir(configStore.getConfigDir());
		// Copies only when the file is absent, so a config file already on disk is kept.
		copyConfigIfMissing(context, configStore.getConfigDir(),
				"mapconfig.dat", "mapconfig.dat");
		copyRttConfigIfMissing(context, configStore.getConfigDir(),
				"rtt_config.json", "rtt_config.json");
		init(dataSource, ConfigSettings.getInstance());
		boolean checkUpdate = MapConfigManager.getInstance(context).checkUpdate();
		Logger.debug("Config update returns:" + checkUpdate);
	}

	/**
	 * The getters read configParams, byteLoader and bitmapLoader at call time, so the order in
	 * which those fields are declared does not matter.
	 */
	public TileDataSource dataSource = new TileDataSource() {
		@Override
		public ConfigParams getConfigParams() {
			return configParams;
		}

		@Override
		public Callback getCallback() {
			return null;
		}

		@Override
		public Overlay getOverlay() {
			return byteLoader;
		}

		@Override
		public TextureNameSource getTextureNameSource() {
			return bitmapLoader;
		}
	};
	ConfigParams configParams = new ConfigParams() {
		private MapConfigStore configStore = MapConfigStore
				.getInstance(TileConfigLoader.this.getContext());

		@Override
		public String getRenderCacheDir() {
			return configStore.getRenderCacheDir();
		}

		@Override
		public String getSatCacheDir() {
			return configStore.getSatCacheDir();
		}

		@Override
		public String getConfigDir() {
			return configStore.getConfigDir();
		}
	};
	Overlay byteLoader = new Overlay() {
		@Override
		public byte[] load(String param) {
			if (!loadedKeys.isAddable(param)) {
				return null;
			}
			String url = param;
			
			// Non-.jpg keys get the context suffix appended. .jpg keys are used as they are, or
			// rewritten by convertTileUrl when googleEnabled is set, and that rewrite can yield
			// null.
			if (!param.endsWith(".jpg")) {
				url = param + MapUtils.buildUrlSuffix(contextName);
			}
			else {
				if (googleEnabled) {
					url = convertTileUrl(param);
				}
			}
			byte[] data = null;
			// Any failure in fetching or reading returns null, because data is still null at that
			// point.
			try {
				data = IoUtils.readAll(DataFetcherProvider.getInstance().getFetcher().get(url));
			} catch (Exception e) {
				return data;
			}
			if (!param.contains("")) {
				loadedKeys.touch(param);
			}
			return data;
		}
	};
	TextureNameSource bitmapLoader = new TextureNameMapper() {
		@Override
		public Bitmap getBitmap(String key) {
			// The key is turned into a file name by the inherited mapIconFileName before the
			// lookup.
			key = mapIconFileName(key);
			return loadBitmap(TileConfigLoader.this.getContext(), key);
		}

		@Override
		public String getIconName(GeoPoint point) {
			return null;
		}
	};

	/**
	 * Tries sources in order: the KeyGenerator cache, the file under the config directory,
	 * MapUtils.openStream, then MapUtils.openFallbackStream. The first stream that opens is
	 * decoded and then closed.
	 */
	private Bitmap loadBitmap(Context context, String key) {
		Bitmap ret = null;
		// TextUtils.isEmpty is true for both null and empty keys, so either returns null before
		// any lookup.
		if (TextUtils.isEmpty(key)) {
			return null;
		}

		if (KeyGenerator.hasBitmap(key)) {
			Bitmap bmp = KeyGenerator.getBitmap(key);
			// A cache entry that yields null falls through to the file sources.
			if (bmp != null)
				return bmp;
		}

		// The key is appended to the config directory with no separator added between them.
		String path = MapConfigStore.getInstance(context).getConfigDir() + key;
		InputStream in = IoUtils.openInput(path);

		if (in == null) {
			in = MapUtils.openStream(context, key);
		}
		if (in == null) {
			in = MapUtils.openFallbackStream(context, key);
		}

		if (in != null) {
			ret = BitmapFactory.decodeStream(in);
			IoUtils.closeQuietly(in);
		}
		// Null when every source failed or BitmapFactory could not decode the stream.
		return ret;
	}

	private void copyConfigIfMissing(Context context, String configDir,
			String configFile, String confFile) {
		File file = new File(configDir, configFile);
		if (!file.exists()) {
			copyConfigFile(context, configDir, configFile, confFile);
		}
	}

	private void copyConfigFile(Context context, String configDir,
			String configFile, String confFile) {
		InputStream inputStream = null;
		FileOutputStream outputStream = null;
		try {
			// Prefers MapUtils.openPreferredStream and falls back to MapUtils.openStream; the rtt
			// copy below uses only openStream.
			inputStream = MapUtils.openPreferredStream(context, confFile);
			if (inputStream == null) {
				inputStream = MapUtils.openStream(context, confFile);
			}
			File file = new File(configDir, configFile);
			outputStream = new FileOutputStream(file);
			IoUtils.copy(inputStream, outputStream);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			IoUtils.closeQuietly(outputStream);
			IoUtils.closeQuietly(inputStream);
		}
	}

	private void copyRttConfigIfMissing(Context context, String configDir,
			String configFile, String confFile) {
		File file = new File(configDir, configFile);
		if (!file.exists()) {
			copyRttConfigFile(context, configDir, configFile, confFile);
		}
	}

	private void copyRttConfigFile(Context context, String configDir,
			String configFile, String confFile) {
		InputStream inputStream = null;
		FileOutputStream outputStream = null;
		try {
			// The rtt config comes only from MapUtils.openStream, with no preferred source tried
			// first.
			inputStream = MapUtils.openStream(context, confFile);
			File file = new File(configDir, configFile);
			outputStream = new FileOutputStream(file);
			IoUtils.copy(inputStream, outputStream);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			IoUtils.closeQuietly(outputStream);
			IoUtils.closeQuietly(inputStream);
		}
	}

	/**
	 * Once the scheme is removed, expects six slash-separated parts: part 2 is the level and part
	 * 5 holds x_y.jpg. For example, host/a/12/b/c/345_678.jpg gives level 12, x 345 and y 678.
	 */
	private String convertTileUrl(String mapUrl) {
		String trimUrl = "";
		// A blank URL returns null. A null URL goes on as an empty string, which splits into one
		// part and so also returns null.
		if (mapUrl != null) {
			trimUrl = mapUrl.trim();
			if (trimUrl.length() == 0) {
				return null;
			}
		}
		String googleUrl = trimUrl.replace("https://", "");
		googleUrl = googleUrl.replace("http://", "");
		String[] tileInfo = googleUrl.split("/");
		if (tileInfo == null || tileInfo.length != 6) {
			return null;
		}
		String level = tileInfo[2];
		String crdInfo = tileInfo[5];
		crdInfo = crdInfo.replace(".jpg", "");
		String[] crd = crdInfo.split("_");
		if (crd == null || crd.length == 0) {
			return null;
		}
		// parseInt throws NumberFormatException on non-numeric parts, and nothing here catches it.
		int qtrLevel = Integer.parseInt(level);
		int x = Integer.parseInt(crd[0]);
		int y = Integer.parseInt(crd[1]);
		return buildTileUrl(qtrLevel, x, y);
	}

	// cycles the host index through 0..3 on every call
	private String buildTileUrl(int level, int x, int y) {
		int max = y;
		// Flips y to count from the other edge of a 2^level grid: level 3 with y 2 gives c = 8 - 1
		// - 2 = 5.
		int c = ((int) Math.pow(2, level)) - 1 - max;
		hostIndex++;
		if (hostIndex > 3) {
			hostIndex = 0;
		}
		int t = x;
		// The wrap above keeps hostIndex within 0 to 3, so index equals hostIndex; the first call
		// gives 1.
		int index = (hostIndex <= 3) ? hostIndex : 3;
		String tileUrl = "http://mt" + index + "" + t + "" + c + "" + level
				+ "&s=Gali";
		return tileUrl;
	}
	
	/**
	 * Only .jpg keys in byteLoader are affected by this flag.
	 */
	public void setGoogleEnable(boolean enable) {
		this.googleEnabled = enable;
	}
}
