/*
 * Stand-in for pl.droidsonroids.gif.GifDrawable (android-gif-drawable), whose native GIF decoder
 * cannot load on the JVM: it shows the file's first frame as decoded by BitmapFactory and does not
 * animate. Only the members the app calls.
 */
package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.IOException;

public class GifDrawable extends Drawable {

    private final Bitmap frame;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public GifDrawable(File file) throws IOException {
        // Any format BitmapFactory reads is accepted here, PNG or JPEG too; the library's
        // constructor takes GIF data only and throws an IOException for other files.
        frame = BitmapFactory.decodeFile(file.getPath());
        if (frame == null) {
            throw new IOException("cannot decode " + file);
        }
    }

    /**
     * How often the animation repeats; 0 repeats for ever. The still frame has nothing to repeat.
     */
    public void setLoopCount(int loopCount) {
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawBitmap(frame, null, getBounds(), paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return frame.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return frame.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
