// Stand-in for the Tencent map engine's style settings: keeps the style, language, orientation
// and numbered style parameters set (no map is drawn with them).
package com.tencent.tencentmap.mapsdk.maps.overlay;

import android.content.Context;
import android.util.SparseArray;

public class StyleManager {
    private final SparseArray<Float> params = new SparseArray<Float>();
    private int mapStyle;
    private int language;
    private int orientation;

    public void setMapStyle(int style) {
        mapStyle = style;
    }

    public void setLanguage(int language, Context context) {
        this.language = language;
    }

    public void setOrientation(int orientation, Context context) {
        this.orientation = orientation;
    }

    public void setStyleParam(int index, float value, Context context) {
        params.put(index, value);
    }

    public float getStyleParam(int index) {
        return params.get(index, 0f);
    }
}
