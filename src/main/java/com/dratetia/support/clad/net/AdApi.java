/*
 * Retrofit interface for the ad server; the relative path resolves against the base URL of the
 * Retrofit instance that ApiFactory builds.
 */
package com.dratetia.support.clad.net;

import com.dratetia.support.clad.model.AdResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The ad server: the adverts of one or more slots (comma-separated ids).
 */
public interface AdApi {

    @GET("clad/ads")
    Call<AdResponse> getAds(@Query("ids") String slotIds);
}
