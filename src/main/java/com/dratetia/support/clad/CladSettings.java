/*
 * Holds process-wide ad settings in one lazily created instance: the host app sets the app id and
 * the current user, and ad code reads them back.
 */
package com.dratetia.support.clad;

/**
 * Settings the host app gives the ad library: its app id and the signed-in user, both sent with
 * the common params of the app's own URLs.
 */
public class CladSettings {

    /**
     * The signed-in user as the ad library sees it.
     */
    public interface User {
        String getToken();

        String getCityCode();
    }

    /**
     * Created on the first getInstance call; the synchronized getter keeps two threads from
     * building separate instances.
     */
    private static CladSettings instance;

    /**
     * Starts as an empty string rather than null, until setAppId replaces it.
     */
    private String appId = "";
    private User user;

    public static synchronized CladSettings getInstance() {
        if (instance == null) {
            instance = new CladSettings();
        }
        return instance;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * Null while nobody is signed in.
     */
    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
