/*
 * Stand-in for pl.droidsonroids.gif.GifImageView (android-gif-drawable): a plain ImageView, since the
 * library's native GIF decoder cannot load on the JVM. Only the members the app uses.
 */
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {

    public GifImageView(Context context, AttributeSet attrs) {
        // A GIF in android:src is decoded by ImageView, not loaded as a GifDrawable as the
        // library's view does.
        super(context, attrs);
    }
}
