/*
 * Offers two string helpers for telling network addresses apart from asset ones and for building
 * asset addresses. Neither checks that the address or the asset exists.
 */
package cn.branonex.financial_v2.util;

/**
 * URLs of images: network ones and the app's own assets.
 */
public class AssetUrlHelper {

    private static final String ASSET_PREFIX = "file:///android_asset/";

    public static boolean isHttpUrl(String url) {
        if (url == null) {
            return false;
        }
        String lower = url.toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    /**
     * The URL of a file under the app's assets, e.g. "zhiyin/new_0.jpg".
     */
    public static String toAssetUrl(String path) {
        return ASSET_PREFIX + path;
    }
}
