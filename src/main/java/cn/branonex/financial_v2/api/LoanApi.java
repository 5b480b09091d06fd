package cn.branonex.financial_v2.api;

import cn.branonex.financial_v2.model.ApiResponse2;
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
    Call<ApiResponse2<HomeData>> getPlatformList(@Query("source_id") String sourceId);

    /**
     * The drawer's menu rows: a name and a link each.
     */
    @GET("loan/menu/list")
    Call<ApiResponse2<List<NamedLink>>> getBannerList();
}
