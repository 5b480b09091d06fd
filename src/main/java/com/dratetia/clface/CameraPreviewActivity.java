/*
 * Ties the camera's lifetime to resume and pause, and starts the preview only once both the camera
 * and a sized surface exist, whichever comes second. onResume starts the preview if surfaceChanged
 * already ran, and surfaceChanged starts it if the camera is already open. Subclasses supply
 * openCamera and read frames through onPreviewFrame. onPreviewStarted runs after each successful
 * start.
 */
package com.dratetia.clface;

import android.hardware.Camera;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import cn.branonex.financial_v2.R;

/**
 * Base of the screens that read camera preview frames (layout clface_camera): the camera is opened
 * on resume and released on pause, its preview shows on clface_preview, and each frame goes to
 * onPreviewFrame. A camera that cannot be opened returns RESULT_CANCELED.
 */
public abstract class CameraPreviewActivity extends AppCompatActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * Non-null only between a successful onResume and the next onPause.
     */
    private Camera camera;
    private SurfaceHolder surface;

    /**
     * Opens the camera the screen reads.
     */
    protected abstract Camera openCamera();

    /**
     * Called each time the preview starts showing.
     */
    protected void onPreviewStarted() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clface_camera);
        ((SurfaceView) findViewById(R.id.clface_preview)).getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Camera.open throws a RuntimeException when the camera is busy or cannot be connected;
        // that case is handled like a null return.
        try {
            camera = openCamera();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            Toast.makeText(this, R.string.clface_camera_error, Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        camera.setPreviewCallback(this);
        if (surface != null) {
            startPreview();
        }
    }

    @Override
    protected void onPause() {
        if (camera != null) {
            // The frame callback is cleared and the preview stopped before release, so no frame
            // handler runs against a camera being released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The holder is kept only once the surface has a size; surfaceCreated alone never starts
        // the preview.
        surface = holder;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surface = null;
        if (camera != null) {
            camera.stopPreview();
        }
    }

    private void startPreview() {
        try {
            // Stopping first lets a second surfaceChanged, for example after a resize, restart the
            // preview on the new surface.
            camera.stopPreview();
            camera.setPreviewDisplay(surface);
            camera.startPreview();
        } catch (Exception e) {
            Toast.makeText(this, R.string.clface_camera_error, Toast.LENGTH_SHORT).show();
            return;
        }
        onPreviewStarted();
    }
}
