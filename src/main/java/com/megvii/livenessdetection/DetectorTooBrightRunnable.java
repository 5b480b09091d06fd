/*
 * Hands a frame to the detection listener with the time left before the detector's timeout. The
 * deadline is computed when run executes, not when the runnable is built.
 */
package com.megvii.livenessdetection;

import com.megvii.livenessdetection.impl.FrameData;

/**
 * Only forwards remaining time and frame to the listener; detection type and frame cache are left
 * untouched.
 */
final class DetectorTooBrightRunnable implements Runnable {
    /**
     * The worker's detector supplies startTime and config.timeout for the deadline.
     */
    private Detector.DetectionWorker worker;
    private Detector.DetectionListener listener;
    private FrameData frame;

    /**
     * Keeps the three references as given. The clock is read in run, so a late run reports less
     * time.
     */
    DetectorTooBrightRunnable(Detector.DetectionWorker worker, Detector.DetectionListener listener, FrameData frame) {
        this.worker = worker;
        this.listener = listener;
        this.frame = frame;
    }

    @Override
    public void run() {
        // time left before the timeout
        long remaining = this.worker.detector.startTime + this.worker.detector.config.timeout - System.currentTimeMillis();
        // E.g. startTime 500, timeout 10000, now 3500 gives 7000 ms left; below zero after the
        // timeout.
        this.listener.onFrameDetected(remaining, this.frame);
    }
}
