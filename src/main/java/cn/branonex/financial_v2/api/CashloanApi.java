package cn.branonex.financial_v2.api;

import cn.branonex.financial_v2.model.ApiResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The cash-loan promotion server: collects what the partner's loan SDK reports on exit.
 */
public interface CashloanApi {

    /**
     * data is the SDK's exit data as JSON text.
     */
    @FormUrlEncoded
    @POST("cashloan/collect")
    Call<ApiResponse> collectCashloan(@Field("data") String data);
}
