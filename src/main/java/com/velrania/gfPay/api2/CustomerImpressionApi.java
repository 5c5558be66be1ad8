package com.velrania.gfPay.api2;

import com.velrania.gfPay.bean.CustomerInfo;
import com.velrania.gfPay.bean.CustomerList;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

///customers/impression
//顾客资料，api地址
public interface CustomerImpressionApi {

    //查询顾客资料
    @GET("/customers/impression/list")
    Call<CustomerList> listImpressions(@QueryMap(encoded = true) Map<String, String> options);

    //顾客资料详情
    @GET("/customers/impression/{customer_id}")
    Call<CustomerInfo> getImpression(@Path(value = "customer_id") String customer_id);

    //顾客查看后修改状态
    @PUT("/customers/impression/{customer_id}")
    Call<String> updateImpression(@Path(value = "customer_id") String customer_id,@Body RequestBody value);

}
