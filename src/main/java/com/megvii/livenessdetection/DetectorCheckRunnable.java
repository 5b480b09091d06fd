/*
 * Runs one detection step for a checked frame: it reports the time remaining, asks the listener
 * for the next detection type, and either switches the detector to that type or ends detection.
 */
package com.megvii.livenessdetection;

import com.megvii.livenessdetection.impl.FrameData;

final class DetectorCheckRunnable implements Runnable {
    private Detector.DetectionWorker worker;
    private Detector.DetectionListener listener;
    private FrameData frame;

    DetectorCheckRunnable(Detector.DetectionWorker worker, Detector.DetectionListener listener, FrameData frame) {
        this.worker = worker;
        this.listener = listener;
        this.frame = frame;
    }

    @Override
    public void run() {
        // time left before the timeout
        long remaining = this.worker.detector.startTime + this.worker.detector.config.timeout - System.currentTimeMillis();

        listener.onFrameDetected(remaining, frame);
        Detector.DetectionType nextType = this.listener.onDetectionSuccess(this.frame);
        // A null or DONE answer both end detection. The frame cache is always cleared, but
        // finishDetection runs only when a state listener is set.
        if (nextType != null && nextType != Detector.DetectionType.DONE) {
            this.worker.detector.changeDetectionType(nextType);
        } else {
            this.worker.detector.currentType = Detector.DetectionType.DONE;
            this.worker.detector.frameCache.clear();
            if (this.worker.detector.stateListener != null) {
                this.worker.detector.stateListener.onStateChanged(this.worker.detector.currentType);
                this.worker.detector.finishDetection();
            }
        }
    }
}
