/*
 * Sets up Universal Image Loader. initImageLoader gives the shared ImageLoader singleton its
 * thread, cache and downloader settings, and must run before the instance from getImageLoader
 * displays images. The DisplayImageOptions field and builders describe per-image placeholders,
 * caching and decoding. The defaults and the two createDisplayOptions variants differ only in
 * which placeholder resources they use.
 */
package com.elrevex.enterprisehouse100.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.elrevex.enterprisehouse100.R;

public class ImageLoaderConfig {

    /**
     * The loading placeholder for defaultDisplayOptions; it is read when that field is built, so
     * changing it later does not affect defaultDisplayOptions.
     */
    public static int loadingImageRes = R.mipmap.gray_logo;

    /**
     * 默认的设置
     */
    public static final DisplayImageOptions defaultDisplayOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(loadingImageRes)
            .showImageOnFail(R.mipmap.ic_default) // 加载错误时显示的图片
            .showImageForEmptyUri(R.mipmap.ic_default) // 图片为null时显示的图片
            .cacheInMemory(true).cacheOnDisk(true) // 是使用缓存
            .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
            .bitmapConfig(Bitmap.Config.ARGB_8888).build(); // 设置图片的解码类型，图片质量

    /**
     * 初始化图片加载器
     * @param context
     */
    public static void initImageLoader(Context context) {

        // Memory cache is a 5,242,880-byte LRU that keeps one size per image; the disk cache is
        // capped at 50 MB and 500 files named by MD5, and queued tasks run first-in first-out.
        // Loads that pass no options use createSimple(), not defaultDisplayOptions.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPoolSize(ImageLoaderConfiguration.Builder.DEFAULT_THREAD_POOL_SIZE)
                .threadPriority(ImageLoaderConfiguration.Builder.DEFAULT_THREAD_PRIORITY)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache(5242880))
                .memoryCacheSize(5242880)
                .memoryCacheSizePercentage(13)
                .diskCacheSize(50 * 1024 * 1024)
                .diskCacheFileCount(500)
                .imageDownloader(new BaseImageDownloader(context))
                .imageDecoder(new com.nostra13.universalimageloader.core.decode.BaseImageDecoder(false))
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .writeDebugLogs()
                .build();

        // The library applies only the first configuration and ignores later init calls until the
        // loader is destroyed.
        ImageLoader.getInstance().init(config);
    }


    /**
     * 获得ImageLoader实例
     * @return
     */
    public static ImageLoader getImageLoader(){
        return ImageLoader.getInstance();
    }

    /**
     * 创建DisplayOptions
     *
     * @param Res
     * @return
     */
    public static DisplayImageOptions createDisplayOptions(int Res) {

        // Same settings as defaultDisplayOptions with a placeholder chosen by the caller; failed
        // loads and empty URIs still show ic_default.
        return  new DisplayImageOptions.Builder()
                .showImageOnLoading(Res)
                .showImageOnFail(R.mipmap.ic_default) // 加载错误时显示的图片
                .showImageForEmptyUri(R.mipmap.ic_default) // 图片为null时显示的图片
                .cacheInMemory(true).cacheOnDisk(true) // 是使用缓存
                .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                .bitmapConfig(Bitmap.Config.ARGB_8888).build(); // 设置图片的解码类型，图片质量
    }
    /**
     * 创建DisplayOptions
     *
     * @param Res
     *            加载图片时的图片的resoure id
     * @return
     */
    public static DisplayImageOptions createDisplayOptions(int Res, int errorRes) {

        // errorRes covers both failed loads and empty URIs.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(Res)
                .showImageOnFail(errorRes) // 加载错误时显示的图片
                .showImageForEmptyUri(errorRes) // 图片为null时显示的图片
                .cacheInMemory(true).cacheOnDisk(true) // 是使用缓存
                .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                .bitmapConfig(Bitmap.Config.ARGB_8888).build(); // 设置图片的解码类型，图片质量
    }
}
