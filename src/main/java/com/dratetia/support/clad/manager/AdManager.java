package com.dratetia.support.clad.manager;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.dratetia.support.clad.model.AdResponse;
import com.dratetia.support.clad.model.Advert;
import com.dratetia.support.clad.net.AdApi;
import com.dratetia.support.clad.net.AdTracker;
import com.dratetia.support.network.ApiFactory;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import cn.branonex.financial_v2.app.CustomApplication;
import okhttp3.Request;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Loads the adverts of a slot from the ad server, keeps the last one loaded per slot, and sends
 * an advert's display and click pings.
 */
public class AdManager {

    private static AdManager instance;

    private final Map<String, Advert> cache = new ConcurrentHashMap<>();

    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /**
     * The advert last loaded for the slot, or null.
     */
    public Advert getCachedAd(String slotId) {
        return cache.get(slotId);
    }

    /**
     * A call for the slot's adverts; the adverts it brings are also kept for getCachedAd.
     */
    public Call<AdResponse> loadAd(String slotId) {
        return new CachingCall(ApiFactory.create(AdApi.class).getAds(slotId));
    }

    /**
     * The advert when it may be shown now: not stale, and not for an app that is already
     * installed. Otherwise null.
     */
    public static Advert checkAd(Advert ad, Context context) {
        if (ad == null) {
            return null;
        }
        if (ad.getEndTime() > 0 && ad.getEndTime() < System.currentTimeMillis()) {
            return null;
        }
        if (!TextUtils.isEmpty(ad.getPackageName()) && isInstalled(context, ad.getPackageName())) {
            return null;
        }
        return ad;
    }

    /**
     * Pings the display URLs of the advert and of its supplier's advert.
     */
    public void reportDisplay(Advert ad) {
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

    private static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void keep(Response<AdResponse> response) {
        AdResponse body = response.body();
        if (body != null && body.getData() != null) {
            for (Map.Entry<String, Advert> entry : body.getData().entrySet()) {
                if (entry.getValue() != null) {
                    cache.put(entry.getKey(), entry.getValue());
                }
            }
        }
    }

    /**
     * The server call, keeping what it brings before handing it on.
     */
    private class CachingCall implements Call<AdResponse> {

        private final Call<AdResponse> delegate;

        CachingCall(Call<AdResponse> delegate) {
            this.delegate = delegate;
        }

        @Override
        public Response<AdResponse> execute() throws IOException {
            Response<AdResponse> response = delegate.execute();
            keep(response);
            return response;
        }

        @Override
        public void enqueue(final Callback<AdResponse> callback) {
            delegate.enqueue(new Callback<AdResponse>() {
                @Override
                public void onResponse(Call<AdResponse> call, Response<AdResponse> response) {
                    keep(response);
                    callback.onResponse(CachingCall.this, response);
                }

                @Override
                public void onFailure(Call<AdResponse> call, Throwable t) {
                    callback.onFailure(CachingCall.this, t);
                }
            });
        }

        @Override
        public boolean isExecuted() {
            return delegate.isExecuted();
        }

        @Override
        public void cancel() {
            delegate.cancel();
        }

        @Override
        public boolean isCanceled() {
            return delegate.isCanceled();
        }

        @Override
        public Call<AdResponse> clone() {
            return new CachingCall(delegate.clone());
        }

        @Override
        public Request request() {
            return delegate.request();
        }
    }
}
