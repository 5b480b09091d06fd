/*
 * Retrofit declaration of the request that lists one app box's service entries; box_id goes in the
 * query, and the entries come back as data in the code/msg/data envelope.
 */
package cn.branonex.financial_v2.api;

import cn.branonex.financial_v2.model.ApiDataResponse;
import cn.branonex.financial_v2.model.CarServiceModel;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The app box server: the service entries of one box (the loan tab shows box "7").
 */
public interface AppBoxApi {

    @GET("appbox/list")
    Call<ApiDataResponse<List<CarServiceModel>>> getAppBoxList(@Query("box_id") String boxId);
}
