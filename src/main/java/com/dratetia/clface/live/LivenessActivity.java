/*
 * Picks two of four detector actions in random order, opens the front camera, and feeds each
 * preview frame to the megvii Detector. The detector drives the flow through callbacks.
 * onStateChanged shows the tip for the current action, onDetectionSuccess returns the next action
 * or DONE, and onFrameDetected updates the countdown. onDetectionFailed ends the screen, and the
 * DONE state packs result, delta and images into the result intent. The detector is released in
 * onDestroy.
 */
package com.dratetia.clface.live;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.widget.TextView;

import cn.branonex.financial_v2.R;

import com.dratetia.clface.CameraPreviewActivity;
import com.megvii.livenessdetection.DetectionConfig;
import com.megvii.livenessdetection.Detector;
import com.megvii.livenessdetection.impl.FrameData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Liveness check with the front camera: the megvii detector reads the preview frames while the user
 * makes two actions picked at random. When both are done it returns RESULT_OK with "result",
 * "delta" (the detector's record) and "images" (a Map with "image_best", the best face frame as
 * JPEG). A timeout returns RESULT_OK without images; a camera that cannot be opened returns
 * RESULT_CANCELED.
 */
public class LivenessActivity extends CameraPreviewActivity implements Detector.DetectionListener,
        Detector.DetectorStateListener {

    /**
     * Must not exceed the four actions added in onCreate, or the subList call there would throw.
     */
    private static final int ACTION_COUNT = 2;

    private Detector detector;
    private final List<Detector.DetectionType> actions = new ArrayList<>();
    /**
     * Number of actions completed so far, which is also the index of the current one; it stays 0
     * until the first success.
     */
    private int actionIndex;
    private int cameraAngle;
    private TextView tipView;
    private TextView timeoutView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tipView = (TextView) findViewById(R.id.clface_tip);
        timeoutView = (TextView) findViewById(R.id.clface_timeout);
        tipView.setText(R.string.clface_live_ready);

        Collections.addAll(actions, Detector.DetectionType.BLINK, Detector.DetectionType.MOUTH,
                Detector.DetectionType.POS_YAW, Detector.DetectionType.POS_PITCH);
        // Shuffling and then clearing everything after the first ACTION_COUNT entries leaves two
        // distinct actions in random order, for example [MOUTH, BLINK].
        Collections.shuffle(actions);
        actions.subList(ACTION_COUNT, actions.size()).clear();

        detector = new Detector(new DetectionConfig.Builder().build());
        detector.setDetectionListener(this);
        detector.setDetectorStateListener(this);
    }

    /**
     * The front camera; cameraAngle is its orientation.
     */
    @Override
    protected Camera openCamera() {
        // Index 0 is used when no front-facing camera is found, and cameraAngle then keeps its
        // default of 0.
        int front = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                front = i;
                cameraAngle = info.orientation;
                break;
            }
        }
        return Camera.open(front);
    }

    @Override
    protected void onDestroy() {
        detector.release();
        super.onDestroy();
    }

    /**
     * The first time the preview shows, the first action starts.
     */
    @Override
    protected void onPreviewStarted() {
        // The preview may restart on every resume or resize; the index check stops a restart after
        // the first success from setting the detector back to the first action.
        if (actionIndex == 0) {
            detector.changeDetectionType(actions.get(0));
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // cameraAngle was set by openCamera, which runs in onResume before any frame can arrive.
        detector.doDetection(data, size.width, size.height, cameraAngle);
    }

    @Override
    public void onFrameDetected(long timeout, FrameData frame) {
        // The value is divided by 1000 and floored at 0, so 12500 shows 12 and a negative value
        // shows 0.
        timeoutView.setText(getString(R.string.clface_live_timeout, Math.max(0, timeout / 1000)));
    }

    @Override
    public Detector.DetectionType onDetectionSuccess(FrameData frame) {
        // With two actions, the first success moves to actions[1] and the second returns DONE.
        actionIndex++;
        return actionIndex < actions.size() ? actions.get(actionIndex) : Detector.DetectionType.DONE;
    }

    @Override
    public void onDetectionFailed(Detector.DetectionFailedType type) {
        Intent result = new Intent();
        // The failure type's enum name is lower-cased into a small JSON string, so a type named X
        // gives {"result":"x"}; the result code is still RESULT_OK, so callers must read this text
        // to tell failure from success.
        result.putExtra("result", "{\"result\":\"" + type.name().toLowerCase() + "\"}");
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public void onStateChanged(Detector.DetectionType type) {
        switch (type) {
            case BLINK:
                tipView.setText(R.string.clface_live_blink);
                break;
            case MOUTH:
                tipView.setText(R.string.clface_live_mouth);
                break;
            case POS_YAW:
                tipView.setText(R.string.clface_live_yaw);
                break;
            case POS_PITCH:
                tipView.setText(R.string.clface_live_pitch);
                break;
            case DONE:
                Intent result = new Intent();
                result.putExtra("result", "{\"result\":\"success\"}");
                result.putExtra("delta", detector.getDelta());
                // The images map goes in as a Serializable extra, so the caller reads it back with
                // getSerializableExtra.
                result.putExtra("images", (Serializable) detector.getImages());
                setResult(RESULT_OK, result);
                finish();
                break;
            default:
                break;
        }
    }
}
