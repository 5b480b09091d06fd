/*
 * Reports one frame to the detection listener together with the milliseconds left before the
 * detector's timeout. The remaining time is worked out when run() executes, not when the runnable
 * is made, so a run that starts later reports less time.
 */
package com.megvii.livenessdetection;

import com.megvii.livenessdetection.impl.FrameData;

/**
 * Only forwards remaining time and frame to the listener; detection type and frame cache are left
 * untouched.
 */
final class DetectorActionPendingRunnable implements Runnable {
    private Detector.DetectionWorker worker;
    private Detector.DetectionListener listener;
    private FrameData frame;

    DetectorActionPendingRunnable(Detector.DetectionWorker worker, Detector.DetectionListener listener, FrameData frame) {
        this.worker = worker;
        this.listener = listener;
        this.frame = frame;
    }

    @Override
    public void run() {
        // time left before the timeout
        long remaining = this.worker.detector.startTime + this.worker.detector.config.timeout - System.currentTimeMillis();
        // E.g. startTime 0, timeout 10000, now 10000 gives exactly 0; later calls give negative
        // values.
        this.listener.onFrameDetected(remaining, this.frame);
    }
}
