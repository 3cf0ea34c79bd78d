/*
 * One static call hands the URL, the view and per-call display options to the library's shared
 * loader.
 */
package com.elrevex.enterprisehouse100.util;

import android.widget.ImageView;

/**
 * Shows a picture from a URL in an ImageView through Universal-Image-Loader (set up by
 * ImageLoaderConfig.initImageLoader).
 */
public class ImageLoader {

    /**
     * @param loadingRes shown while loading
     * @param errorRes   shown when the URL is empty or the load fails
     */
    public static void loadImage(ImageView view, String url, int loadingRes, int errorRes) {
        // Fully qualified because this class shares the simple name ImageLoader. The library
        // throws if it was not initialised before this call.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance()
                .displayImage(url, view, ImageLoaderConfig.createDisplayOptions(loadingRes, errorRes));
    }
}
