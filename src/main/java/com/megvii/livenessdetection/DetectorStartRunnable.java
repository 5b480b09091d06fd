/*
 * Reports a frame to the listener with the full configured timeout as the remaining time, without
 * subtracting elapsed time as DetectorCheckRunnable does.
 */
package com.megvii.livenessdetection;

import com.megvii.livenessdetection.impl.FrameData;

final class DetectorStartRunnable implements Runnable {
    private Detector.DetectionWorker worker;
    private Detector.DetectionListener listener;
    private FrameData frame;

    DetectorStartRunnable(Detector.DetectionWorker worker, Detector.DetectionListener listener, FrameData frame) {
        this.worker = worker;
        this.listener = listener;
        this.frame = frame;
    }

    @Override
    public void run() {
        long timeout = worker.detector.config.timeout;
        this.listener.onFrameDetected(timeout, this.frame);
    }
}
