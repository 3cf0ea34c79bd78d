/*
 * Encodes text into a QR bitmap and writes it as a PNG. It then points the system property
 * enterprise.camera.frame at that file, launches CaptureActivity under Robolectric and checks what
 * the screen does with the frame. The property must be set before the activity is built, and it is
 * cleared after every test so no test sees another's frame. Native graphics mode gives real Bitmap
 * pixels, which both encoding and scanning need.
 */
package com.elrevex.enterprisehouse100.lib_zxing.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The scanner reads the QR code the camera stand-in shows and hands its text back as result_string. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureActivityTest {

    /**
     * Runs after every test, whether it passed or failed, so a frame path never carries over into
     * the next test.
     */
    @After
    public void noFrame() {
        System.clearProperty("enterprise.camera.frame");
    }

    @Test
    public void companyCodeWithLogoIsReadBack() throws Exception {
        // The link mixes ASCII with Chinese text in its query, so the read-back checks that
        // non-ASCII characters survive encoding and decoding unchanged.
        String link = "http://join-test.organization.example/?code=ORG001&orgin=示例";
        Bitmap logo = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.BLUE);
        showToCamera(QrEncoder.createQrCode(link, 400, 400, logo));

        Activity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(capture.isFinishing());
        ShadowActivity shadow = shadowOf(capture);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(link, shadow.getResultIntent().getStringExtra("result_string"));
    }

    @Test
    public void keepsLookingWhileTheCameraShowsNoCode() throws Exception {
        Bitmap blank = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        showToCamera(blank);

        Activity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        // Advances the main looper by one second and runs any delayed work queued in that span;
        // the screen must still be open after it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertFalse(capture.isFinishing());
    }

    private static void showToCamera(Bitmap picture) throws Exception {
        File frame = File.createTempFile("frame", ".png");
        frame.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(frame)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Set only after the try-with-resources block has closed the stream, so whatever reads the
        // path finds a complete PNG.
        System.setProperty("enterprise.camera.frame", frame.getPath());
    }
}
