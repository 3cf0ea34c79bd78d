/*
 * Robolectric tests of this package's map overlay helpers: a bounded first-in-first-out ring
 * buffer, the overseas check that ChinaRegion keeps as static state, the pixel projection of
 * MercatorProjection, and the merging and weighting of heat points by HeatClusterer. GeoPoint
 * takes microdegrees with latitude first, so GeoPoint(39909230, 116397428) is the LatLng(39.90923,
 * 116.397428) used below.
 */
package com.tencent.tencentmap.mapsdk.maps.overlay;

import com.tencent.tencentmap.mapsdk.maps.model.HeatDataNode;
import com.tencent.tencentmap.mapsdk.maps.model.HeatOverlayOptions;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OverlayRulesTest {

    /**
     * 2^28. The tests put longitude 0 at WORLD/2 and 180° at WORLD, so this is the whole world's
     * width in the projection's world pixels.
     */
    private static final double WORLD = 268435456.0;

    @Test
    public void theRingBufferKeepsOneSlotFreeAndWrapsInOrder() {
        // A capacity of 4 holds only three items. One slot stays free, so a full buffer can be
        // told apart from an empty one.
        RingBuffer<Integer> buffer = new RingBuffer<>(4);
        assertTrue(buffer.isEmpty());
        assertTrue(buffer.offer(1) && buffer.offer(2) && buffer.offer(3));
        assertTrue(buffer.isFull());
        assertFalse(buffer.offer(4));

        // Two polls free two slots, and the next offers wrap round the array's end. The drain
        // below shows the order is kept across the wrap.
        assertEquals(Integer.valueOf(1), buffer.poll());
        assertEquals(Integer.valueOf(2), buffer.poll());
        assertTrue(buffer.offer(4) && buffer.offer(5));
        assertFalse(buffer.offer(6));
        List<Integer> drained = new ArrayList<>();
        while (!buffer.isEmpty()) {
            drained.add(buffer.poll());
        }
        assertEquals(Arrays.asList(3, 4, 5), drained);
        // poll on an empty buffer gives null rather than throwing.
        assertNull(buffer.poll());
    }

    @Test
    public void onlyPointsOutsideChinaCountAsOverseasAndOnlyWithoutAChineseLocale() {
        // ChinaRegion keeps this state statically and shares it with every test in the run, so the
        // locale is set first. updateLocation takes longitude before latitude.
        ChinaRegion.setChinaLocale(false);
        // The Beijing and Shanghai positions are inside; Tokyo and London are outside.
        ChinaRegion.updateLocation(116.397428, 39.90923);
        assertFalse(ChinaRegion.isOverseasRegion());
        ChinaRegion.updateLocation(121.473701, 31.230416);
        assertFalse(ChinaRegion.isOverseasRegion());
        ChinaRegion.updateLocation(139.691706, 35.689487);
        assertTrue(ChinaRegion.isOverseasRegion());
        ChinaRegion.updateLocation(-0.127758, 51.507351);
        assertTrue(ChinaRegion.isOverseasRegion());

        // With a Chinese locale no point counts as overseas, not even the London position still
        // held.
        ChinaRegion.setChinaLocale(true);
        assertFalse(ChinaRegion.isOverseasRegion());
    }

    @Test
    public void mercatorPixelsSpanTheWorldAndComeBackFromEveryZoomLevel() {
        MercatorProjection projection = new MercatorProjection(new MapView2(RuntimeEnvironment.getApplication()));

        ScreenPoint origin = projection.latLngToPixel(new GeoPoint(0, 0));
        assertEquals(WORLD / 2, origin.x, 1e-6);
        assertEquals(WORLD / 2, origin.y, 1e-6);
        // A longitude of 180° (180000000 microdegrees) is the right edge, x = WORLD.
        assertEquals(WORLD, projection.latLngToPixel(new GeoPoint(0, 180000000)).x, 1e-6);
        double north = projection.latLngToPixel(new GeoPoint(39909230, 116397428)).y;
        double south = projection.latLngToPixel(new GeoPoint(-39909230, 116397428)).y;
        // y grows northward here. A northern point's y is above the middle, and mirrored latitudes
        // add up to WORLD.
        assertTrue(north > WORLD / 2);
        assertEquals(WORLD, north + south, 1e-6);

        ScreenPoint world = projection.latLngToPixel(new GeoPoint(31230416, 121473701));
        double scale = projection.getCurrentScale();
        // latLngToPixel gives world pixels. Multiplied by getCurrentScale they become pixels at
        // the current zoom, and toWorld divides the scale back out.
        ScreenPoint back = projection.toWorld(new ScreenPoint(world.x * scale, world.y * scale));
        assertEquals(world.x, back.x, 1e-6);
        assertEquals(world.y, back.y, 1e-6);
        // Each zoom level below 20 halves the scale, so zoom 10 gives 2^-10.
        assertEquals(Math.pow(2, 10 - 20), projection.scaleForZoom(10), 0);
    }

    @Test
    public void heatPointsInOneCellAddUpRelativeToTheHeaviestAndOthersStayApart() {
        MapView2 mapView = new MapView2(RuntimeEnvironment.getApplication());
        HeatOverlay2 heatOverlay = new HeatOverlay2(mapView, new HeatOverlayOptions());
        // destroy runs in finally, so the overlay is released even when an assertion fails.
        try {
            HeatClusterer clusterer = new HeatClusterer(heatOverlay);
            LatLng here = new LatLng(39.90923, 116.397428);
            LatLng near = new LatLng(39.91923, 116.407428);
            LatLng outside = new LatLng(31.230416, 121.473701);
            // Both of here's nodes (2 and 1) fall in one cell. near is 0.01° away, about 0.01/360
            // × 2^28 ≈ 7456 world pixels in x, so it stays a separate point. outside lies beyond
            // the box.
            clusterer.loadData(Arrays.asList(new HeatDataNode(here, 2), new HeatDataNode(here, 1),
                    new HeatDataNode(near, 4), new HeatDataNode(outside, 8)));

            MercatorProjection projection = heatOverlay.getProjector();
            ScreenPoint a = projection.latLngToPixel(new GeoPoint(39909230, 116397428));
            ScreenPoint b = projection.latLngToPixel(new GeoPoint(39919230, 116407428));
            // The box runs from 100 px below and left of here to 100 px above and right of near.
            // This works because near has the larger longitude and latitude, and y grows
            // northward.
            ScreenPoint min = new ScreenPoint(a.x - 100, a.y - 100);
            ScreenPoint max = new ScreenPoint(b.x + 100, b.y + 100);
            List<HeatPoint> points = clusterer.clusterPoints(min, max, 1.0);

            List<Double> weights = new ArrayList<>();
            for (HeatPoint point : points) {
                weights.add(point.getWeight());
            }
            Collections.sort(weights);
            // 3/8 is here's 2 + 1 and 4/8 is near. The divisor 8 is the outside node's weight, so
            // the heaviest node is taken over all loaded data, not just the box.
            assertEquals(Arrays.asList(3.0 / 8, 4.0 / 8), weights);
        } finally {
            heatOverlay.destroy();
        }
    }
}
