/*
 * Caches rendered heat tiles as PNG files in a folder on external storage named after the app
 * package, with one file per tile named by the tile's toString. The overlay calls loadTile before
 * rasterising a tile and saveTile afterwards. clearCache wipes the package folder when new data
 * arrives or the overlay is destroyed.
 */
package com.tencent.tencentmap.mapsdk.maps.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 热力图瓦片的本地缓存
 */
class HeatTileStorage {
	private String packageName;
	
	public HeatTileStorage(Context context) {
		packageName = context.getPackageName();
	}
	
	private String getTilePath(FadingTile tile) {
		File dir = new File(getCacheDir() + File.separator + packageName);
		if(!dir.isDirectory()) {
			dir.mkdirs();
		}
		return dir.getPath() + File.separator + tile.toString();
	}
	
	/**
	 * Returns true whenever the file exists, even if decoding yields no bitmap; any exception
	 * gives false.
	 */
	public boolean loadTile(FadingTile tile) {
		boolean result = false;
		try {			
			String path = getTilePath(tile);
			File file = new File(path);
			if(file.exists()) {
				tile.setBitmap(BitmapFactory.decodeFile(path));
				result = true;
			}
		} catch(Exception e) {
		}
		
		return result;
	}
	
	public boolean saveTile(FadingTile tile, Bitmap bitmap) {
		try {
			String path = getTilePath(tile);
			FileOutputStream os = new FileOutputStream(path);
			// Writes a lossless PNG over any existing file; the quality argument does not affect
			// PNG.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
			os.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	private static String cacheDirName = "/AcmeTiles/HeatMap";
	/**
	 * Returns the external storage root only when storage is mounted, creating the cache folder
	 * below it along the way; otherwise it returns null.
	 */
	public static String getExternalRoot() {		
		String ret = null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			try {
				ret = Environment.getExternalStorageDirectory().getPath();
				String dir = ret + cacheDirName;
				File file = new File(dir);
				if (!file.exists()) {
					file.mkdirs();
				}
			} catch(Exception e) {
				ret = null;
			}
		}
		return ret;
	}
	
	public static String getCacheDir() {
		String path = getExternalRoot();
		return (path == null ? null : path + cacheDirName);
	}
	
	public synchronized boolean clearCache() {
		String path = Environment.getExternalStorageDirectory().getPath() + cacheDirName + "/" + packageName;
		try {
			File folder = new File(path);
			if (folder.isDirectory() && deleteRecursively(folder)) {
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}
	
	/**
	 * Deletes children depth-first, stopping with false at the first entry that cannot be deleted;
	 * the parent folder itself is kept.
	 */
	private static boolean deleteRecursively(File parent) {
		if (parent.isDirectory()) {
			for (File file : parent.listFiles()) {
				if (file.isDirectory()) {
					deleteRecursively(file);
				}
				if (!file.delete()) {
					return false;
				}
			}
			return true;
		}
		return false;
	}
}
