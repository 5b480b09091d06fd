/*
 * Data holder for one advert, filled from the ad server's response and read by AdManager, the
 * advert views and the click-macro code. Only openURL can be changed after the advert is filled,
 * through two setters that write the same field.
 */
package com.dratetia.support.clad.model;

import java.util.List;

/**
 * One advert of a slot. A supplier's (third-party network's) advert may come inside it with its
 * own tracking URLs and the tags around the click macros in them.
 */
public class Advert {

    /**
     * The slot the advert is served for.
     */
    private String slotId;
    private String name;
    /**
     * "img" for an image advert.
     */
    private String type;
    /**
     * 0 when the advert may be shown.
     */
    private int status;
    private String imgURL;
    private String openURL;
    /**
     * The package of the advertised app, if it advertises one.
     */
    private String packageName;
    /**
     * Display ping URLs, sent by AdManager.reportDisplay; a null list sends nothing.
     */
    private List<String> showUrls;
    /**
     * Click ping URLs; AdImgWrapperView runs UrlUtils.applyMacros on the advert before reportClick
     * sends these.
     */
    private List<String> clickUrls;
    public List<String> dwsUrls;
    public List<String> dweUrls;
    public List<String> instUrls;
    /**
     * Delimiters around macro names inside the tracking URLs, for the code that fills the click
     * macros.
     */
    private String macroOpenTag;
    private String macroCloseTag;
    /**
     * Nested supplier advert; AdManager pings its show and click URLs alongside this advert's own.
     */
    private Advert supplierAdvert;

    public String getSlotId() {
        return slotId;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public String getImgURL() {
        return imgURL;
    }

    public String getOpenURL() {
        return openURL;
    }

    public void setOpenURL(String openURL) {
        this.openURL = openURL;
    }

    /**
     * Same effect as setOpenURL; both spellings write openURL.
     */
    public void setOpenUrl(String openUrl) {
        this.openURL = openUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public List<String> getShowUrls() {
        return showUrls;
    }

    public List<String> getClickUrls() {
        return clickUrls;
    }

    public String getMacroOpenTag() {
        return macroOpenTag;
    }

    public String getMacroCloseTag() {
        return macroCloseTag;
    }

    public Advert getSupplierAdvert() {
        return supplierAdvert;
    }
}
