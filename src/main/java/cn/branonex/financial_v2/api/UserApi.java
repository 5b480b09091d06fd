/*
 * Retrofit declaration of a form POST that saves the user's position: latitude and longitude go as
 * decimal text fields alongside province, city, district and street address. The answer is the
 * plain code/msg envelope.
 */
package cn.branonex.financial_v2.api;

import cn.branonex.financial_v2.model.ApiResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface UserApi {

    /**
     * Saves the signed-in user's position and address.
     */
    @FormUrlEncoded
    @POST("user/position/update")
    Call<ApiResponse> updatePosition(@Field("lat") double lat, @Field("lng") double lng,
                                     @Field("province") String province, @Field("city") String city,
                                     @Field("district") String district, @Field("address") String address);
}
