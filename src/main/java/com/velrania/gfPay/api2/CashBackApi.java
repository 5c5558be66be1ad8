/*
 * Retrofit service for cash-back data: an account summary, bank details, a withdrawal request,
 * reward records and withdrawal logs. Each method only builds a Call, and nothing is sent until
 * the caller executes or enqueues it.
 */
package com.velrania.gfPay.api2;

import com.velrania.gfPay.bean.AccountInfo;
import com.velrania.gfPay.bean.BankInfo;
import com.velrania.gfPay.bean.CashList;
import com.velrania.gfPay.bean.RewardList;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.QueryMap;

/**
 * Cash Backs Api 相关接口
 */
public interface CashBackApi {

    //Cash Backs Api 相关接口
    @GET("/api/v1.0/retail/app/cash_back/common")
    Call<AccountInfo> getCommonInfo(@QueryMap(encoded = true) Map<String, String> options);

    /**
     * The query map is marked encoded, so its keys and values go into the URL unchanged and must
     * already be percent-encoded.
     */
    @GET("/api/v1.0/retail/app/cash_back/clean_info")
    Call<BankInfo> getCleanInfo(@QueryMap(encoded = true) Map<String, String> options);

    /**
     * This is a PUT that sends the caller's RequestBody as given, and its reply is converted to a
     * String.
     */
    @PUT("/api/v1.0/retail/app/cash_back/draw_deposits")
    Call<String> drawDeposits(@Body RequestBody value);

    //奖励明细
    @GET("/api/v1.0/retail/app/cash_back/records")
    Call<RewardList> getRewardRecords(@QueryMap(encoded = true) Map<String, String> options);

    //领取记录
    @GET("/api/v1.0/retail/app/cash_back/drawlogs")
    Call<CashList> getDrawLogs(@QueryMap(encoded = true) Map<String, String> options);
}
