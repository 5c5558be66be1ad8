/*
 * Retrofit service that reads the settlement log and the transaction log for one clearing detail
 * id.
 */
package com.velrania.gfPay.api2;

import com.velrania.gfPay.bean.SettlementList;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * getTransactionLog sends timezone as a normal encoded query parameter and returns the reply as a
 * String.
 */
public interface SettlementApi {

    //查询账单
    @GET("/api/v1.0/retail/app/settlement_log")
    Call<SettlementList> getSettlementLog(@QueryMap(encoded = true) Map<String, String> options);

    ///api/v1.0/retail/app/transaction_log/:clearing_detail_id
    @GET("/api/v1.0/retail/app/transaction_log/{clearing_detail_id}")
    Call<String> getTransactionLog(@Path(value = "clearing_detail_id") String clearing_detail_id,
                                   @Query("timezone") String timezone);
}
