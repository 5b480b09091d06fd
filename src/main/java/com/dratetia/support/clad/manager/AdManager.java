/*
 * Central entry point for adverts: loadAd builds a Retrofit call for a slot, checkAd filters an
 * advert before it is shown, reportDisplay records the shown advert per slot and sends display
 * pings, and reportClick sends click pings. getCachedAd returns something only after reportDisplay
 * has run for that slot. All pings go through AdTracker with the application from
 * CustomApplication, and the cache lasts as long as the singleton.
 */
package com.dratetia.support.clad.manager;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.dratetia.support.clad.model.AdResponse;
import com.dratetia.support.clad.model.Advert;
import com.dratetia.support.clad.net.AdApi;
import com.dratetia.support.clad.net.AdTracker;
import com.dratetia.support.network.ApiFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import cn.branonex.financial_v2.app.CustomApplication;
import retrofit2.Call;

/**
 * Loads the adverts of a slot from the ad server, keeps the last one displayed per slot, and
 * sends an advert's display and click pings.
 */
public class AdManager {

    private static AdManager instance;

    /**
     * ConcurrentHashMap because displays and cache reads may come from different threads; it
     * rejects null keys, so an advert passed to reportDisplay must carry a slot id or put throws
     * NullPointerException.
     */
    private final Map<String, Advert> cache = new ConcurrentHashMap<>();

    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /**
     * The advert last displayed in the slot, or null.
     */
    public Advert getCachedAd(String slotId) {
        return cache.get(slotId);
    }

    /**
     * A call for the slot's adverts.
     */
    public Call<AdResponse> loadAd(String slotId) {
        // The call is returned unexecuted; the caller chooses enqueue or execute and looks up the
        // slot's advert in AdResponse.getData() by slot id.
        return ApiFactory.create(AdApi.class).getAds(slotId);
    }

    /**
     * The advert when it may be shown now: not for an app that is already installed. Otherwise
     * null.
     */
    public static Advert checkAd(Advert ad, Context context) {
        if (ad == null) {
            return null;
        }
        // An empty package name means the advert is not for an app, so it is kept; with
        // packageName "com.example.app" that the package manager finds, this returns null.
        if (!TextUtils.isEmpty(ad.getPackageName()) && isInstalled(context, ad.getPackageName())) {
            return null;
        }
        return ad;
    }

    /**
     * Pings the display URLs of the advert and of its supplier's advert, and keeps the advert for
     * getCachedAd.
     */
    public void reportDisplay(Advert ad) {
        // Cached before the pings, which are only queued on AdTracker's pool, so this returns
        // without waiting on the network.
        cache.put(ad.getSlotId(), ad);
        Context context = CustomApplication.getInstance();
        AdTracker.ping(context, ad.getShowUrls());
        if (ad.getSupplierAdvert() != null) {
            AdTracker.ping(context, ad.getSupplierAdvert().getShowUrls());
        }
    }

    /**
     * Pings the click URLs of the advert and of its supplier's advert.
     */
    public void reportClick(Advert ad) {
        Context context = CustomApplication.getInstance();
        AdTracker.ping(context, ad.getClickUrls());
        if (ad.getSupplierAdvert() != null) {
            AdTracker.ping(context, ad.getSupplierAdvert().getClickUrls());
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package it cannot see, which becomes
     * false; on recent Android, package visibility rules can hide an installed app the same way.
     */
    private static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
