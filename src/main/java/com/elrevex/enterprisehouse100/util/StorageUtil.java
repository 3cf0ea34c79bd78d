/*
 * Defines the app's folder layout under external storage, creates those folders, and saves bitmaps
 * as JPEG into the picture folder. Every path is fixed when the class loads and ends with a
 * separator, which ensureDirectoryExists relies on, because it creates only the part of a path
 * before the last separator.
 */
package com.elrevex.enterprisehouse100.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 跟存储相关的工具类
 *
 */
public class StorageUtil {

    /**
     * APP目录
     */
    public static final String appDir = Environment.getExternalStorageDirectory().getAbsolutePath()+"/EnterPrise/";

    /**
     * 下载目录
     */
    public static final String downloadDir = appDir + "downloads/";

    /**
     * 存放应用日志的文件
     */
    public static final String logDir = appDir+"log/";

    /**
     * 存放下载下来的图片
     */
    public static final String pictureDir = appDir + "picture/";
    /**
     * Holds the same value as pictureDir under a second name.
     */
    public static final String PICTURE_DIR = pictureDir;

    /**
     * 存放二维码的文件
     */
    public static final String qrCodeDir = appDir+"QRCode/";


    /**
     * 创建适用目录
     */
    public static void createAppDirectories(Context context){
        // Order does not matter because each call creates any missing parents with mkdirs; the
        // context is not used.
        ensureDirectoryExists(appDir);
        ensureDirectoryExists(downloadDir);
        ensureDirectoryExists(logDir);
        ensureDirectoryExists(pictureDir);
        ensureDirectoryExists(qrCodeDir);
    }

    /**
     * 确保某个目录存在
     *
     * @param absolutePath
     * @return
     */
    public static boolean ensureDirectoryExists(String absolutePath) {
        // Only the part before the last separator is created, so "/a/b/" creates "/a/b" while
        // "/a/b" creates only "/a".
        String parentPath = getParentPath(absolutePath);
        if (StringUtil.isEmpty(parentPath)) {
            return false;
        }

        File file = new File(parentPath);
        if (file.exists() && file.isDirectory()) {
            return true;
        }

        // mkdirs returns false if the directories cannot be created.
        return file.mkdirs();
    }


    /**
     * 获取某个文件或者目录所在的目录
     *
     * @return
     */
    public static String getParentPath(String path) {
        // Null or empty input is returned as it is, and a path with no separator becomes empty.
        if (!StringUtil.isEmpty(path)) {
            int postion = path.lastIndexOf(File.separator);
            if (postion == -1) {
                path = "";
            } else {
                path = path.substring(0, postion);
            }
        }

        return path;
    }
	
	/**
     * 保存图片
     * @param bmp
     * @param fileName
     */
    public static void savePicture(Bitmap bmp,String fileName){
        FileOutputStream fos = null;
        File dirPic = new File(StorageUtil.pictureDir);
        if(!dirPic.exists()){
            // mkdir creates only the last level, so it succeeds only when appDir already exists.
            dirPic.mkdir();
        }
        try{
            // Writes pictureDir + fileName + ".jpg" at JPEG quality 100; errors are printed and
            // swallowed.
            fos = new FileOutputStream(StorageUtil.pictureDir+fileName+".jpg");
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
