/*
 * Stand-in for the megvii detector's frame (com.megvii.livenessdetection.impl.FrameData), which no
 * registry serves: one NV21 preview frame as the camera gave it, with the plain measures the
 * detector stand-in reads from it (brightness, centre brightness and contrast) and its JPEG form.
 */
package com.megvii.livenessdetection.impl;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;

public class FrameData {

    private final byte[] data;
    private final int width;
    private final int height;
    private final int angle;
    /** Mean luma of the whole frame, 0..255. */
    public final float brightness;
    /** Mean luma of the centre quarter, where the face is held. */
    public final float centreBrightness;
    /** Standard deviation of the centre's luma: near 0 for a blank view. */
    public final float centreContrast;

    public FrameData(byte[] data, int width, int height, int angle) {
        this.data = data;
        this.width = width;
        this.height = height;
        this.angle = angle;
        long sum = 0;
        for (int i = 0; i < width * height; i++) {
            sum += data[i] & 0xff;
        }
        brightness = (float) sum / (width * height);
        long cSum = 0;
        long cSquares = 0;
        int count = 0;
        for (int y = height / 4; y < height * 3 / 4; y++) {
            for (int x = width / 4; x < width * 3 / 4; x++) {
                int luma = data[y * width + x] & 0xff;
                cSum += luma;
                cSquares += luma * luma;
                count++;
            }
        }
        centreBrightness = (float) cSum / count;
        centreContrast = (float) Math.sqrt(Math.max(0, (double) cSquares / count - centreBrightness * centreBrightness));
    }

    /**
     * The frame as an upright JPEG.
     */
    public byte[] toJpeg(int quality) {
        int frameSize = width * height;
        int[] argb = new int[frameSize];
        for (int j = 0; j < height; j++) {
            int uvp = frameSize + (j >> 1) * width;
            int u = 0;
            int v = 0;
            for (int i = 0; i < width; i++) {
                int y = Math.max(0, (data[j * width + i] & 0xff) - 16);
                if ((i & 1) == 0 && uvp + 1 < data.length) {
                    v = (data[uvp++] & 0xff) - 128;
                    u = (data[uvp++] & 0xff) - 128;
                }
                int y1192 = 1192 * y;
                int r = Math.min(262143, Math.max(0, y1192 + 1634 * v));
                int g = Math.min(262143, Math.max(0, y1192 - 833 * v - 400 * u));
                int b = Math.min(262143, Math.max(0, y1192 + 2066 * u));
                argb[j * width + i] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
        if (angle != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(angle);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }
}
