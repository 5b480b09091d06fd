package com.dratetia.clface.idcard;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;
import android.widget.Toast;

import cn.branonex.financial_v2.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Scans one side of the ID card (extra "side": 0 portrait side, 1 emblem side; "isvertical" holds
 * the screen upright) from the camera preview. The first frame that shows a lit card (brightness
 * in range, enough contrast in the frame's centre) is returned as JPEG in "idcardImg" with
 * RESULT_OK; a camera that cannot be opened returns RESULT_CANCELED.
 */
public class IDCardScanActivity extends AppCompatActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final int MIN_BRIGHTNESS = 40;
    private static final int MAX_BRIGHTNESS = 220;
    private static final int MIN_CENTRE_CONTRAST = 20;

    private int side;
    private Camera camera;
    private SurfaceHolder surface;
    private boolean captured;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        side = getIntent().getIntExtra("side", 0);
        boolean vertical = getIntent().getBooleanExtra("isvertical", false);
        setRequestedOrientation(vertical ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.clface_camera);
        ((TextView) findViewById(R.id.clface_tip)).setText(side == 1 ? R.string.clface_idcard_back_tip : R.string.clface_idcard_front_tip);
        ((SurfaceView) findViewById(R.id.clface_preview)).getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            camera = Camera.open();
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
            camera.stopPreview();
            camera.setPreviewDisplay(surface);
            camera.startPreview();
        } catch (IOException e) {
            Toast.makeText(this, R.string.clface_camera_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (captured || data == null) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        if (!showsCard(data, size.width, size.height)) {
            return;
        }
        captured = true;
        Intent result = new Intent();
        result.putExtra("idcardImg", toJpeg(data, size.width, size.height));
        result.putExtra("side", side);
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * The frame is lit within range and its centre (where the card is held) is not blank.
     */
    static boolean showsCard(byte[] nv21, int width, int height) {
        long sum = 0;
        for (int i = 0; i < width * height; i++) {
            sum += nv21[i] & 0xff;
        }
        double mean = (double) sum / (width * height);
        if (mean < MIN_BRIGHTNESS || mean > MAX_BRIGHTNESS) {
            return false;
        }
        long cSum = 0;
        long cSquares = 0;
        int count = 0;
        for (int y = height / 4; y < height * 3 / 4; y++) {
            for (int x = width / 4; x < width * 3 / 4; x++) {
                int luma = nv21[y * width + x] & 0xff;
                cSum += luma;
                cSquares += luma * luma;
                count++;
            }
        }
        double cMean = (double) cSum / count;
        return Math.sqrt(Math.max(0, (double) cSquares / count - cMean * cMean)) >= MIN_CENTRE_CONTRAST;
    }

    private static byte[] toJpeg(byte[] nv21, int width, int height) {
        int frameSize = width * height;
        int[] argb = new int[frameSize];
        for (int j = 0; j < height; j++) {
            int uvp = frameSize + (j >> 1) * width;
            int u = 0;
            int v = 0;
            for (int i = 0; i < width; i++) {
                int y = Math.max(0, (nv21[j * width + i] & 0xff) - 16);
                if ((i & 1) == 0 && uvp + 1 < nv21.length) {
                    v = (nv21[uvp++] & 0xff) - 128;
                    u = (nv21[uvp++] & 0xff) - 128;
                }
                int y1192 = 1192 * y;
                int r = Math.min(262143, Math.max(0, y1192 + 1634 * v));
                int g = Math.min(262143, Math.max(0, y1192 - 833 * v - 400 * u));
                int b = Math.min(262143, Math.max(0, y1192 + 2066 * u));
                argb[j * width + i] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        bitmap.recycle();
        return out.toByteArray();
    }
}
