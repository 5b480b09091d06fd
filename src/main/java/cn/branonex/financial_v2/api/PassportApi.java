/*
 * Retrofit declaration of the logout request, a POST with no body fields.
 */
package cn.branonex.financial_v2.api;

import cn.branonex.financial_v2.model.ApiResponse;

import retrofit2.Call;
import retrofit2.http.POST;

/**
 * The passport server: ends the signed-in session (code 1 on success).
 */
public interface PassportApi {

    @POST("passport/logout")
    Call<ApiResponse> logout();
}
