/*
 * Base for trackers that expose the current face and frame properties. Subclasses set faceInfo and
 * supply the frame size, format and face cropping, while state only records the value passed to
 * setState.
 */
package com.megvii.livenessdetection;

import android.graphics.Rect;
import android.graphics.RectF;

import com.megvii.livenessdetection.bean.FaceInfo;

public abstract class LivenessTracker {
    private State state = State.NONE;
    protected FaceInfo faceInfo;

    public enum State {
        NONE,
        WAITINGNORMAL,
    }

    public void setState(State state) {
        this.state = state;
    }

    public FaceInfo getFaceInfo() {
        return faceInfo;
    }

    @Deprecated
    public RectF getFaceRect() {
        return faceInfo == null ? null : faceInfo.rect;
    }

    /**
     * True exactly when faceInfo is set, which is also when getFaceRect reads faceInfo.rect.
     */
    public boolean hasFace() {
        return faceInfo != null;
    }

    public abstract byte[] cropFace(Rect rect, boolean mirror, int width, int height, boolean rotate, boolean jpeg, int angle);

    public abstract int getFrameWidth();

    public abstract int getFrameHeight();

    public abstract int getFrameFormat();

}
