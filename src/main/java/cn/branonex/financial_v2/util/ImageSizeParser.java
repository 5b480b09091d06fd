/*
 * Reads an image's width and height from its address and writes them back as a query. parse checks
 * the query's w and h first and the file name second, and appendSize adds w, h and m.
 */
package cn.branonex.financial_v2.util;

import android.net.Uri;
import android.text.TextUtils;

import com.dratetia.support.common.util.image.ImageSize;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Image sizes carried in image URLs. The image server names a picture's size in its file name
 * ("banner_750x300.png") or, for resized pictures, in the query ("?w=80&h=80&m=0").
 */
public class ImageSizeParser {

    /**
     * Matches digits, x or X, then digits at the very end of the name, with an optional extension.
     * For example, "banner_750x300.png" gives 750 and 300.
     */
    private static final Pattern NAME_SIZE = Pattern.compile("(\\d+)[xX](\\d+)(?:\\.\\w+)?$");

    /**
     * The size a URL names, or 0 x 0 when it names none.
     */
    public static ImageSize parse(String url) {
        if (TextUtils.isEmpty(url)) {
            return new ImageSize(0, 0);
        }
        Uri uri = Uri.parse(url);
        String w = uri.isHierarchical() ? uri.getQueryParameter("w") : null;
        String h = uri.isHierarchical() ? uri.getQueryParameter("h") : null;
        // Both values must be digit-only and non-empty, because isDigitsOnly also accepts "".
        // "?w=80&h=80" gives 80 x 80, while "?w=80" alone falls through to the file name.
        if (w != null && h != null && TextUtils.isDigitsOnly(w) && TextUtils.isDigitsOnly(h)
                && !w.isEmpty() && !h.isEmpty()) {
            return new ImageSize(Integer.parseInt(w), Integer.parseInt(h));
        }
        String name = uri.getLastPathSegment();
        if (name != null) {
            Matcher m = NAME_SIZE.matcher(name);
            if (m.find()) {
                return new ImageSize(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)));
            }
        }
        return new ImageSize(0, 0);
    }

    /**
     * Asks the image server for the picture resized to size; mode is the server's resize mode
     * (0 scales to fit).
     */
    public static String appendSize(ImageSize size, String url, int mode) {
        if (TextUtils.isEmpty(url) || size == null) {
            return url;
        }
        String query = "w=" + size.width + "&h=" + size.height + "&m=" + mode;
        // Joins with & when a query already exists. For example, "a.png?v=2" with 80 x 80 and mode
        // 0 becomes "a.png?v=2&w=80&h=80&m=0".
        return url + (url.contains("?") ? "&" : "?") + query;
    }
}
