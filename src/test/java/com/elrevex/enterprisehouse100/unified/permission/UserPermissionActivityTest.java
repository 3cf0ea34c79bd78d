/*
 * Checks the two outcomes of UserPermissionActivity for the extras LocationRequester sends, a
 * permission array and an explanation text. A permission that is already granted finishes the
 * screen at once with RESULT_OK. A refused request shows the explanation as a toast and ends with
 * RESULT_CANCELED.
 */
package com.elrevex.enterprisehouse100.unified.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UserPermissionActivityTest {
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION};

    private static Intent request() {
        // as LocationRequester asks for the location permission
        return new Intent(RuntimeEnvironment.getApplication(), UserPermissionActivity.class)
                .putExtra("permission", LOCATION).putExtra("explain", "请打开定位功能");
    }

    @Test
    public void grantedLocationAnswersOk() {
        // Granting before the activity is built makes it finish during setup, without asking the
        // system.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        assertTrue(UserPermissionActivity.hasPermission(RuntimeEnvironment.getApplication(), LOCATION[0]));

        Activity activity = Robolectric.buildActivity(UserPermissionActivity.class, request()).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
    }

    @Test
    public void refusedLocationShowsTheExplanationAndCancels() {
        assertFalse(UserPermissionActivity.hasPermission(RuntimeEnvironment.getApplication(), LOCATION[0]));
        UserPermissionActivity activity = Robolectric.buildActivity(UserPermissionActivity.class, request()).setup().get();
        // The permission is not granted yet, so the activity asks the system for the permission
        // named in the extra.
        assertEquals(LOCATION[0], Shadows.shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // Request code 1 and a denied grant result are passed in as the system's answer to that
        // request.
        activity.onRequestPermissionsResult(1, LOCATION, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("请打开定位功能", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(activity).getResultCode());
    }
}
