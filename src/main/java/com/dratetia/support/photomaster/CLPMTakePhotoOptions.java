package com.dratetia.support.photomaster;

/**
 * One photo request, made with its Builder: how many photos, the overlay frames and the tip (HTML)
 * meant for the camera, the source and the size the photos are compressed to. start() runs it on
 * the helper that made the builder.
 */
public class CLPMTakePhotoOptions {

    final CLPMPhotoHelper helper;
    final int maxCount;
    /**
     * Frames to draw over a preview; the system camera draws none, so only the tip is shown.
     */
    final int[] overlays;
    final String tipHtml;
    boolean fromCamera;
    /**
     * Largest size of each photo in KB; 0 keeps the photo at the first compression step.
     */
    int compressSize;

    private CLPMTakePhotoOptions(Builder builder) {
        this.helper = builder.helper;
        this.maxCount = builder.maxCount;
        this.overlays = builder.overlays;
        this.tipHtml = builder.tipHtml;
    }

    /**
     * Takes the photo with the system camera.
     */
    public CLPMTakePhotoOptions fromCamera() {
        fromCamera = true;
        return this;
    }

    public CLPMTakePhotoOptions compressSize(int sizeKb) {
        compressSize = sizeKb;
        return this;
    }

    public void start() {
        helper.start(this);
    }

    public static class Builder {
        private final CLPMPhotoHelper helper;
        private int maxCount = 1;
        private int[] overlays;
        private String tipHtml;

        Builder(CLPMPhotoHelper helper) {
            this.helper = helper;
        }

        public Builder maxCount(int maxCount) {
            this.maxCount = maxCount;
            return this;
        }

        public Builder overlays(int[] overlays) {
            this.overlays = overlays;
            return this;
        }

        public Builder tipHtml(String tipHtml) {
            this.tipHtml = tipHtml;
            return this;
        }

        public CLPMTakePhotoOptions build() {
            return new CLPMTakePhotoOptions(this);
        }
    }
}
