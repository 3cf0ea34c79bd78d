/*
 * Drives LocationRequester on a BaseActivity, with the Tencent location manager answering from the
 * POSITION_PROPERTY system property, written as latitude, longitude and city. Each callback
 * appends to both fixes and errors, so index i of the two lists belongs to the same callback. The
 * tests cover a position that is reported and saved for later cached use, a missing permission
 * that sends the user to UserPermissionActivity, and a timeout that falls back to the saved place.
 */
package com.elrevex.enterprisehouse100.unified.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.bean.Location.Location;
import com.tencent.map.geolocation.TencentLocationManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Locating the user for a booking screen through the Tencent location stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LocationRequesterTest {
    private BaseActivity screen;
    private final List<Location> fixes = new ArrayList<>();
    private final List<Integer> errors = new ArrayList<>();
    private LocationRequester requester;

    @Before
    public void setUp() {
        screen = Robolectric.buildActivity(BaseActivity.class).setup().get();
        requester = new LocationRequester(screen, (loc, error) -> {
            fixes.add(loc);
            errors.add(error);
        });
    }

    @After
    public void tearDown() {
        requester.stopUpdates();
        // The property is process-wide, so it is cleared after each test to keep one test's
        // position from reaching the next.
        System.clearProperty(TencentLocationManager.POSITION_PROPERTY);
    }

    private static void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Test
    public void aFixIsReportedSavedAndThenServedFromTheCache() {
        grant();
        System.setProperty(TencentLocationManager.POSITION_PROPERTY, "39.9,116.4,北京");

        requester.requestLocation(500);
        // The position is delivered through the main looper, so the callback runs only once the
        // looper is idled.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, fixes.size());
        assertEquals(0, (int) errors.get(0));
        assertEquals(39.9, fixes.get(0).Latitude, 1e-9);
        // The reported position is also saved, and Location.getLocation reads the city back from
        // it.
        assertEquals("北京", Location.getLocation(screen).City);

        // With the property cleared, no new position can arrive, so the second report of 116.4
        // must come from the cache; it arrives at once, without idling, and the call returns 0.
        System.clearProperty(TencentLocationManager.POSITION_PROPERTY);
        assertEquals(0, requester.requestLocationWithCache(500, true));
        assertEquals(2, fixes.size());
        assertEquals(116.4, fixes.get(1).Longitude, 1e-9);
    }

    @Test
    public void withoutPermissionThePermissionScreenIsAskedForUnderTheCallersCode() {
        // Without the permission the call returns -1, starts UserPermissionActivity for a result
        // with the coarse-location permission and a non-empty explanation, and no callback fires.
        assertEquals(-1, requester.requestLocation(500));

        Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(UserPermissionActivity.class.getName(), asked.getComponent().getClassName());
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, asked.getStringArrayExtra("permission")[0]);
        assertTrue(asked.getStringExtra("explain").length() > 0);
        assertEquals(0, fixes.size());
    }

    @Test
    public void afterTenFailedFixesTheSavedPlaceIsReportedWithTheError() {
        grant();
        requester.requestLocation(500);
        // Permission is granted but no position is available, so nothing is reported within 10
        // seconds; after 22 seconds in total, the saved place comes back with a nonzero error.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(0, fixes.size());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));

        assertEquals(1, fixes.size());
        assertNotEquals(0, (int) errors.get(0));
    }
}
