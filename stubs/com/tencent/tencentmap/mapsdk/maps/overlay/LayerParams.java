// Stand-in for the Tencent map engine's line layer parameters: the points, colour runs, widths
// and textures a native line is built from (LineSpec reads the fields).
package com.tencent.tencentmap.mapsdk.maps.overlay;

import java.util.ArrayList;

public class LayerParams {
    public ArrayList<GeoPoint> points;
    public int[] startIndexes;
    public int[] colors;
    public float width;
    public int lineStyle;
    public String texture;
    public String secondTexture;
    public String dottedTexture;
    public int textureType;
    public int textureOption;
    public int libState;
    public int extraLibState;
    public boolean cap;
    public float alpha = 1f;
    private boolean arrow;
    private boolean secondTextureEnabled;
    private String label;
    private float lineWidth;

    public void setPoints(ArrayList<GeoPoint> points) {
        this.points = points;
    }

    public void setStartIndexes(int[] startIndexes) {
        this.startIndexes = startIndexes;
    }

    /** The colour (texture strip index) of each run. */
    public void setColorIndexes(int[] colors) {
        this.colors = colors;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    /** The colour strip texture, its name and how many colours it holds. */
    public void setTexture(String texture, String name, int count) {
        this.texture = texture;
        this.secondTexture = name;
        this.textureOption = count;
    }

    public void setArrow(boolean arrow) {
        this.arrow = arrow;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setSecondTextureEnabled(boolean enabled) {
        secondTextureEnabled = enabled;
    }
}
