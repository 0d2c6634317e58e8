/*
 * Shows the camera preview and decodes its frames as QR codes until one reads, then returns the
 * text to the caller and finishes. The camera is opened in onResume and released in onPause, while
 * the preview surface arrives and leaves through the SurfaceHolder callbacks. Either may come
 * first, so both call startPreview, which acts only once both are present. Each frame reaches
 * onPreviewFrame through the preview callback, and a frame without a readable code is dropped.
 */
package quavonex.com.smartcan.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

import quavonex.com.smartcan.R;

/**
 * Scans a QR code from the camera preview; the text goes back as extra "scan_result".
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    /**
     * Null while paused or when opening failed; onPause sets it back to null after release.
     */
    private Camera camera;
    private SurfaceHolder holder;
    private final QRCodeReader reader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        ((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        // Camera.open returns null when the device has no back-facing camera and throws when it
        // cannot connect, so both cases end here.
        if (camera == null) {
            Toast.makeText(this, R.string.capture_camera_error, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        camera.setPreviewCallback(this);
        startPreview();
    }

    @Override
    protected void onPause() {
        if (camera != null) {
            // Removing the callback first stops frames from arriving for a camera that is about to
            // be released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    private void startPreview() {
        if (camera == null || holder == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
            // Turns only the on-screen preview to portrait; the frames passed to onPreviewFrame
            // keep the sensor's landscape layout.
            camera.setDisplayOrientation(90);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.holder = holder;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        this.holder = null;
    }

    /**
     * Decodes one NV21 frame; QR codes read at any rotation, so the landscape frame is used as is.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // Only the first width × height bytes, the NV21 luminance plane, are read; a 640x480 frame
        // gives 307200 of its 460800 bytes.
        Camera.Size size = cam.getParameters().getPreviewSize();
        try {
            String text = reader.decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
                    data, size.width, size.height, 0, 0, size.width, size.height, false)))).getText();
            // Stops further frames so a later callback cannot set a second result before finish
            // takes effect.
            cam.setPreviewCallback(null);
            setResult(RESULT_OK, new Intent().putExtra("scan_result", text));
            finish();
        } catch (ReaderException e) {
            // no code in this frame; wait for the next one
        } finally {
            // Clears the reader's state after both hit and miss, so each frame is decoded afresh.
            reader.reset();
        }
    }
}
