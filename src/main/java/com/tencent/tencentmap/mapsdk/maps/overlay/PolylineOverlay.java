/*
 * Draws a map polyline through a layer added to the map, and answers taps on it. buildSegments
 * turns the option's LatLng list into points that carry a running length in E6 units. updateLayers
 * builds a LayerParams description from those points and the colour and start-index arrays, then
 * pushes it to a LineSpec layer, creating the layer on first use and removing it when the overlay
 * is hidden. While an animator runs, its listener feeds width and zoomScale, and each GrowAnimator
 * frame resamples the stretch kept around the anchor before the layer is rebuilt. hitTest compares
 * a tap's geographic distance to each segment against a tolerance chosen by scale level.
 */
package com.tencent.tencentmap.mapsdk.maps.overlay;

import android.graphics.Color;
import android.text.TextUtils;

import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Polyline;
import com.tencent.tencentmap.mapsdk.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class PolylineOverlay extends GLOverlay
{
    /**
     * buildLayer uses this to choose between the main line and its outline: the outline never gets
     * an arrow and is padded by borderWidth on each side.
     */
    private enum LineType
    {
        Polyline, 

        EdgeLine
    }

    // hit tolerance in E6 degrees at each scale level 0..20: 10 screen pixels of a 256-pixel tile
    private static final int HIT_TOLERANCES_E6[] = {14062500, 7031250, 3515625, 1757812, 878906, 439453, 219726, 109863,
            54931, 27465, 13732, 6866, 3433, 1716, 858, 429, 214, 107, 53, 26, 13};
    private Animator animator;
    /**
     * The width passed to the layer through setWidth; it is set by applyOptions, setWidth and the
     * animator's width updates.
     */
    private float width;
    private LineSpec lineLayer;
    private LineSpec edgeLayer;
    private Polyline polyline;
    private ArrayList<Segment> segments;
    private ArrayList<GeoPoint> points;
    private MapView2 mapView;
    private boolean arrow;
    /**
     * Parallel arrays: colorTypes[k] applies from point index startIndexes[k]. Only the shorter
     * array's length is used.
     */
    private int colorTypes[];
    private int startIndexes[];
    private String textureKey;
    private String textureName;
    private String label;
    private int mode;
    private Segment anchor;
    /**
     * The fraction of the line on each side of the anchor that sampleSegments keeps; 1 keeps the
     * whole line.
     */
    private float zoomScale;
    /**
     * The sum of the E6 distances between consecutive kept points; buildSegments resets it and
     * rebuilds it.
     */
    private float totalLength;
    private Animator.AnimatorUpdateListener updateListener;

    /**
     * A line point plus its running length from the first kept point and its position among the
     * kept points.
     */
    private static class Segment extends GeoPoint
    {

        float distance;
        int index;

        @Override
        public String toString()
        {
            return (new StringBuilder()).append(super.toString()).append(",").append(distance).toString();
        }

        public Segment()
        {
            distance = 0.0F;
            index = 0;
        }

        public Segment(GeoPoint geopoint)
        {
            super(geopoint);
            distance = 0.0F;
            index = 0;
        }
    }


    /**
     * All layer and style state starts empty. segments is created here, while points stays null
     * until buildSegments gets a non-empty list.
     */
    public PolylineOverlay(MapView2 mapview2)
    {
        lineLayer = null;
        edgeLayer = null;
        polyline = null;
        segments = null;
        points = null;
        mapView = null;
        arrow = false;
        colorTypes = null;
        startIndexes = null;
        textureKey = null;
        textureName = null;
        label = null;
        mode = 0;
        anchor = null;
        zoomScale = 1.0F;
        totalLength = 0.0F;
        // Only width and zoom updates are stored; they reach the layer at the next rebuild.
        updateListener = new Animator.AnimatorUpdateListener() {

            @Override
            public void onOffsetChanged(float f, float f1)
            {
            }

            @Override
            public void onRectChanged(float f, float f1, float f2, float f3)
            {
            }

            @Override
            public void onSizeChanged(int i, int j)
            {
            }

            @Override
            public void onWidthChanged(float f)
            {
                width = f;
            }

            @Override
            public void onZoomChanged(float f)
            {
                zoomScale = f;
            }
        };
        mapView = mapview2;
        segments = new ArrayList<Segment>();
    }

    /**
     * Skips null entries and points that MapUtils cannot convert, and measures the next kept point
     * from the last kept one, so a gap shortens the line rather than splitting it. For example, a
     * point 3000 and 4000 E6 away from the first gets distance 5000 and index 1. points and
     * segments hold the same Segment objects. A null or empty list clears segments and totalLength
     * but leaves points unchanged.
     */
    public void buildSegments(List<LatLng> list)
    {
        totalLength = 0.0F;
        segments.clear();
        if (list != null)
        {
            int i = list.size();
            if (i > 0)
            {
                Segment segment = null;
                points = new ArrayList<GeoPoint>();
                for (int j = 0; j < i; j++)
                {
                    LatLng latlng = list.get(j);
                    Segment segment1;
                    if (latlng == null)
                    {
                        segment1 = segment;
                    } else
                    {
                        GeoPoint geopoint = MapUtils.toGeoPoint(latlng);
                        if (geopoint == null)
                        {
                            segment1 = segment;
                        } else
                        {
                            segment1 = new Segment(geopoint);
                            points.add(segment1);
                            if (segment != null)
                            {
                                // running length along the line up to this point
                                totalLength += distance(segment1, segment);
                                segment1.distance = totalLength;
                                segment1.index = segment.index + 1;
                            }
                            segments.add(segment1);
                        }
                    }
                    segment = segment1;
                }
            }
        }
    }

    /**
     * Sets style and visibility first and rebuilds the points last. The animated width is reset to
     * 1.
     */
    public void applyOptions(PolylineOptions polylineoptions)
    {
        if (polylineoptions != null)
        {
            setLineWidth(polylineoptions.getWidth());
            setColorType(polylineoptions.getColor());
            setZIndex(polylineoptions.getZIndex());
            setVisible(polylineoptions.isVisible());
            setWidth(1.0F);
            setArrow(polylineoptions.isArrow());
            buildSegments(polylineoptions.getPoints());
        }
    }

    public void setArrow(boolean flag)
    {
        arrow = flag;
    }

    /**
     * Passes the raw type to the superclass and also stores the converted ARGB value in color.
     */
    @Override
    public void setColorType(int i)
    {
        super.setColorType(i);
        color = toColor(i);
    }

    /**
     * A line needs at least two points. While the overlay is visible with fewer points, an
     * existing layer is left unchanged. An existing layer is updated in place through setOptions
     * instead of being replaced.
     */
    private void updateLayers()
    {
        if (!visible)
        {
            if (edgeLayer != null)
            {
                mapView.getMap().removeLayer(edgeLayer);
                edgeLayer = null;
            }
            if (lineLayer != null)
            {
                mapView.getMap().removeLayer(lineLayer);
                lineLayer = null;
            }
        } else
        if (points != null && points.size() >= 2)
        {
            if (lineLayer == null)
            {
                lineLayer = new LineSpec(buildLayer(LineType.Polyline), mapView.getMapEngine().getRenderContext());
                lineLayer.setStyle(lineStyle);
                mapView.getMap().addLayer(lineLayer);
            } else
            {
                lineLayer.setOptions(buildLayer(LineType.Polyline));
            }
        }
    }

    private void removeLineLayer()
    {
        if (lineLayer != null)
        {
            mapView.getMap().removeLayer(lineLayer);
            lineLayer = null;
        }
    }

    // maps predefined color types to ARGB values; other values pass through unchanged
    private int toColor(int i)
    {
        switch (i)
        {
        case 0:
            i = -7829368;
            break;
        case 1:
            i = Color.parseColor("");
            break;
        case 2:
            i = -65536;
            break;
        case 3:
            i = -256;
            break;
        case 4:
            i = -16711936;
            break;
        case 6:
            i = Color.parseColor("");
            break;
        default:
            break;
        }
        return i;
    }

    /**
     * buildAttributes supplies the colours in row 0 and their start indexes in row 1. The texture
     * key is generated from the colour list, and a missing textureName is given a default. Each
     * colour slot maps to its own position, except slots whose value is 33, which keep 33. The
     * outline is wider: lineWidth 10 with borderWidth 2 gives 14.
     */
    private LayerParams buildLayer(LineType linetype)
    {
        LayerParams layerparams = new LayerParams();
        int ai2[][] = buildAttributes(linetype);
        int ai1[] = new int[ai2[0].length];
        textureKey = KeyGenerator.generate(ai2[0]);
        if (textureKey != null)
        {
            if (textureName == null)
                textureName = "";
            layerparams.setTexture(textureKey, textureName, ai2[0].length);
        }
        for (int i = 0; i < ai2[0].length; i++)
            if (ai2[0][i] == 33)
                ai1[i] = ai2[0][i];
            else
                ai1[i] = i;

        if (linetype == LineType.EdgeLine)
            layerparams.setArrow(false);
        else
            layerparams.setArrow(arrow);
        layerparams.setPoints(points);
        if (linetype == LineType.Polyline)
            layerparams.setLineWidth(lineWidth);
        else
            layerparams.setLineWidth(lineWidth + 2.0F * borderWidth);
        layerparams.setStartIndexes(ai2[1]);
        layerparams.setColorIndexes(ai1);
        layerparams.setWidth(width);
        layerparams.setLabel(label);
        return layerparams;
    }

    /**
     * Two overlays are equal when their instance ids match, which keeps equals consistent with
     * hashCode.
     */
    @Override
    public boolean equals(Object obj)
    {
        boolean flag = false;
        if (obj != null && (obj instanceof PolylineOverlay))
            flag = TextUtils.equals(getInstanceId(), ((PolylineOverlay)obj).getInstanceId());
        return flag;
    }

    @Override
    public int hashCode()
    {
        return getInstanceId().hashCode();
    }

    /**
     * Animation only advances while the overlay is visible.
     */
    @Override
    public void draw(GL10 gl10)
    {
        if (visible)
            updateFrame(gl10);
    }

    /**
     * Returns true only when a running animator was advanced this frame. For a grow animation, a
     * resample that yields fewer than two points skips the layer update but still requests a
     * render. A finished animator is detached and dropped, so later frames return false until
     * another is set.
     */
    protected boolean updateFrame(GL10 gl10)
    {
        boolean flag = true;
        if (animator != null && animator.isRunning())
            animator.update();
        else
            flag = false;
        if (flag)
        {
            if (animator instanceof GrowAnimator)
            {
                points = sampleSegments(segments);
                if (points.size() >= 2)
                    updateLayers();
            } else
            if (animator instanceof FadeAnimator)
                updateLayers();
            mapView.getMapController().requestRender();
            if (animator.isFinished())
            {
                animator.setUpdateListener((Animator.AnimatorUpdateListener) null);
                animator = null;
            }
        }
        return flag;
    }

    /**
     * Tests a copy of points. Converts the tap to geographic coordinates, then tests each
     * consecutive pair until it reaches a null point. A one-point line or a tap that cannot be
     * converted never hits. The tolerance comes from the current scale level, e.g. 13732 E6 units
     * at level 10.
     */
    @Override
    public boolean hitTest(float f, float f1)
    {
        boolean flag;
        if (points != null && points.size() != 0)
        {
            ArrayList<GeoPoint> arraylist = new ArrayList<GeoPoint>(points);
            int i = mapView.getMapParam().getScaleLevel();
            if (arraylist.size() > 1)
            {
                GeoPoint geopoint = mapView.getProjection().fromScreenLocation(new ScreenPoint(f, f1));
                if (geopoint == null)
                    return false;
                int j = arraylist.size();
                GeoPoint geopoint1 = arraylist.get(0);
                for (int k = 1; k < j; k++)
                {
                    GeoPoint geopoint2 = arraylist.get(k);
                    if (geopoint2 == null)
                        break;
                    if (distanceToSegment(geopoint, geopoint1, geopoint2) < HIT_TOLERANCES_E6[i])
                        return true;
                    geopoint1 = geopoint2;
                }
            }
            flag = false;
        } else
        {
            flag = false;
        }
        return flag;
    }

    /**
     * Plain Euclidean distance on raw latitude and longitude E6 values, not metres; a null
     * argument gives 0.
     */
    public float distance(GeoPoint geopoint, GeoPoint geopoint1)
    {
        float f;
        if (geopoint == null || geopoint1 == null || geopoint == null)
            f = 0.0F;
        else
            f = (float)(Math.hypot(geopoint.getLatitudeE6() - geopoint1.getLatitudeE6(), geopoint.getLongitudeE6() - geopoint1.getLongitudeE6()) + 0.0F);
        return f;
    }

    // keeps the part of the line around the anchor that lies within the current zoom scale
    private ArrayList<GeoPoint> sampleSegments(List<Segment> list)
    {
        ArrayList<GeoPoint> arraylist = new ArrayList<GeoPoint>();
        // Fewer than two segments give an empty list.
        if (list == null || list.size() < 2)
            return arraylist;
        // Keeps the open window (anchor - zoomScale*before, anchor + zoomScale*after); a point
        // exactly on a bound is added by the equality check. An edge that crosses a bound gets an
        // interpolated point: the start cut takes the earlier point's index and the end cut takes
        // the later point's. Example: totalLength 100, anchor at 40 and zoomScale 0.5 give the
        // window (20, 70), so points at 0, 30, 60 and 100 yield distances 20, 30, 60 and 70.
        float f = anchor.distance;
        float f1 = totalLength - anchor.distance;
        float f2 = zoomScale * f;
        float f3 = f1 * zoomScale;
        float f4 = f - f2;
        float f5 = f + f3;
        Segment segment = null;
        for (int i = 0; i < list.size(); i++)
        {
            Segment segment1 = list.get(i);
            if (segment1.distance > f4 && segment1.distance < f5)
            {
                if (segment != null && segment.distance < f4)
                {
                    Segment segment2 = interpolate(segment, segment1, (f4 - segment.distance) / (segment1.distance - segment.distance));
                    segment2.index = segment.index;
                    arraylist.add(segment2);
                }
                arraylist.add(segment1);
            } else
            {
                if (segment1.distance > f5)
                {
                    if (segment != null && segment.distance < f5)
                    {
                        Segment segment3 = interpolate(segment, segment1, (f5 - segment.distance) / (segment1.distance - segment.distance));
                        segment3.index = segment1.index;
                        arraylist.add(segment3);
                    }
                    return arraylist;
                }
                if (Float.compare(segment1.distance, f4) == 0 || Float.compare(segment1.distance, f5) == 0)
                    arraylist.add(segment1);
            }
            segment = segment1;
        }
        return arraylist;
    }

    /**
     * Blends linearly at fraction f from segment to segment1 and rounds each E6 coordinate, so
     * latitude 0 to 3000 at f = 0.25 gives 750. index stays 0 for the caller to set.
     */
    private Segment interpolate(Segment segment, Segment segment1, float f)
    {
        Segment segment2 = new Segment();
        int i = segment1.getLongitudeE6() - segment.getLongitudeE6();
        int j = segment1.getLatitudeE6() - segment.getLatitudeE6();
        int l = segment.getLatitudeE6();
        segment2.setLatitudeE6(Math.round(j * f) + l);
        int k = segment.getLongitudeE6();
        segment2.setLongitudeE6(Math.round(i * f) + k);
        segment2.distance = segment.distance + (segment1.distance - segment.distance) * f;
        return segment2;
    }

    /**
     * Returns {colours, start indexes}. If either array is missing or empty, a single entry holds
     * the overlay colour from index 0. Otherwise pairs are taken up to the shorter array's length.
     */
    private int[][] buildAttributes(LineType linetype)
    {
        int j;
        if (colorTypes == null || startIndexes == null)
            j = 0;
        else
            j = Math.min(colorTypes.length, startIndexes.length);
        int ai[][];
        if (j == 0)
        {
            ai = new int[2][1];
            ai[0][0] = toColor(color);
            ai[1][0] = 0;
        } else
        {
            ai = new int[2][j];
            for (int k = 0; k < j; k++)
            {
                ai[0][k] = toColor(colorTypes[k]);
                ai[1][k] = startIndexes[k];
            }

        }
        return ai;
    }

    @Override
    public boolean isVisible()
    {
        return visible;
    }

    @Override
    public void refresh()
    {
        updateLayers();
    }

    /**
     * Removes the layer, empties and drops both point lists, and drops the map view reference.
     */
    @Override
    public void release()
    {
        removeLineLayer();
        if (segments != null)
        {
            segments.clear();
            segments = null;
        }
        if (points != null)
        {
            points.clear();
            points = null;
        }
        mapView = null;
    }

    /**
     * Keeps the caller's arrays by reference and rebuilds the layer at once.
     */
    public void setStyleArrays(int ai1[], int ai2[])
    {
        colorTypes = ai1;
        startIndexes = ai2;
        updateLayers();
    }

    public void resetLayer()
    {
        if (lineLayer != null)
            lineLayer.clearHighlight();
    }

    /**
     * Replaces any highlight with the range i..j and rebuilds. Does nothing before the layer
     * exists.
     */
    public void setRange(int i, int j)
    {
        if (lineLayer != null)
        {
            lineLayer.clearHighlight();
            lineLayer.highlight(i, j);
            updateLayers();
        }
    }

    @Override
    public boolean isEditable()
    {
        return true;
    }

    public void setPolyline(Polyline polyline)
    {
        this.polyline = polyline;
    }

    public Polyline getPolyline()
    {
        return polyline;
    }

    /**
     * Does not rebuild the layer; the new width reaches it on the next updateLayers.
     */
    public void setWidth(float f)
    {
        width = f;
    }

    public void setLabel(String s)
    {
        label = s;
        updateLayers();
    }

    /**
     * Arguments are latitude then longitude in E6, the same units as the hit tolerances.
     */
    public static double distanceToSegment(GeoPoint geopoint, GeoPoint geopoint1, GeoPoint geopoint2)
    {
        return distanceToSegment(geopoint.getLatitudeE6(), geopoint.getLongitudeE6(), geopoint1.getLatitudeE6(), geopoint1.getLongitudeE6(), geopoint2.getLatitudeE6(), geopoint2.getLongitudeE6());
    }

    // distance from point (d, d1) to the segment (d2, d3)-(d4, d5)
    public static double distanceToSegment(double d, double d1, double d2, double d3, double d4, double d5)
    {
        double d6 = d4 - d2;
        double d7 = d5 - d3;
        double d8 = d - d2;
        double d9 = d1 - d3;
        // This is the squared segment length. At or near zero the segment is treated as a point
        // and the plain distance is returned.
        double d10 = d6 * d6 + d7 * d7;
        double d11;
        if (d10 >= -1.0000000000000001E-08D && d10 <= 1.0000000000000001E-08D)
        {
            d11 = Math.hypot(d8, d9);
        } else
        {
            // The projection parameter along the segment is clamped: below 0 the distance is
            // measured to the start, above 1 to the end, otherwise to the foot of the
            // perpendicular. Example: point (5, 5) and segment (0, 0)-(10, 0) give t = 0.5, foot
            // (5, 0) and distance 5.
            double d12 = (d8 * d6 + d9 * d7) / d10;
            if (!(d12 < 9.9999999999999995E-15D))
            {
                if (d12 > 1.0D - 9.9999999999999995E-15D)
                {
                    d3 = d5;
                    d2 = d4;
                } else
                {
                    d2 = (float)(d12 * d6 + d2);
                    d3 = (float)(d12 * d7 + d3);
                }
            }
            d11 = Math.hypot(d - d2, d1 - d3);
        }
        return d11;
    }
}
