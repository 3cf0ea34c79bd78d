/*
 * Robolectric tests for the overlay package, so Android classes such as Bitmap, Color and
 * FrameLayout work on the JVM. Each test builds the parts it needs, except that ChinaRegion keeps
 * static state. The tests cover the ring buffer's capacity and order, the overseas check, Mercator
 * world pixels and their inverse, heat clustering and weighting, and the colours a circle draws,
 * captured by a proxy GL10. They also cover polyline hit testing and z-index, camera moves and
 * bounds fitting, UI switch routing, a hostless scale animation, and icon vertex and texture
 * buffers. Camera changes are settled by idling the main looper.
 */
package com.tencent.tencentmap.mapsdk.maps.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.FrameLayout;

import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.CircleOptions;
import com.tencent.tencentmap.mapsdk.maps.model.HeatDataNode;
import com.tencent.tencentmap.mapsdk.maps.model.HeatOverlayOptions;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.LatLngBounds;
import com.tencent.tencentmap.mapsdk.maps.model.PolylineOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OverlayRulesTest {

    /**
     * This is 2 to the power 28, the side of the whole Mercator world in pixels as the projection
     * assertions below measure it.
     */
    private static final double WORLD = 268435456.0;

    @Test
    public void theRingBufferKeepsOneSlotFreeAndWrapsInOrder() {
        // A capacity of 4 holds at most 3 items, because one slot stays free to tell full from
        // empty.
        RingBuffer<Integer> buffer = new RingBuffer<>(4);
        assertTrue(buffer.isEmpty());
        assertTrue(buffer.offer(1) && buffer.offer(2) && buffer.offer(3));
        assertTrue(buffer.isFull());
        assertFalse(buffer.offer(4));

        assertEquals(Integer.valueOf(1), buffer.poll());
        assertEquals(Integer.valueOf(2), buffer.poll());
        // The two polls free slots, so these offers wrap round into them and the next offer fails
        // again.
        assertTrue(buffer.offer(4) && buffer.offer(5));
        assertFalse(buffer.offer(6));
        List<Integer> drained = new ArrayList<>();
        while (!buffer.isEmpty()) {
            drained.add(buffer.poll());
        }
        // FIFO order survives the wrap: 3 was left over, then 4 and 5 were added.
        assertEquals(Arrays.asList(3, 4, 5), drained);
        // An empty buffer polls null rather than throwing.
        assertNull(buffer.poll());
    }

    @Test
    public void onlyPointsOutsideChinaCountAsOverseasAndOnlyWithoutAChineseLocale() {
        // The locale flag is set first because ChinaRegion's state is static and later checks read
        // it. updateLocation takes longitude first, then latitude.
        ChinaRegion.setChinaLocale(false);
        ChinaRegion.updateLocation(116.397428, 39.90923);
        assertFalse(ChinaRegion.isOverseasRegion());
        ChinaRegion.updateLocation(121.473701, 31.230416);
        assertFalse(ChinaRegion.isOverseasRegion());
        ChinaRegion.updateLocation(139.691706, 35.689487);
        assertTrue(ChinaRegion.isOverseasRegion());
        ChinaRegion.updateLocation(-0.127758, 51.507351);
        assertTrue(ChinaRegion.isOverseasRegion());

        // With a Chinese locale the answer is false even though the last point set lies outside
        // China.
        ChinaRegion.setChinaLocale(true);
        assertFalse(ChinaRegion.isOverseasRegion());
    }

    @Test
    public void mercatorPixelsSpanTheWorldAndComeBackFromEveryZoomLevel() {
        // GeoPoint takes latitude and longitude in millionths of a degree.
        MercatorProjection projection = new MercatorProjection(new MapView2(RuntimeEnvironment.getApplication()));

        ScreenPoint origin = projection.latLngToPixel(new GeoPoint(0, 0));
        assertEquals(WORLD / 2, origin.x, 1e-6);
        assertEquals(WORLD / 2, origin.y, 1e-6);
        // Longitude 180 degrees lands on the right edge, x = 268435456.
        assertEquals(WORLD, projection.latLngToPixel(new GeoPoint(0, 180000000)).x, 1e-6);
        double north = projection.latLngToPixel(new GeoPoint(39909230, 116397428)).y;
        double south = projection.latLngToPixel(new GeoPoint(-39909230, 116397428)).y;
        assertTrue(north > WORLD / 2);
        // Y grows northward here, and mirrored latitudes sum to the full height: the y values for
        // +39.90923 and -39.90923 add to 268435456.
        assertEquals(WORLD, north + south, 1e-6);

        ScreenPoint world = projection.latLngToPixel(new GeoPoint(31230416, 121473701));
        double scale = projection.getCurrentScale();
        // Screen pixels are world pixels times the current scale. toWorld undoes that, so the
        // round trip returns the world point to within 1e-6.
        ScreenPoint back = projection.toWorld(new ScreenPoint(world.x * scale, world.y * scale));
        assertEquals(world.x, back.x, 1e-6);
        assertEquals(world.y, back.y, 1e-6);
        // The scale per zoom level is 2^(zoom - 20), so zoom 10 gives 1/1024.
        assertEquals(Math.pow(2, 10 - 20), projection.scaleForZoom(10), 0);
    }

    @Test
    public void heatPointsInOneCellAddUpRelativeToTheHeaviestAndOthersStayApart() {
        MapView2 mapView = new MapView2(RuntimeEnvironment.getApplication());
        HeatOverlay2 heatOverlay = new HeatOverlay2(mapView, new HeatOverlayOptions());
        try {
            HeatClusterer clusterer = new HeatClusterer(heatOverlay);
            LatLng here = new LatLng(39.90923, 116.397428);
            LatLng near = new LatLng(39.91923, 116.407428);
            LatLng outside = new LatLng(31.230416, 121.473701);
            // The point here gets two nodes (weights 2 and 1), near gets weight 4, and outside,
            // far to the south, gets weight 8.
            clusterer.loadData(Arrays.asList(new HeatDataNode(here, 2), new HeatDataNode(here, 1),
                    new HeatDataNode(near, 4), new HeatDataNode(outside, 8)));

            MercatorProjection projection = heatOverlay.getProjector();
            ScreenPoint a = projection.latLngToPixel(new GeoPoint(39909230, 116397428));
            ScreenPoint b = projection.latLngToPixel(new GeoPoint(39919230, 116407428));
            ScreenPoint min = new ScreenPoint(a.x - 100, a.y - 100);
            // The box pads the two northern points by 100 world pixels, so the outside point falls
            // beyond it.
            ScreenPoint max = new ScreenPoint(b.x + 100, b.y + 100);
            // At scale 1.0, here and near lie in separate cells, while the two nodes at here merge
            // into a weight of 3.
            List<HeatPoint> points = clusterer.clusterPoints(min, max, 1.0);

            List<Double> weights = new ArrayList<>();
            for (HeatPoint point : points) {
                weights.add(point.getWeight());
            }
            Collections.sort(weights);
            // Weights are divided by the heaviest cell among all loaded data, including the node
            // outside the box: 3/8 and 4/8.
            assertEquals(Arrays.asList(3.0 / 8, 4.0 / 8), weights);

            // reloaded with less, a point is weighed against the new data's heaviest cell (zoom level 18)
            clusterer.loadData(Collections.singletonList(new HeatDataNode(here, 2)));
            // 262144 is 2^18. The single node is its own heaviest cell, so its weight is 2/2 =
            // 1.0.
            List<HeatPoint> reloaded = clusterer.clusterPoints(min, max, 1 / 262144.0);
            assertEquals(1, reloaded.size());
            assertEquals(1.0, reloaded.get(0).getWeight(), 1e-9);
        } finally {
            // Runs in finally so the heat overlay is torn down even when an assertion fails.
            heatOverlay.destroy();
        }
    }

    /** Records the colours a drawing sets. */
    private static GL10 recordingColours(List<float[]> colours) {
        // A dynamic proxy stands in for every GL10 method. Only glColor4f calls are recorded, as
        // RGBA arrays in call order, and all other calls are ignored.
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class}, (proxy, method, args) -> {
            if (method.getName().equals("glColor4f")) {
                colours.add(new float[]{(Float) args[0], (Float) args[1], (Float) args[2], (Float) args[3]});
            }
            return null;
        });
    }

    @Test
    public void aCircleIsDrawnInTheColoursItWasLastGiven() {
        MapView2 mapView = new MapView2(RuntimeEnvironment.getApplication());
        CircleOverlay circle = new CircleOverlay(mapView);
        // A blue fill and black stroke are given first, then replaced by id through the delegate
        // below.
        circle.setOptions(new CircleOptions().center(new LatLng(39.90923, 116.397428)).radius(500).fillColor(Color.BLUE).strokeColor(Color.BLACK));
        mapView.addOverlay(circle);
        CircleDelegate circles = new CircleDelegate(mapView);
        circles.setFillColor(circle.getInstanceId(), Color.RED);
        circles.setStrokeColor(circle.getInstanceId(), Color.GREEN);

        List<float[]> colours = new ArrayList<>();
        circle.draw(recordingColours(colours));
        // The first recorded colour is the fill, now red, and the second is the stroke, now green,
        // each as RGBA floats from 0 to 1.
        assertTrue(Arrays.equals(new float[]{1, 0, 0, 1}, colours.get(0)));
        assertTrue(Arrays.equals(new float[]{0, 1, 0, 1}, colours.get(1)));
    }

    @Test
    public void aTapNearAPolylineHitsItAndOneFarOffMisses() {
        MapView2 mapView = new MapView2(RuntimeEnvironment.getApplication());
        PolylineOverlay overlay = new PolylineOverlay(mapView);
        // The line runs from 39.90,116.39 to 39.92,116.41, so the tap at 39.91,116.40 falls on its
        // midpoint.
        overlay.applyOptions(new PolylineOptions().addAll(Arrays.asList(new LatLng(39.90, 116.39), new LatLng(39.92, 116.41))));
        mapView.addOverlay(overlay);
        ScreenPoint middle = mapView.getProjection().toScreenLocation(new GeoPoint(39910000, 116400000));
        assertTrue(overlay.hitTest((float) middle.x, (float) middle.y));
        // The point 39.98,116.30 lies well off the line, so a tap there misses.
        ScreenPoint far = mapView.getProjection().toScreenLocation(new GeoPoint(39980000, 116300000));
        assertFalse(overlay.hitTest((float) far.x, (float) far.y));

        float width = overlay.lineWidth;
        // A separate PolylineOverlay2 on the same view changes the z-index by instance id. The
        // line width must stay as it was.
        new PolylineOverlay2(mapView).setPolylineZIndex(overlay.getInstanceId(), 7);
        assertEquals(7, overlay.getZIndex(), 0);
        assertEquals(width, overlay.lineWidth, 0);

        // The test passes as long as setting a tag through a detached wrapper does not throw.
        PolylineWrapper detached = new PolylineWrapper(new PolylineOverlay2(mapView));
        detached.detach();
        detached.setTag(overlay.getInstanceId(), "route");
    }

    @Test
    public void theCameraMovesToTheZoomRotationAndSkewAsked() {
        Context context = RuntimeEnvironment.getApplication();
        CameraController camera = new CameraController(new FrameLayout(context), context);
        // The arguments are the centre, zoom 15, rotation 30 and skew 20.
        camera.moveToCenter(new LatLng(31.230416, 121.473701), 15, 30, 20, false);
        // Idling the main looper for three seconds lets any posted camera steps finish before the
        // position is read.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        CameraPosition position = camera.getCameraPosition();
        assertEquals(15, position.zoom, 0.01);
        assertEquals(30, position.rotate, 0.01);
        assertEquals(20, position.skew, 0.01);

        camera.animateToCenter(new LatLng(31.230416, 121.473701), 12, 40, 10, true);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        position = camera.getCameraPosition();
        assertEquals(12, position.zoom, 0.01);
        assertEquals(40, position.rotate, 0.01);
        assertEquals(10, position.skew, 0.01);
        assertEquals(MapParam.MAX_LEVEL, camera.getMaxZoom(), 0);
        camera.setTrafficEnabled(true);
        assertTrue(camera.isTrafficEnabled());
    }

    /** With no fix point set, bounds are fitted above the middle of the view's height, as with the fix point set there. */
    @Test
    public void boundsFitAboveTheMiddleOfTheViewWhenNoFixPointIsSet() {
        Context context = RuntimeEnvironment.getApplication();
        CameraController camera = new CameraController(new FrameLayout(context), context);
        // Lays the view out at 400 by 800 so the fit has a size to work with.
        camera.getView().layout(0, 0, 400, 800);
        LatLngBounds bounds = LatLngBounds.builder().include(new LatLng(31.20, 121.44)).include(new LatLng(31.26, 121.50)).build();
        float unset = camera.calculateBoundsZoom(bounds, 0, 0, true);
        camera.setSkew(0.5f, 0.5f);
        // The zoom computed after setSkew(0.5f, 0.5f) must equal the one computed before it, to
        // within 0.001.
        assertEquals(camera.calculateBoundsZoom(bounds, 0, 0, true), unset, 0.001);
    }

    /** Each switch of the map's UI settings turns, and reads back, its own control. */
    @Test
    public void eachUiSettingTurnsItsOwnControl() {
        Set<String> on = new HashSet<>();
        // The fake engine records each control's on/off state in the shared set, so a test sees
        // exactly which control a wrapper call reached.
        UiSettingsWrapper settings = new UiSettingsWrapper(new UiSettingsEngine() {
            private void turn(String control, boolean enabled) {
                if (enabled) on.add(control); else on.remove(control);
            }
            boolean isCompassEnabled() { return on.contains("compass"); }
            boolean isRotateGesturesEnabled() { return on.contains("rotate"); }
            boolean isScaleControlsEnabled() { return on.contains("scale"); }
            boolean isScrollGesturesEnabled() { return on.contains("scroll"); }
            boolean isTiltGesturesEnabled() { return on.contains("tilt"); }
            boolean isZoomControlsEnabled() { return on.contains("zoomControls"); }
            boolean isLogoEnabled() { return on.contains("logo"); }
            boolean isZoomGesturesEnabled() { return on.contains("zoom"); }
            void resetSettings() { on.clear(); }
            void setCompassEnabled(boolean enabled) { turn("compass", enabled); }
            void setRotateGesturesEnabled(boolean enabled) { turn("rotate", enabled); }
            void setScaleControlsEnabled(boolean enabled) { turn("scale", enabled); }
            void setScrollGesturesEnabled(boolean enabled) { turn("scroll", enabled); }
            void setLogoEnabled(boolean enabled) { turn("logo", enabled); }
            void setTiltGesturesEnabled(boolean enabled) { turn("tilt", enabled); }
            void setZoomControlsEnabled(boolean enabled) { turn("zoomControls", enabled); }
            // The position setters record nothing.
            void setCompassPosition(int position) { }
            void setLogoPosition(int position) { }
            void setMyLocationButtonEnabled(boolean enabled) { turn("myLocation", enabled); }
            void setZoomGesturesEnabled(boolean enabled) { turn("zoom", enabled); }
        });
        settings.setCompassEnabled(true);
        // The compass is only checked through the set. The gesture checks below also read each
        // switch back through the wrapper.
        assertEquals(Collections.singleton("compass"), on);
        on.clear();
        settings.setZoomGesturesEnabled(true);
        assertOnlyOn("zoom", on, settings);
        settings.setScrollGesturesEnabled(true);
        assertOnlyOn("scroll", on, settings);
        settings.setRotateGesturesEnabled(true);
        assertOnlyOn("rotate", on, settings);
        settings.setTiltGesturesEnabled(true);
        assertOnlyOn("tilt", on, settings);
    }

    private static void assertOnlyOn(String gesture, Set<String> on, UiSettingsWrapper settings) {
        assertEquals(Collections.singleton(gesture), on);
        // Exactly one of the four gesture getters must read true, the one named, which shows each
        // getter maps to its own control.
        assertEquals(Arrays.asList(gesture.equals("zoom"), gesture.equals("scroll"), gesture.equals("rotate"), gesture.equals("tilt")),
                Arrays.asList(settings.isZoomGesturesEnabled(), settings.isScrollGesturesEnabled(),
                        settings.isRotateGesturesEnabled(), settings.isTiltGesturesEnabled()));
        // Cleared so the next switch starts from an empty set.
        on.clear();
    }

    @Test
    public void aScaleAnimationWithNoHostYetLeavesTheScale() {
        AnimateAction action = new AnimateAction(10000);
        action.setScaleLevel(12);
        // Performed with no host, the action keeps its starting scale of 1.
        action.onPerform();
        assertEquals(1, action.getScale(), 0);
    }

    private static float[] floats(FloatBuffer buffer) {
        // Copies the whole capacity through duplicate(), so the position of the buffer under test
        // is not moved.
        float[] values = new float[buffer.capacity()];
        buffer.duplicate().get(values);
        return values;
    }

    @Test
    public void iconTexturesSpanTheirBitmapAtTheirOffset() {
        Bitmap icon = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        GLTexture texture = new GLTexture(null, icon, 0.5f, 1.0f, 5);
        // Anchor (0.5, 1.0) on a 30 by 20 bitmap gives x from -15 to 15 and y from 0 to 20: half
        // the width on each side and the full height on one side.
        assertTrue(Arrays.equals(new float[]{-15, 0, 0, 15, 0, 0, 15, 20, 0, -15, 20, 0}, floats(texture.vertexBuffer)));
        // The bitmap's 30 and 20 pixels are taken over 32, so u reaches 30/32 and v reaches 20/32.
        // V runs from 20/32 at the first corner to 0.
        assertTrue(Arrays.equals(new float[]{0, 20 / 32f, 30 / 32f, 20 / 32f, 30 / 32f, 0, 0, 0}, floats(texture.texCoordBuffer)));
        texture.setOffset(0.5f, 0.5f);
        texture.setOffset(0.5f, 1.0f);
        // Moving the offset away and back must restore a top of 20.
        assertEquals(20, texture.getTop(), 0);

        ArrowSprite arrow = new ArrowSprite(null, icon, 1, 5);
        arrow.loadTexture(null, icon);
        // The arrow centres its bitmap, spanning ±15 by ±10.
        assertTrue(Arrays.equals(new float[]{-15, -10, 0, 15, -10, 0, 15, 10, 0, -15, 10, 0}, floats(arrow.vertexBuffer)));
        // Eight floats hold the four corners as (u, v) pairs.
        assertEquals(8, arrow.texCoordBuffer.capacity());
    }
}
