/*
 * Wraps the coupon calls of the api2 CouponApi service interface, which shares this class's simple
 * name and so is written fully qualified in every createCall. Each method gathers its arguments
 * into a query map, a JSON body or a single string argument. It then builds a one-off ApiEndpoint
 * subclass, starts it with execute, and forwards success or error to the caller's Callback when
 * that callback is non-null. As in AccountApi, one shared instance lives in a static field and is
 * created lazily from the first Context passed in.
 */
package com.velrania.gfPay.api;

import android.content.Context;

import com.velrania.gfPay.bean.AlphaCouponHistoryList;
import com.velrania.gfPay.bean.AlphaCouponInfo;
import com.velrania.gfPay.bean.CouponInfo;
import com.velrania.gfPay.bean.CouponList;
import com.velrania.gfPay.common.Callback;
import com.velrania.gfPay.http.request.ApiEndpoint;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * 电子优惠券相关接口
 */
public class CouponApi extends BaseApi {

    /**
     * Assigned once under the class lock. Later getInstance calls return it whatever Context they
     * pass.
     */
    private static CouponApi instance;

    public CouponApi(Context context) {
        super(context);
        this.context = context;
    }

    public static CouponApi getInstance(Context context) {
        // The unlocked test keeps the common path free of locking, and the locked retest stops two
        // racing first callers from each creating an instance.
        if (instance == null) {
            synchronized (CouponApi.class) {
                if (instance == null) {
                    instance = new CouponApi(context);
                }
            }
        }
        return instance;
    }

    /**
     * 根据优惠券码查询优惠券
     *
     * @param couponId 优惠券码
     * @param callback 回调函数
     */
    public void fetchAlphaCoupon(String couponId, final Callback<AlphaCouponInfo> callback) {

        // Query keys here are camelCase (couponId, couponType), unlike the snake_case JSON keys
        // that payWithCoupon sends. couponId is put even when null or empty; there is no isEmpty
        // check like the one the account queries make.
        final Map<String, String> params = new HashMap<>();
        params.put("couponId", couponId);
        // The type is fixed to "geek", so callers cannot ask for another coupon type through this
        // method.
        params.put("couponType", "geek");
        new ApiEndpoint<AlphaCouponInfo>(context) {
            @Override
            public Call createCall() {
                return getService(com.velrania.gfPay.api2.CouponApi.class).getCoupons(params);
            }

            @Override
            public void onResponse(AlphaCouponInfo result) {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onFailure(String code, String message) {
                if (callback != null) {
                    callback.onError(code, message);
                }
            }
        }.execute();
    }

    /**
     * 使用优惠券
     *
     * @param couponId 优惠券id
     * @param callback 回调函数
     */
    public void useCoupon(final String couponId, final Callback<String> callback) {
        // No map or body is built: couponId goes straight to the service method as its only
        // argument. That is why the parameter is final, so the anonymous createCall can capture
        // it.
        new ApiEndpoint<String>(context) {

            @Override
            public Call createCall() {
                return getService(com.velrania.gfPay.api2.CouponApi.class).useCoupon(couponId);
            }

            @Override
            public void onResponse(String result) {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onFailure(String code, String message) {
                if (callback != null) {
                    callback.onError(code, message);
                }
            }
        }.execute();
    }

    /**
     * 优惠券支付
     *
     * @param couponId 优惠券id
     * @param amount   支付金额
     * @param callback 回调函数
     */
    public void payWithCoupon(String couponId, String amount, final Callback<AlphaCouponInfo> callback) {
        // Passed to the two-argument ApiEndpoint constructor and read back in createCall through
        // getRequestBody(). amount is sent as the string given, with no numeric check, and
        // coupon_type repeats the fixed "geek" used by fetchAlphaCoupon. On success the caller
        // gets an AlphaCouponInfo, the same type fetchAlphaCoupon returns, rather than the String
        // that useCoupon returns.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("coupon_id", couponId);
            jsonObject.put("amount", amount);
            jsonObject.put("coupon_type", "geek");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new ApiEndpoint<AlphaCouponInfo>(context, jsonObject) {

            @Override
            public Call createCall() {
                return getService(com.velrania.gfPay.api2.CouponApi.class).convertCoupon(getRequestBody());
            }

            @Override
            public void onResponse(AlphaCouponInfo result) {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onFailure(String code, String message) {
                if (callback != null) {
                    callback.onError(code, message);
                }
            }
        }.execute();
    }

    /**
     * 优惠券使用历史查询
     *
     * @param page     查询的页码
     * @param callback 回调函数
     */
    public void fetchCouponHistory(int page, final Callback<AlphaCouponHistoryList> callback) {
        final Map<String, String> params = new HashMap<>();
        // The device's default zone id is read at each call, so the same page requested after a
        // zone change carries a different timezone value. Of the queries in this class,
        // fetchCouponHistory is the only one that sends it.
        params.put("timezone", TimeZone.getDefault().getID());
        // String.valueOf gives the same text as page + "" in AccountApi, e.g. 3 becomes "3". The
        // page size is fixed at 10.
        params.put("page", String.valueOf(page));
        params.put("limit", "10");
        new ApiEndpoint<AlphaCouponHistoryList>(context) {

            @Override
            public Call createCall() {
                return getService(com.velrania.gfPay.api2.CouponApi.class).getConvertDetails(params);
            }

            @Override
            public void onResponse(AlphaCouponHistoryList result) {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onFailure(String code, String message) {
                if (callback != null) {
                    callback.onError(code, message);
                }
            }

        }.execute();
    }

    /**
     * 查询优惠券
     *
     * @param couponId 优惠券id
     * @param callback 回调函数
     */
    public void fetchCoupon(final String couponId, final Callback<CouponInfo> callback) {
        // Looks up by id through getCouponInfo, a different service call from fetchAlphaCoupon, which
        // queries by code and type.
        new ApiEndpoint<CouponInfo>(context) {

            @Override
            public Call createCall() {
                return getService(com.velrania.gfPay.api2.CouponApi.class).getCouponInfo(couponId);
            }

            @Override
            public void onResponse(CouponInfo result) {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onFailure(String code, String message) {
                if (callback != null) {
                    callback.onError(code, message);
                }
            }
        }.execute();
    }

    /**
     * 查询优惠券列表
     *
     * @param page     查询的页码
     * @param callback 回调函数
     */
    public void fetchCouponList(int page, final Callback<CouponList> callback) {
        // The same page and limit pair as fetchCouponHistory, but without timezone, sent to
        // getUsedCoupons.
        final Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("limit", "10");
        new ApiEndpoint<CouponList>(context) {

            @Override
            public Call createCall() {
                return getService(com.velrania.gfPay.api2.CouponApi.class).getUsedCoupons(params);
            }

            @Override
            public void onResponse(CouponList result) {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onFailure(String code, String message) {
                if (callback != null) {
                    callback.onError(code, message);
                }
            }
        }.execute();
    }
}
