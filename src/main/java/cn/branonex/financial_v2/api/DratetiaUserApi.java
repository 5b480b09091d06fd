/*
 * Retrofit declaration of one GET request that looks up the signed-in user, passing the access
 * token as the ac_token query parameter.
 */
package cn.branonex.financial_v2.api;

import cn.branonex.financial_v2.model.dratetia.UserInfoResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The user server: the signed-in user's info by access token.
 */
public interface DratetiaUserApi {

    @GET("user/info")
    Call<UserInfoResponse> getLoginInfoByToken(@Query("ac_token") String accessToken);
}
