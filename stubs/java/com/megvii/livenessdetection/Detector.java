/*
 * Stand-in for the megvii liveness detector (com.megvii.livenessdetection.Detector), a native
 * face-detection engine that no registry serves. This plain version reads only what the preview
 * frames plainly show: a frame counts when its brightness is inside the configured window and its
 * centre is not blank, and the current action counts as done when the centre changes against the
 * action's first counted frame. A worker thread reads the frames and posts this package's
 * runnables (DetectorStartRunnable, DetectorCheckRunnable, and DetectorTooDarkRunnable,
 * DetectorTooBrightRunnable, DetectorNoFaceRunnable or DetectorActionPendingRunnable for a frame
 * that only reports the time left) to the main thread, where the listener is called.
 */
package com.megvii.livenessdetection;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Base64;

import com.megvii.livenessdetection.impl.FrameData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class Detector {

    /** Below this standard deviation the centre of the frame is taken as blank (no face). */
    private static final float MIN_CENTRE_CONTRAST = 8f;
    /** A change of the centre's mean luma by this much counts as the action being made. */
    private static final float ACTION_CHANGE = 12f;

    public enum DetectionType {
        NONE, BLINK, MOUTH, POS_YAW, POS_PITCH, DONE
    }

    public enum DetectionFailedType {
        TIMEOUT
    }

    public interface DetectionListener {
        /** timeout: milliseconds left for the current action. */
        void onFrameDetected(long timeout, FrameData frame);

        /** The current action is done; answers the next one, or DONE. */
        DetectionType onDetectionSuccess(FrameData frame);

        void onDetectionFailed(DetectionFailedType type);
    }

    public interface DetectorStateListener {
        void onStateChanged(DetectionType type);
    }

    final DetectionConfig config;
    volatile long startTime;
    volatile DetectionType currentType = DetectionType.NONE;
    final List<FrameData> frameCache = Collections.synchronizedList(new ArrayList<FrameData>());
    DetectorStateListener stateListener;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<DetectionType> passedActions = Collections.synchronizedList(new ArrayList<DetectionType>());
    private DetectionListener listener;
    private DetectionWorker worker;
    private FrameData bestFrame;
    private byte[] bestJpeg;

    public Detector(DetectionConfig config) {
        this.config = config;
        worker = new DetectionWorker(this);
    }

    public void setDetectionListener(DetectionListener listener) {
        this.listener = listener;
    }

    public void setDetectorStateListener(DetectorStateListener stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * Starts the given action with a fresh timeout.
     */
    public void changeDetectionType(DetectionType type) {
        currentType = type;
        startTime = System.currentTimeMillis();
        frameCache.clear();
        if (worker != null) {
            worker.reset();
        }
        if (stateListener != null) {
            stateListener.onStateChanged(type);
        }
    }

    /**
     * Hands one NV21 preview frame to the worker; frames that arrive while it is busy are dropped,
     * as are frames before an action is set and after detection ended.
     */
    public void doDetection(byte[] data, int width, int height, int angle) {
        DetectionType type = currentType;
        if (worker == null || listener == null || type == DetectionType.NONE || type == DetectionType.DONE) {
            return;
        }
        worker.offer(listener, data, width, height, angle);
    }

    /**
     * Ends detection: the worker stops and takes no more frames.
     */
    void finishDetection() {
        release();
    }

    public void release() {
        if (worker != null) {
            worker.quit();
            worker = null;
        }
    }

    /**
     * The best counted frame as "image_best" (JPEG), empty before any frame counted.
     */
    public synchronized Map<String, byte[]> getImages() {
        HashMap<String, byte[]> images = new HashMap<>();
        if (bestJpeg == null && bestFrame != null) {
            bestJpeg = bestFrame.toJpeg(90);
        }
        if (bestJpeg != null) {
            images.put("image_best", bestJpeg);
        }
        return images;
    }

    /**
     * What the detection saw, for the server to check: the passed actions, the counted frames and
     * the SHA-256 of image_best, as URL-safe Base64 of JSON.
     */
    public String getDelta() {
        byte[] best = getImages().get("image_best");
        JSONObject json = new JSONObject();
        try {
            JSONArray actions = new JSONArray();
            synchronized (passedActions) {
                for (DetectionType type : passedActions) {
                    actions.put(type.name());
                }
            }
            json.put("actions", actions);
            json.put("image_best", best == null ? "" : sha256(best));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return Base64.encodeToString(json.toString().getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    private synchronized void offerBest(FrameData frame) {
        float middle = (config.minBrightness + config.maxBrightness) / 2f;
        if (bestFrame == null || Math.abs(frame.brightness - middle) < Math.abs(bestFrame.brightness - middle)) {
            bestFrame = frame;
            bestJpeg = null;
        }
    }

    private static String sha256(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reads frames on its own thread, one at a time, and posts what it found to the main thread.
     */
    static final class DetectionWorker {
        final Detector detector;
        private final HandlerThread thread = new HandlerThread("liveness-detector");
        private final Handler handler;
        private final AtomicBoolean busy = new AtomicBoolean();
        /** Centre brightness of the current action's first counted frame. */
        private volatile Float reference;
        /** Set once the current action passed (or timed out) until the next action starts. */
        private volatile boolean settled;

        DetectionWorker(Detector detector) {
            this.detector = detector;
            thread.start();
            handler = new Handler(thread.getLooper());
        }

        void reset() {
            reference = null;
            settled = false;
        }

        void quit() {
            thread.quitSafely();
        }

        void offer(final DetectionListener listener, final byte[] data, final int width, final int height, final int angle) {
            if (settled || !busy.compareAndSet(false, true)) {
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        read(listener, new FrameData(data, width, height, angle));
                    } finally {
                        busy.set(false);
                    }
                }
            });
        }

        private void read(final DetectionListener listener, FrameData frame) {
            if (settled) {
                return;
            }
            DetectionConfig config = detector.config;
            if (detector.startTime + config.timeout - System.currentTimeMillis() <= 0) {
                settled = true;
                detector.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDetectionFailed(DetectionFailedType.TIMEOUT);
                    }
                });
                return;
            }
            if (frame.brightness < config.minBrightness) {
                detector.mainHandler.post(new DetectorTooDarkRunnable(this, listener, frame));
                return;
            }
            if (frame.brightness > config.maxBrightness) {
                detector.mainHandler.post(new DetectorTooBrightRunnable(this, listener, frame));
                return;
            }
            if (frame.centreContrast < MIN_CENTRE_CONTRAST) {
                detector.mainHandler.post(new DetectorNoFaceRunnable(this, listener, frame));
                return;
            }
            detector.frameCache.add(frame);
            detector.offerBest(frame);
            if (reference == null) {
                reference = frame.centreBrightness;
                detector.mainHandler.post(new DetectorStartRunnable(this, listener, frame));
            } else if (Math.abs(frame.centreBrightness - reference) >= ACTION_CHANGE) {
                settled = true;
                detector.passedActions.add(detector.currentType);
                detector.mainHandler.post(new DetectorCheckRunnable(this, listener, frame));
            } else {
                detector.mainHandler.post(new DetectorActionPendingRunnable(this, listener, frame));
            }
        }
    }
}
