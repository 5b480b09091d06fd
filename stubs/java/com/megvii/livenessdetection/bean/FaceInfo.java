/*
 * Stand-in for the megvii detector's face description (com.megvii.livenessdetection.bean.FaceInfo),
 * which no registry serves: where the face is in the frame.
 */
package com.megvii.livenessdetection.bean;

import android.graphics.RectF;

public class FaceInfo {

    public RectF rect;
}
