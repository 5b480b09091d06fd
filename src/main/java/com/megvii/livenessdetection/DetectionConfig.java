/*
 * Holds an immutable set of liveness detection thresholds taken from Builder defaults and
 * serializes them to a JSON string. Builder.build creates each instance through the
 * package-private constructor, which delegates to the private one that copies every Builder field.
 */
package com.megvii.livenessdetection;

import org.json.JSONException;
import org.json.JSONObject;

public final class DetectionConfig {
    public final float integrity;
    public final float eyeOpenThreshold;
    public final float mouthOpenThreshold;
    public final int maxBrightness;
    public final int minBrightness;
    public final float yawAngle;
    public final float minFaceSize;
    public final float motionBlur;
    public final float gaussianBlur;
    public final float pitchAngle;
    public final long timeout;

    /**
     * The byte argument is ignored; this constructor only forwards to the private one.
     */
    DetectionConfig(Builder builder, byte b) {
        this(builder);
    }

    private DetectionConfig(Builder builder) {
        this.gaussianBlur = builder.gaussianBlur;
        this.motionBlur = builder.motionBlur;
        this.pitchAngle = builder.pitchAngle;
        this.yawAngle = builder.yawAngle;
        this.minBrightness = builder.minBrightness;
        this.maxBrightness = builder.maxBrightness;
        this.minFaceSize = builder.minFaceSize;
        // Builder.timeout is an int and is widened here to the long field, so the default becomes
        // 10000L.
        this.timeout = builder.timeout;
        this.eyeOpenThreshold = builder.eyeOpenThreshold;
        this.mouthOpenThreshold = builder.mouthOpenThreshold;
        this.integrity = builder.integrity;
    }

    public final String toJson() {
        JSONObject jsonObject = new JSONObject();
        // Float fields go through put(String, double), so they are written as their double
        // widening; 0.17f appears with trailing digits rather than as 0.17. A NaN or infinite
        // value makes put throw JSONException, and toJson then returns null instead of a partial
        // string.
        try {
            jsonObject.put("gaussianBlur", this.gaussianBlur);
            jsonObject.put("motionBlur", this.motionBlur);
            jsonObject.put("pitchAngle", this.pitchAngle);
            jsonObject.put("yawAngle", this.yawAngle);
            jsonObject.put("minBrightness", this.minBrightness);
            jsonObject.put("maxBrightness", this.maxBrightness);
            jsonObject.put("minFaceSize", this.minFaceSize);
            jsonObject.put("timeout", this.timeout);
            jsonObject.put("eyeOpenThreshold", this.eyeOpenThreshold);
            jsonObject.put("mouthOpenThreshold", this.mouthOpenThreshold);
            jsonObject.put("integrity", this.integrity);
            return jsonObject.toString();
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Starts from the defaults below, for example brightness bounds 80 to 170, angles of 0.17 and
     * a timeout of 10000; build copies them as they are into a new config.
     */
    public static final class Builder {
        private int minBrightness = 80;
        private int maxBrightness = 170;
        private float yawAngle = 0.17f;
        private float pitchAngle = 0.17f;
        private float motionBlur = 0.1f;
        private float gaussianBlur = 0.08f;
        private float minFaceSize = 150.0f;
        private int timeout = 10000;
        private float eyeOpenThreshold = 0.3f;
        private float mouthOpenThreshold = 0.4f;
        private float integrity = 0.9f;

        public final DetectionConfig build() {
            return new DetectionConfig(this, (byte) 0);
        }
    }
}
