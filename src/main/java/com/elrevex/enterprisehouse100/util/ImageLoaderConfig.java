package com.elrevex.enterprisehouse100.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.elrevex.enterprisehouse100.R;

import java.io.File;

public class ImageLoaderConfig {

    /**
     * Read once, when defaultDisplayOptions is built; later changes do not affect it.
     */
    public static int loadingImageRes = R.mipmap.gray_logo;

    /**
     * 默认的设置
     */
    public static final DisplayImageOptions defaultDisplayOptions = new DisplayImageOptions.Builder()
            .a(loadingImageRes)
            .b(R.mipmap.ic_default) // 加载错误时显示的图片
            .c(R.mipmap.ic_default) // 图片为null时显示的图片
            .a(true).c(true) // 是使用缓存
            .d(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
            .bitmapConfig(Bitmap.Config.ARGB_8888).a(); // 设置图片的解码类型，图片质量

    /**
     * 初始化图片加载器
     * @param context
     */
    public static void initImageLoader(Context context) {

        File cacheDir = com.nostra13.universalimageloader.b.e.a(context);

        // Passed to two builder calls below.
        int threadPoolSize = 3;

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .a(threadPoolSize)
                .b(threadPoolSize)
                .a()
                .a(new com.nostra13.universalimageloader.a.a.b.c())
                .a(new com.nostra13.universalimageloader.a.a.a.b(cacheDir))
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .a(new com.nostra13.universalimageloader.a.b.a.b(5242880))
                .c(5242880)
                .d(13)
                .e(50 * 1024 * 1024)
                .f(500)
                .imageDownloader(new BaseImageDownloader(context))
                .a(new com.nostra13.universalimageloader.core.a.a(false))
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .b()
                .c();

        // ImageLoader is a process-wide singleton, so this configures it for every caller.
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

        return  new DisplayImageOptions.Builder()
                .a(Res)
                .b(R.mipmap.ic_default) // 加载错误时显示的图片
                .c(R.mipmap.ic_default) // 图片为null时显示的图片
                .a(true).c(true) // 是使用缓存
                .d(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                .bitmapConfig(Bitmap.Config.ARGB_8888).a(); // 设置图片的解码类型，图片质量
    }
    /**
     * 创建DisplayOptions
     *
     * @param Res
     *            加载图片时的图片的resoure id
     * @return
     */
    public static DisplayImageOptions createDisplayOptions(int Res, int errorRes) {

        return new DisplayImageOptions.Builder()
                .a(Res)
                .b(errorRes) // 加载错误时显示的图片
                .c(errorRes) // 图片为null时显示的图片
                .a(true).c(true) // 是使用缓存
                .d(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                .bitmapConfig(Bitmap.Config.ARGB_8888).a(); // 设置图片的解码类型，图片质量
    }
}
