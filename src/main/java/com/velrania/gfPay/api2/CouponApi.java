/*
 * Retrofit service for coupons: listing them, reading one, marking one used, converting coupons
 * and reading the conversion history. Every path starts with a slash, so Retrofit resolves it from
 * the root of the base URL's host and drops any path the base URL carries.
 */
package com.velrania.gfPay.api2;

import com.velrania.gfPay.bean.AlphaCouponHistoryList;
import com.velrania.gfPay.bean.AlphaCouponInfo;
import com.velrania.gfPay.bean.CouponInfo;
import com.velrania.gfPay.bean.CouponList;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

/**
 * Retrofit URL-encodes the coupon_log_id path values before it puts them in the path. The fixed
 * couponType=geek query in getConvertDetails is sent along with whatever keys the options map
 * adds.
 */
public interface CouponApi {

    //优惠券，优惠账单，api地址
    //优惠使用api
    @PUT("/api/v1.0/retail/app/coupon/use/{coupon_log_id}")
    Call<String> useCoupon(@Path(value = "coupon_log_id") String coupon_log_id);

    //优惠券
    @GET("/api/v1.0/retail/coupon")
    Call<AlphaCouponInfo> getCoupons(@QueryMap(encoded = true) Map<String, String> options);

    //优惠券已经使用
    @GET("/api/v1.0/retail/app/coupon/used")
    Call<CouponList> getUsedCoupons(@QueryMap(encoded = true) Map<String, String> options);

    //优惠券详情
    @GET("/api/v1.0/retail/app/coupon/{coupon_log_id}")
    Call<CouponInfo> getCouponInfo(@Path(value = "coupon_log_id") String coupon_log_id);

    //优惠转换
    @PUT("/api/v1.0/retail/coupon/convert")
    Call<AlphaCouponInfo> convertCoupon(@Body RequestBody value);

    //转换历史纪录
    @GET("/api/v1.0/retail/coupon/convert/details?couponType=geek")
    Call<AlphaCouponHistoryList> getConvertDetails(@QueryMap(encoded = true) Map<String, String> options);
}
