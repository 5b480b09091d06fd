package com.dratetia.clpay.api;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 支付服务接口：所有请求都发到同一个网关，由参数里的 service 区分（见 PayRequests）
 */
public interface PayApi {

    /**
     * @param params PayRequests 构造的参数
     * @return 原始的响应体，由 clpay.data 下的响应类解析
     */
    @FormUrlEncoded
    @POST("clpay/gateway")
    Call<String> request(@FieldMap Map<String, String> params);
}
