// Stand-in for the Tencent map SDK's bitmap formatter: turns a BitmapDescriptor's source (a
// bitmap, a drawable resource or an asset) into the bitmap and the cache key of a marker icon.
// Format type 7 is a bitmap given directly.
package com.tencent.tencentmap.mapsdk.maps.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class BitmapFormatter {
    public static final int TYPE_RESOURCE = 1;
    public static final int TYPE_ASSET = 2;
    public static final int TYPE_BITMAP = 7;

    private final Bitmap bitmap;
    private final int resourceId;
    private final String assetName;

    public BitmapFormatter(Bitmap bitmap, int resourceId, String assetName) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
        this.assetName = assetName;
    }

    public int getFormatType() {
        return bitmap != null ? TYPE_BITMAP : assetName != null ? TYPE_ASSET : TYPE_RESOURCE;
    }

    public String getBitmapKey() {
        switch (getFormatType()) {
            case TYPE_BITMAP:
                return BitmapScaler.getBitmapKey(bitmap);
            case TYPE_ASSET:
                return "asset_" + assetName;
            default:
                return "res_" + resourceId;
        }
    }

    /** The icon's bitmap; null when its source can't be read. */
    public Bitmap loadBitmap(Context context) {
        switch (getFormatType()) {
            case TYPE_BITMAP:
                return bitmap;
            case TYPE_ASSET:
                InputStream in = MapUtils.openStream(context, assetName);
                if (in == null) {
                    return null;
                }
                try {
                    return BitmapFactory.decodeStream(in);
                } finally {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
            default:
                return BitmapFactory.decodeResource(context.getResources(), resourceId);
        }
    }
}
