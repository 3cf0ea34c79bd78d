/*
 * Keeps a map style config file and four POI icon images up to date from a remote config service.
 * getInstance builds one process-wide instance from app metadata: an enable switch and file-name
 * suffixes. checkUpdate reads the stored versions on its first call. On that call, or once 24
 * hours have passed since the last fully successful check, it starts a background thread. For each
 * item the thread first sends a probe and, when updated is 1, sends a full request, then verifies,
 * writes and records the new version.
 */
package com.tencent.tencentmap.mapsdk.maps.overlay;

import android.content.Context;
import android.text.TextUtils;

import java.io.InputStream;
import java.util.ArrayList;

public class MapConfigManager {
	
    private static volatile MapConfigManager instance = null;
    /**
     * Static, so once the metadata disables updates they stay off for the rest of the process.
     */
    private static boolean enabled = true;
    /**
     * The suffix is appended once, because the private constructor runs only through the
     * singleton.
     */
    private static String cacheFileName = "mapcfg";
    private String configSuffix = "";
    private Context context = null;
    /**
     * 0 means the stored versions have not been read yet.
     */
    private long lastCheckTime = 0;
    private int mapConfigId = -1;
    private int poiIconId = -1;
    private int poiNavIconId = -1;
    private int poiSatIconId = -1;
    private int poiDarkIconId = -1;
    
    /**
     * Double-checked locking on a volatile field; the context passed to later calls is ignored.
     */
    public static MapConfigManager getInstance(Context context) {
        if (instance == null) {
            synchronized (MapConfigManager.class) {
                if (instance == null) {
                    instance = new MapConfigManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }
    
    private MapConfigManager(Context c) {
    	context = c.getApplicationContext();
    	
    	String enabledStr = MapUtils.getMetaValue(context, MapUtils.KEY_ENABLED);
    	// Only the value "false", in any letter case, disables updates; a missing value leaves
    	// them enabled.
    	if(!TextUtils.isEmpty(enabledStr) && "false".equalsIgnoreCase(enabledStr)) {
    		enabled = false;
    	}
    	
    	String suffix = MapUtils.getMetaValue(context, MapUtils.KEY_CACHE_SUFFIX);
    	if(!TextUtils.isEmpty(suffix)) {
    		cacheFileName = cacheFileName + "_" + suffix;
    	}
    	
    	String confSuffix = MapUtils.getMetaValue(context, MapUtils.KEY_CONFIG_SUFFIX);
    	if(!TextUtils.isEmpty(confSuffix.trim())) {
    	    // The trimmed suffix selects per-variant versions in the store and is appended to
    	    // every requested file name.
    	    configSuffix = confSuffix.trim();
    	}
    }
    
    /**
     * 检查更新，到达刷新时间或首次检查时在后台线程更新配置文件和图标
     * @return 开关关闭时返回false，否则返回true
     */
    public boolean checkUpdate() { 
        if(!enabled) { //过滤（开关）
        	return false;
        }
    	
        boolean loaded = false;
        if(lastCheckTime == 0) {
            MapConfigStore configStore = MapConfigStore.getInstance(context);
            lastCheckTime = configStore.getLastCheckTime();
            mapConfigId = configStore.getConfigVersion(configSuffix);
            poiIconId = configStore.getPoiIconVersion(configSuffix);
            poiNavIconId = configStore.getPoiIconNaviVersion(configSuffix);
            poiSatIconId = configStore.getPoiIconSatVersion(configSuffix);
            poiDarkIconId = configStore.getPoiIconDarkVersion(configSuffix);
            loaded = true;
        }

        // The empty branch skips the check when less than 24 hours (86,400,000 ms) have passed
        // since the last success. The versions are always loaded on the first call in a process,
        // so that call always checks.
        if(System.currentTimeMillis() - lastCheckTime < 24 * 60 * 60 * 1000 && !loaded) {
        } else {
            new Thread() {
                @Override
                public void run() {
                	MapConfigStore configStore = MapConfigStore.getInstance(context);
                	
                	String folder = configStore.getConfigDir();
                	// Without a config folder nothing is fetched and lastCheckTime is not
                	// advanced, so the next call retries.
                	if(!IoUtils.ensureDir(folder)) {
                		Logger.log("Unable to create folder:" + folder);
                		return;
                	}
                    
                	// 线上配置文件
                	boolean success = true;
                	// The probe sends dataFlag 0 with the stored version, asking only whether an
                	// update exists.
                	ConfigInfoList req_dat = buildConfRequest(mapConfigId, false, cacheFileName + "_" + configSuffix);
                	ConfigData info_dat = requestConfInfo(req_dat);
                    if (info_dat != null) {
                        if (info_dat.updated == 1) { //1:有更新
                        	req_dat = buildConfRequest(mapConfigId, true, cacheFileName + "_" + configSuffix);
                        	info_dat = requestConfInfo(req_dat);
                            int configid = saveConfigFile(info_dat, folder + "mapconfig.dat");
                            // A returned id of 0 counts as saved here; the icon steps below count
                            // only ids above 0.
                            if(configid >= 0) {
                            	mapConfigId = configid;
                                configStore.setConfigVersion(mapConfigId, configSuffix);
                            } else {
                                success = false;
                            }
                        }
                    } else {
                        // A null probe means a network or decode failure. It marks the run as
                        // failed but still lets the later items be tried.
                        success = false;
                    }
                    
                    // Poi图标
                    ConfigInfoList req = buildConfRequest(poiIconId, false, "poi_icon_"+configSuffix);
                    ConfigData info = requestConfInfo(req);
                    if (info != null) {
                        if (info.updated == 1) { //1:有更新
                        	req = buildConfRequest(poiIconId, true, "poi_icon_"+configSuffix);
                        	info = requestConfInfo(req);
                            // The local file name goes through TextureNameMapper before being
                            // appended to the config folder.
                            int iconid = saveConfigFile(info, folder + TextureNameMapper.mapIconFileName("poi_icon.png"));
                            if(iconid > 0) {
                            	poiIconId = iconid;
                                configStore.setPoiIconVersion(poiIconId, configSuffix);
                            } else {
                                success = false;
                            }
                        }
                    } else {
                        success = false;
                    }
                    
                    // Poi图标_navi
                    req = buildConfRequest(poiNavIconId, false, "poi_icon_nav_"+configSuffix);
                    info = requestConfInfo(req);
                    if (info != null) {
                        if (info.updated == 1) { //1:有更新
                        	req = buildConfRequest(poiNavIconId, true, "poi_icon_nav_"+configSuffix);
                        	info = requestConfInfo(req);
                            int navIconId = saveConfigFile(info, folder + TextureNameMapper.mapIconFileName("poi_icon_navi.png"));
                            if(navIconId > 0) {
                            	poiNavIconId = navIconId;
                                configStore.setPoiIconNaviVersion(poiNavIconId, configSuffix);
                            } else {
                                success = false;
                            }
                        }
                    } else {
                        success = false;
                    }
                    
                    // Poi图标_sat
                    req = buildConfRequest(poiSatIconId, false, "poi_icon_sat_"+configSuffix);
                    info = requestConfInfo(req);
                    if (info != null) {
                        if (info.updated == 1) { //1:有更新
                        	req = buildConfRequest(poiSatIconId, true, "poi_icon_sat_"+configSuffix);
                        	info = requestConfInfo(req);
                            int satIconId = saveConfigFile(info, folder + TextureNameMapper.mapIconFileName("poi_icon_sat.png"));
                            if(satIconId > 0) {
                            	poiSatIconId = satIconId;
                                configStore.setPoiIconSatVersion(poiSatIconId, configSuffix);
                            } else {
                                success = false;
                            }
                        }
                    } else {
                        success = false;
                    }
                    
                    // Poi暗色图标
                    req = buildConfRequest(poiDarkIconId, false, "poi_icon_dark_"+configSuffix);
                    info = requestConfInfo(req);
                    if (info != null) {
                        if (info.updated == 1) { //1:有更新
                        	req = buildConfRequest(poiDarkIconId, true, "poi_icon_dark_"+configSuffix);
                        	info = requestConfInfo(req);
                            int darkIconId = saveConfigFile(info, folder + TextureNameMapper.mapIconFileName("poi_icon_dark.png"));
                            if(darkIconId > 0) {
                            	poiDarkIconId = darkIconId;
                                configStore.setPoiIconDarkVersion(poiDarkIconId, configSuffix);
                            } else {
                                success = false;
                            }
                        }
                    } else {
                        success = false;
                    }

                    // The check time advances only when every item either had no update or was
                    // saved, so any failure causes a retry on the next call.
                    if(success) {
                    	lastCheckTime = System.currentTimeMillis();
                        configStore.setLastCheckTime(lastCheckTime);
                    }
                }
            }.start();
        }
        
        return true;
    }
    
    /**
     * 构造请求对象
     */
    private ConfigInfoList buildConfRequest(int id, boolean full, String fileName) {
    	// Wraps one item. dataFlag 1 asks for the full content and 0 only for update info; version
    	// is the locally stored id.
    	ConfigInfoList req = new ConfigInfoList();
    	
    	ConfigInfo item = new ConfigInfo();
    	item.dataFlag = full ? 1 : 0;
    	item.version = id;
    	item.name = fileName;
    	
    	ArrayList<ConfigInfo> items = new ArrayList<ConfigInfo>();
    	items.add(item);
    	
    	req.setConfigInfos(items);
    	
    	return req;
    }

    private ConfigData requestConfInfo(ConfigInfoList req) {
    	ConfigData info = null;
        try {
        	// Encodes the request as a CMD_ConfCheck packet and posts it. The response body is
        	// decoded with UTF-8 strings and the first config entry is returned. The result is
        	// null on an empty response, when there are no entries, or after any exception, which
        	// is logged.
        	Packet p = PacketCodec.encode(req, 8, "CMD_ConfCheck");
        	byte[] dat = p.toByteArray("UTF-8");
        	InputStream input = DataFetcherProvider.getInstance().getFetcher().post("https://config.example", dat);
        	byte[] response = IoUtils.readAll(input);
            if (response != null) {
            	Packet rsp = PacketCodec.decode(response);
                ProtocolInputStream jis = new ProtocolInputStream(rsp.getBody());
                jis.setEncoding("utf-8");
                ConfigResponse infos = new ConfigResponse();
                infos.readFrom(jis);
                if(infos.configs != null && infos.configs.size() > 0) {
                	info = infos.configs.get(0);
                }
            }
        } catch (Exception e) {
            Logger.log("getConfInfoRsp get exception:"+e.getMessage());
        }
        
        return info;
    }

    /**
     * 校验返回的数据并写入本地文件（覆盖同名文件）。</br>
     * 数据被压缩时先解压；校验值不一致时不写入。
     * @param info	返回的配置信息
     * @param fileName 文件名（含路径）
     * @return 成功时返回该数据的id，否则返回-1
     */
    private int saveConfigFile(ConfigData info, String fileName) {
        if (info == null || info.updated != 1) {
            return -1;
        }

        byte[] dat = info.data;
        if (info.zipped == 1) {
            // Compressed payloads are gunzipped first, and a null result skips the write.
            dat = GzipUtils.decompress(dat);
        }
        if (dat != null) {
        	String md5 = HashUtils.computeMd5(dat);
            // The MD5 digest of the uncompressed bytes must equal remark; TextUtils.equals treats
            // a null remark as a mismatch.
            if (TextUtils.equals(info.remark, md5)) {
                IoUtils.writeBytes(dat, fileName, false);
                // The server's version is returned for the caller to store as the new local
                // version.
                return info.version;
            }
        } else {
            Logger.log("error update config file");
        }

        return -1;
    }
}
