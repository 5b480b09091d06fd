package cn.branonex.financial_v2.api;

import cn.branonex.financial_v2.model.ApiResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The push server's view of this install, named by its push token.
 */
public interface PushUserApi {

    /**
     * Binds the token to the city it is in (type: the location service that found it).
     */
    @FormUrlEncoded
    @POST("push/user/location")
    Call<ApiResponse> updateLocation(@Field("token") String token, @Field("type") String type,
                                     @Field("city_code") String cityCode);

    /**
     * Stops pushes to the token (on logout).
     */
    @FormUrlEncoded
    @POST("push/user/unbind")
    Call<ApiResponse> unbindDevice(@Field("token") String token);
}
