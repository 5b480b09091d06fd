/*
 * Passes a frame and the remaining milliseconds to the detection listener. The deadline is
 * startTime plus config.timeout of the worker's detector, measured when run executes.
 */
package com.megvii.livenessdetection;

import com.megvii.livenessdetection.impl.FrameData;

/**
 * Only reports the remaining time and frame; unlike the check runnable it never changes the
 * detection type.
 */
final class DetectorTooDarkRunnable implements Runnable {
    /**
     * The remaining time is computed from the detector reached through this worker.
     */
    private Detector.DetectionWorker worker;
    private Detector.DetectionListener listener;
    private FrameData frame;

    /**
     * Nothing is computed here; run reads the clock, so any delay before running shortens the
     * reported time.
     */
    DetectorTooDarkRunnable(Detector.DetectionWorker worker, Detector.DetectionListener listener, FrameData frame) {
        this.worker = worker;
        this.listener = listener;
        this.frame = frame;
    }

    @Override
    public void run() {
        // time left before the timeout
        long remaining = this.worker.detector.startTime + this.worker.detector.config.timeout - System.currentTimeMillis();
        // Negative once the timeout has passed, e.g. startTime 0, timeout 10000, now 12000 gives
        // -2000.
        listener.onFrameDetected(remaining, frame);
    }
}
