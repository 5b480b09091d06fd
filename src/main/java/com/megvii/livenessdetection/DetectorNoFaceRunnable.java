/*
 * Reports a detected frame to the detection listener, together with the milliseconds left before
 * the detector's timeout. The time is read from the worker's detector only when run executes.
 */
package com.megvii.livenessdetection;

import com.megvii.livenessdetection.impl.FrameData;

/**
 * Only forwards remaining time and frame to the listener; detection type and frame cache are left
 * untouched.
 */
final class DetectorNoFaceRunnable implements Runnable {
    /**
     * Gives access to the detector whose startTime and config.timeout set the deadline.
     */
    private Detector.DetectionWorker worker;
    private Detector.DetectionListener listener;
    private FrameData frame;

    /**
     * Only stores references. Any wait between building this runnable and running it counts
     * against the time reported.
     */
    DetectorNoFaceRunnable(Detector.DetectionWorker worker, Detector.DetectionListener listener, FrameData frame) {
        this.worker = worker;
        this.listener = listener;
        this.frame = frame;
    }

    @Override
    public void run() {
        // time left before the timeout
        long remaining = this.worker.detector.startTime + this.worker.detector.config.timeout - System.currentTimeMillis();
        // E.g. startTime 2000, timeout 10000, now 9000 gives 3000 ms left; below zero after the
        // timeout.
        this.listener.onFrameDetected(remaining, this.frame);
    }
}
