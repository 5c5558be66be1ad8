/*
 * Opens the back camera while the activity is resumed and camera permission is held, and runs
 * ZXing on each preview frame. On the first decoded text it posts a MessageEvent whose code
 * depends on the launch type, then finishes. The preview needs both a camera and a surface:
 * openCamera and surfaceCreated each start it only when the other is already there, so either may
 * come first. onPause stops and releases the camera, and onResume opens it again.
 */
package com.velrania.gfPay;

import android.Manifest;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.velrania.gfPay.event.MessageEvent;
import com.velrania.gfPay.image.PermissionUtils;
import com.velrania.gfPay.image.StringUtils2;

import java.io.IOException;

import de.greenrobot.event.EventBus;

/**
 * Scans a code from the camera preview and hands the text on by "action_type": 0 receipt pay code
 * (event 1001), 1 QR login (1002), 2 coupon (1012), 3 scan refund (1013).
 */
public class QRCodeActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * Indexed by actionType, so action_type is expected to be 0 to 3.
     */
    private static final int[] EVENT_CODES = {1001, 1002, 1012, 1013};

    private int actionType;
    private Camera camera;
    private SurfaceHolder surfaceHolder;
    /**
     * One reader is reused for every frame; the reset after each decode attempt clears its state.
     */
    private final MultiFormatReader reader = new MultiFormatReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);
        actionType = getIntent().getIntExtra("action_type", 0);
        ((SurfaceView) findViewById(R.id.surfaceView)).getHolder().addCallback(this);
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The permission dialog pauses and then resumes the activity, so once permission is
        // granted this runs again and opens the camera; isFinishing skips it after a denial has
        // called finish.
        if (!isFinishing() && PermissionUtils.checkAndRequestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1)) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            // Cleared before stopping and releasing so no frame is delivered to a released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtils.handleRequestResult(this, requestCode, permissions, grantResults, new PermissionUtils.PermissionCallback() {
            @Override
            public void onPermissionGranted(int requestCode) {
            }

            @Override
            public void onPermissionDenied(int requestCode) {
                finish();
            }
        });
    }

    private void openCamera() {
        if (camera != null) return;
        // Camera.open returns null when the device has no back-facing camera, in which case the
        // scanner closes.
        camera = Camera.open();
        if (camera == null) {
            finish();
            return;
        }
        // Turns only the on-screen preview to portrait; the frames passed to onPreviewFrame keep
        // the sensor's orientation.
        camera.setDisplayOrientation(90);
        camera.setPreviewCallback(this);
        if (surfaceHolder != null) {
            startPreview();
        }
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(surfaceHolder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        camera.startPreview();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
    }

    /**
     * A preview frame in the camera's NV21 format at its preview size. Frames without a code are
     * skipped.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 begins with the luminance plane of width×height bytes, which this source reads over
        // the whole frame, unflipped; at 1280×720 that is the first 921,600 bytes.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false);
        try {
            onDecoded(reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
        } catch (ReaderException e) {
            // no code in this frame
        } finally {
            reader.reset();
        }
    }

    /**
     * Posts the scanned text for the page that opened the scanner and closes it. Only the first
     * result counts.
     */
    public void onDecoded(String text) {
        // Frames can keep arriving until onPause releases the camera, so once finish has been
        // called, later results are dropped.
        if (isFinishing()) return;
        StringUtils2.log("------>scan:" + text);
        MessageEvent event = new MessageEvent(EVENT_CODES[actionType]);
        event.message = text;
        EventBus.getDefault().post(event);
        finish();
    }
}
