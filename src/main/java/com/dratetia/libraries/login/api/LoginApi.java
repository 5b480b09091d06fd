/*
 * A Retrofit interface. Each method posts a form-encoded body to a path relative to ApiClient's
 * base URL and returns a Call that the caller enqueues. Every call except the bind answers with
 * LoginResponse, where code 1 means success, so the screens share one answer handler.
 */
package com.dratetia.libraries.login.api;

import com.dratetia.libraries.login.model.BindPhoneResponse;
import com.dratetia.libraries.login.model.LoginResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The login server: SMS codes, logins (one-tap token, phone and code, platform account) and
 * binding a phone to the account.
 */
public interface LoginApi {

    @FormUrlEncoded
    @POST("login/sms/send")
    Call<LoginResponse> sendSmsCode(@Field("phone") String phone);

    @FormUrlEncoded
    @POST("login/quick")
    Call<LoginResponse> loginWithToken(@Field("token") String token, @Field("passive") int passive);

    @FormUrlEncoded
    @POST("login/phone")
    Call<LoginResponse> loginWithPhone(@Field("phone") String phone, @Field("code") String code,
                                       @Field("come_from") String comeFrom);

    @FormUrlEncoded
    @POST("login/oauth/phone")
    Call<LoginResponse> loginWithOauthPhone(@Field("platform") String platform, @Field("open_id") String openId,
                                            @Field("phone") String phone, @Field("code") String code);

    /** Code 1: the phone may be bound; 14: it is bound to another account. */
    @FormUrlEncoded
    @POST("login/phone/check")
    Call<LoginResponse> checkPhone(@Field("phone") String phone);

    @FormUrlEncoded
    @POST("login/phone/bind")
    Call<BindPhoneResponse> bindPhone(@Field("ac_token") String acToken, @Field("phone") String phone,
                                      @Field("code") String code, @Field("type") int type);
}
