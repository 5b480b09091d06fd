/*
 * Rewrites advert-related URLs. appendCommonParams leaves the URL unchanged unless it has a host,
 * that host is not whitelisted, and isOwnHost accepts it. It then lifts out the fragment, appends
 * the query built by buildCommonQuery, and puts the fragment back. replaceClickIds and applyMacros
 * edit the advert's URL lists and open URLs in place and return the same Advert. applyMacros acts
 * only when hasMacroTags finds both tags set, and builds its strings through replaceTokens.
 * canHandleIntent asks the PackageManager whether any activity can handle a given intent.
 */
package com.dratetia.support.clad.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import com.dratetia.support.clad.CladSettings;
import com.dratetia.support.clad.net.CommonParams;
import com.dratetia.support.clad.model.Advert;
import com.dratetia.support.clad.view.TouchEventInfo;

public class UrlUtils {

    // 追加公共参数的域名白名单
    private static final String[] WHITELIST_HOSTS = {""};

    /**
     * 公共参数自动追加到URL(要求是自有的host才追加、非追加的白名单)
     *
     * @param context
     * @param url
     * @return
     */
    public static String appendCommonParams(Context context, String url) {
        // A null or empty URL, or a null context, is returned untouched.
        if (TextUtils.isEmpty(url) || context == null)
            return url;

        // Uri.parse does not validate its input, so a string with no scheme, such as "abc", gives
        // a null host and is returned as is.
        Uri uri = Uri.parse(url);
        String host = uri.getHost();

        // 对非法的URL不做处理
        if (TextUtils.isEmpty(host)) {
            return url;
        }

        // 通过域名白名单机制，过滤不需要追加公共参数的url
        for (String whiteHost : WHITELIST_HOSTS) {
            // Only the host is lowercased, so a whitelist entry matches only if it is written in
            // lowercase.
            if (whiteHost.equals(host.toLowerCase())) {
                return url;
            }
        }

        // 自有域名才追加公共参数
        if (isOwnHost(uri)) {
            // 掐掉fragment部分，以免后面在最后添加的时候，公共参数在fragment里面了
            String fragment = uri.getEncodedFragment();
            if (!TextUtils.isEmpty(fragment)) {
                url = url.replace("#" + fragment, "");
            }

            StringBuilder urlBuilder = new StringBuilder();
            urlBuilder.append(url);

            // Any "?" left after the fragment is removed selects "&"; otherwise "?" starts the
            // query.
            if (url.contains("?")) {
                urlBuilder.append("&");
            } else {
                urlBuilder.append("?");
            }
            urlBuilder.append(buildCommonQuery(context));

            // 重新把fragment放回
            if (!TextUtils.isEmpty(fragment)) {
                urlBuilder.append("#").append(fragment);
            }
            url = urlBuilder.toString();
        }

        return url;
    }

    /**
     * 判断给定的uri是否是自有域名
     *
     * @param uri
     * @return
     */
    public static boolean isOwnHost(Uri uri) {
        if (uri == null) {
            return false;
        }

        String host = uri.getHost();
        if (TextUtils.isEmpty(host)) {
            return false;
        }

        return host.toLowerCase().endsWith(".site-one.example")
                || host.toLowerCase().endsWith(".site-two.example")
                || host.toLowerCase().endsWith(".site-three.example")
                || host.equalsIgnoreCase("site-one.example")
                || host.equalsIgnoreCase("site-two.example")
                || host.equalsIgnoreCase("site-three.example");
    }

    public static boolean isOwnUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            return isOwnHost(Uri.parse(url));
        }

        return false;
    }

    /**
     * 构建公共参数
     *
     * @param context
     * @return
     */
    private static String buildCommonQuery(Context context) {
        // The parameters are copied into a new map, so the four puts below replace same-named
        // entries from CommonParams without changing that map.
        Map<String, String> commonParams = new HashMap<>();
        commonParams.putAll(CommonParams.getParams(context));

        CladSettings settings = CladSettings.getInstance();
        commonParams.put("app", settings.getAppId()); // 应用ID
        // When there is no user, token is "" and _cityCode is "021".
        commonParams.put("token", settings.getUser() != null ? settings.getUser().getToken() : ""); // 用户Token
        commonParams.put("_cityCode", settings.getUser() != null ? settings.getUser().getCityCode() : "021"); // 城市代码
        commonParams.put("os", "Android"); // 客户端平台

        // HashMap order decides the order of the parameters, so it is not fixed between runs.
        return buildQuery(commonParams, "UTF-8");
    }

    private static String buildQuery(Map<String, String> params, String paramsEncoding) {
        StringBuilder query = new StringBuilder();

        Set<String> paramsSet = params.keySet();
        String key;
        String keyEncoded;
        String value;
        String valueEncoded;
        // The loop's update clause appends the pair after the body has run, and the body adds "&"
        // before every pair except the first. For example, {a:"1", b:"x y"} gives "a=1&b=x+y" or
        // "b=x+y&a=1".
        for (Iterator<String> iter = paramsSet.iterator(); iter.hasNext(); query.append(keyEncoded + "=" + valueEncoded)) {
            key = iter.next();
            keyEncoded = urlEncode(key, paramsEncoding);
            value = params.get(key);
            // A null value gives "key=".
            valueEncoded = value != null ? urlEncode(value, paramsEncoding) : "";
            if (query.length() > 0) {
                query.append("&");
            }
        }
        return query.toString();
    }

    private static String urlEncode(String value, String paramsEncoding) {
        try {
            return URLEncoder.encode(value, paramsEncoding == null ? "UTF-8" : paramsEncoding);
        } catch (UnsupportedEncodingException e) {
            // The checked exception is turned into an unchecked one. Every JVM supports UTF-8, so
            // the default encoding never reaches this branch.
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * 判断Intent是否可处理
     *
     * @param context
     * @param intent
     * @return
     */
    public static boolean canHandleIntent(Context context, Intent intent) {
        PackageManager pm = context.getPackageManager();
        // True when at least one activity matches the intent under MATCH_DEFAULT_ONLY.
        return pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }

    /**
     * 对ad中的个曝光点/点击点URL中注入本次点击的ClickId
     *
     * @param ad
     * @param clickId
     * @return
     */
    public static Advert replaceClickIds(Advert ad, String clickId) {
        // Only the supplier advert's lists are edited, element by element. A list that is null is
        // skipped.
        Advert supplierAd = ad.getSupplierAdvert();

        if (supplierAd.dwsUrls != null) {
            for (int i = 0; i < supplierAd.dwsUrls.size(); i++) {
                // Every occurrence is replaced, so "...&cid=__CLICK_ID__" with clickId "abc"
                // becomes "...&cid=abc".
                String url = supplierAd.dwsUrls.get(i).replace("__CLICK_ID__", clickId);
                supplierAd.dwsUrls.set(i, url);
            }
        }

        if (supplierAd.dweUrls != null) {
            for (int i = 0; i < supplierAd.dweUrls.size(); i++) {
                String url = supplierAd.dweUrls.get(i).replace("__CLICK_ID__", clickId);
                supplierAd.dweUrls.set(i, url);
            }
        }

        if (supplierAd.instUrls != null) {
            for (int i = 0; i < supplierAd.instUrls.size(); i++) {
                String url = supplierAd.instUrls.get(i).replace("__CLICK_ID__", clickId);
                supplierAd.instUrls.set(i, url);
            }
        }

        return ad;
    }

    /**
     * 将用户的点击信息来替换URL中的标记
     * 注意点击地址可能分为两份，一份在advert中，一份在supplierAd中，需要全部处理
     * 另外，有些字段可能为空，需要做非空检查->
     *
     * @param ad
     * @param info
     * @return
     */
    public static Advert applyMacros(Advert ad, TouchEventInfo info) {
        // The advert is returned unchanged unless the supplier advert exists and both macro tags
        // are non-empty.
        if (hasMacroTags(ad)) {
            final String OPEN_TAG = ad.getSupplierAdvert().getMacroOpenTag();
            final String CLOSE_TAG = ad.getSupplierAdvert().getMacroCloseTag();

            Map<String, String> macros = new HashMap<>();

            // With the tags "{" and "}" and btnDownX 120, "x={BTN_DOWN_X}" becomes "x=120".
            macros.put("BTN_DOWN_X", String.valueOf(info.btnDownX));
            macros.put("BTN_DOWN_Y", String.valueOf(info.btnDownY));
            macros.put("BTN_UP_X", String.valueOf(info.btnUpX));
            macros.put("BTN_UP_Y", String.valueOf(info.btnUpY));

            macros.put("POS_WIDTH", String.valueOf(info.posWidth));
            macros.put("POS_HEIGHT", String.valueOf(info.posHeight));

            // 扩展坐标：相对值与百分比
            macros.put("BTN_DOWN_X_REL", String.valueOf(info.btnDownXRel));
            macros.put("BTN_DOWN_Y_REL", String.valueOf(info.btnDownYRel));
            macros.put("BTN_UP_X_REL", String.valueOf(info.btnUpXRel));
            macros.put("BTN_UP_Y_REL", String.valueOf(info.btnUpYRel));

            macros.put("BTN_DOWN_X_PCT", String.valueOf(info.btnDownXPct));
            macros.put("BTN_DOWN_Y_PCT", String.valueOf(info.btnDownYPct));
            macros.put("BTN_UP_X_PCT", String.valueOf(info.btnUpXPct));
            macros.put("BTN_UP_Y_PCT", String.valueOf(info.btnUpYPct));

            if (!TextUtils.isEmpty(ad.getSupplierAdvert().getOpenURL())) {
                ad.getSupplierAdvert().setOpenUrl(replaceTokens(ad.getSupplierAdvert().getOpenURL(), OPEN_TAG, CLOSE_TAG, macros));
            }

            if (!TextUtils.isEmpty(ad.getOpenURL())) {
                String url = replaceTokens(ad.getOpenURL(), OPEN_TAG, CLOSE_TAG, macros);
                ad.setOpenURL(url);
                ad.setOpenUrl(url);
            }

            // The click URLs are rewritten in their own list, one index at a time.
            if (ad.getSupplierAdvert().getClickUrls() != null) {
                for (int i = 0; i < ad.getSupplierAdvert().getClickUrls().size(); i++) {
                    String url = replaceTokens(ad.getSupplierAdvert().getClickUrls().get(i), OPEN_TAG, CLOSE_TAG, macros);
                    ad.getSupplierAdvert().getClickUrls().set(i, url);
                }
            }
        }

        return ad;
    }

    /**
     * 将给定字符串中所有标记替换成实际值
     *
     * @param src
     * @param openTag
     * @param closeTag
     * @param tokens
     * @return
     */
    private static String replaceTokens(String src, String openTag, String closeTag, Map<String, String> tokens) {
        String ret = src;
        // All 14 macros are tried in turn. Tokens that are absent leave the string unchanged, and
        // the values are inserted without URL encoding.
        for (Map.Entry<String, String> entry : tokens.entrySet()) {
            ret = ret.replace(openTag + entry.getKey() + closeTag, entry.getValue());
        }
        return ret;
    }

    /**
     * 广告数据中是否包含需要替换的标签
     *
     * @param ad
     * @return
     */
    private static boolean hasMacroTags(Advert ad) {
        // The null check comes first so that the tag getters are never called on a missing
        // supplier advert.
        return ad.getSupplierAdvert() != null
                && !TextUtils.isEmpty(ad.getSupplierAdvert().getMacroOpenTag())
                && !TextUtils.isEmpty(ad.getSupplierAdvert().getMacroCloseTag());
    }

}
