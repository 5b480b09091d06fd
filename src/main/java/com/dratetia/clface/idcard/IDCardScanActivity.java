/*
 * Reads the side and orientation extras, shows the matching tip, and checks each preview frame
 * from the default camera using FrameData's brightness and centreContrast. The first frame passing
 * both checks is encoded as JPEG at quality 90 and returned.
 */
package com.dratetia.clface.idcard;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Bundle;
import android.widget.TextView;

import cn.branonex.financial_v2.R;

import com.dratetia.clface.CameraPreviewActivity;
import com.megvii.livenessdetection.impl.FrameData;

/**
 * Scans one side of the ID card (extra "side": 0 portrait side, 1 emblem side; "isvertical" holds
 * the screen upright) from the camera preview. The first frame that shows a lit card (brightness
 * in range, enough contrast in the frame's centre) is returned as JPEG in "idcardImg" with
 * RESULT_OK; a camera that cannot be opened returns RESULT_CANCELED.
 */
public class IDCardScanActivity extends CameraPreviewActivity {

    /**
     * Inclusive bounds: brightness 40 and 220 pass while 39 and 221 are skipped, and a centre
     * contrast of exactly 20 passes.
     */
    private static final int MIN_BRIGHTNESS = 40;
    private static final int MAX_BRIGHTNESS = 220;
    private static final int MIN_CENTRE_CONTRAST = 20;

    private int side;
    private boolean captured;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any side other than 1, including a missing extra, gets the front-side tip.
        side = getIntent().getIntExtra("side", 0);
        boolean vertical = getIntent().getBooleanExtra("isvertical", false);
        setRequestedOrientation(vertical ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        ((TextView) findViewById(R.id.clface_tip)).setText(side == 1 ? R.string.clface_idcard_back_tip : R.string.clface_idcard_front_tip);
    }

    @Override
    protected Camera openCamera() {
        // Camera.open() with no id opens the first back-facing camera and returns null when there
        // is none, which the base class turns into RESULT_CANCELED.
        return Camera.open();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // captured stops frames that still arrive after setResult and before the activity finishes
        // from setting a second result.
        if (captured || data == null) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        FrameData frame = new FrameData(data, size.width, size.height, 0);
        // the frame is lit within range and its centre (where the card is held) is not blank
        if (frame.brightness < MIN_BRIGHTNESS || frame.brightness > MAX_BRIGHTNESS
                || frame.centreContrast < MIN_CENTRE_CONTRAST) {
            return;
        }
        captured = true;
        Intent result = new Intent();
        result.putExtra("idcardImg", frame.toJpeg(90));
        setResult(RESULT_OK, result);
        finish();
    }
}
