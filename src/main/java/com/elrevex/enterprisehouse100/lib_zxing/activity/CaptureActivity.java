/*
 * Runs a polling loop on the main thread. onResume opens the camera and posts decodeTask.
 * decodeFrame pulls one frame from CameraManager and tries to read a QR code from it; on a miss it
 * reposts itself after FRAME_INTERVAL ms. onPause removes any pending attempt before closing the
 * camera. A found code ends the loop through handleDecode.
 */
package com.elrevex.enterprisehouse100.lib_zxing.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.lib_zxing.camera.CameraManager;
import com.elrevex.enterprisehouse100.lib_zxing.view.ResultPointCallback;
import com.elrevex.enterprisehouse100.lib_zxing.view.ViewfinderView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.EnumMap;
import java.util.Map;

/**
 * 扫一扫：looks for a QR code in the camera's frames under the viewfinder; the text of the first
 * code found goes back to the caller as the extra "result_string" with RESULT_OK. Back leaves
 * without a result.
 */
public class CaptureActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The delay between attempts in ms; 200 allows at most five attempts a second, plus the decode
     * time.
     */
    private static final long FRAME_INTERVAL = 200;

    private ViewfinderView viewfinderView;
    /**
     * Created with the activity, so it posts to the main thread's looper and decoding runs there.
     */
    private final Handler handler = new Handler();
    private final Runnable decodeTask = new Runnable() {
        @Override
        public void run() {
            decodeFrame();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        viewfinderView = (ViewfinderView) findViewById(R.id.capture_viewfinder);
        findViewById(R.id.toolbar_iv_left).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.toolbar_iv_left) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera is opened before the first post, because requestPreviewFrame and
        // getFramingRect return null while it is closed.
        CameraManager.get().openDriver();
        // Redraws the viewfinder now that the framing rectangle can be computed.
        viewfinderView.invalidate();
        handler.post(decodeTask);
    }

    @Override
    protected void onPause() {
        // The pending attempt is removed before closing, so none runs against a closed camera.
        handler.removeCallbacks(decodeTask);
        CameraManager.get().closeDriver();
        super.onPause();
    }

    private void decodeFrame() {
        Bitmap frame = CameraManager.get().requestPreviewFrame();
        // A null frame counts as a miss, and the loop retries after the interval.
        Result result = frame == null ? null : decode(frame);
        if (result != null) {
            handleDecode(result);
        } else {
            handler.postDelayed(decodeTask, FRAME_INTERVAL);
        }
    }

    private Result decode(Bitmap frame) {
        int width = frame.getWidth();
        int height = frame.getHeight();
        // The array holds one ARGB int per pixel, so a 640×480 frame takes 307200 ints.
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        // TRY_HARDER makes the reader search more thoroughly at the cost of time.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        // The reader reports the points it finds to a ResultPointCallback built on the viewfinder.
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, new ResultPointCallback(viewfinderView));
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels))), hints);
        } catch (NotFoundException | ChecksumException | FormatException e) {
            return null;
        }
    }

    /**
     * Only the decoded text is returned; the format and the result points are dropped.
     */
    public void handleDecode(Result result) {
        setResult(RESULT_OK, new Intent().putExtra("result_string", result.getText()));
        finish();
    }
}
