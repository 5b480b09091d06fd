/*
 * Retrofit declarations for the loan tab: the platform list of one source, passed as source_id in
 * the query, and the drawer's menu rows, both wrapped in the code/msg/data envelope.
 */
package cn.branonex.financial_v2.api;

import cn.branonex.financial_v2.model.ApiDataResponse;
import cn.branonex.financial_v2.model.NamedLink;
import cn.branonex.financial_v2.model.home.HomeData;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The loan tab's server: the platform list (header, sections, mall, tip) of one source.
 */
public interface LoanApi {

    @GET("loan/platform/list")
    Call<ApiDataResponse<HomeData>> getPlatformList(@Query("source_id") String sourceId);

    /**
     * The drawer's menu rows: a name and a link each.
     */
    @GET("loan/menu/list")
    Call<ApiDataResponse<List<NamedLink>>> getMenuList();
}
