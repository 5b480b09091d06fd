/*
 * Built from a helper's Builder, which carries only the helper and the tip; source and size are
 * then set on the options, as in build().fromCamera().compressSize(kb).start(). start() hands the
 * options to that helper, which reports an UnsupportedOperationException error unless fromCamera()
 * was called.
 */
package com.dratetia.support.photomaster;

/**
 * One photo request, made with its Builder: the tip (HTML) shown for the camera, the source and the
 * size the photos are compressed to. start() runs it on the helper that made the builder.
 */
public class CLPMTakePhotoOptions {

    final CLPMPhotoHelper helper;
    final String tipHtml;
    /**
     * False until fromCamera() is called; the helper checks it first in start().
     */
    boolean fromCamera;
    /**
     * Largest size of each photo in KB; 0 keeps the photo at the first compression step.
     */
    int compressSize;

    private CLPMTakePhotoOptions(Builder builder) {
        this.helper = builder.helper;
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
        // Runs on the helper that created the builder, so the outcome comes back to that helper's
        // host.
        helper.start(this);
    }

    public static class Builder {
        private final CLPMPhotoHelper helper;
        private String tipHtml;

        Builder(CLPMPhotoHelper helper) {
            this.helper = helper;
        }

        /**
         * The system camera takes one photo per request, so there is no count to keep.
         */
        public Builder maxCount(int maxCount) {
            return this;
        }

        /**
         * The system camera draws no frames over its preview, so only the tip is shown.
         */
        public Builder overlays(int[] overlays) {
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
