/*
 * Turns cash-back account requests into callback-driven calls on the CashBackApi service. Each
 * public method packs its arguments into a string query map or a JSON body, creates a one-off
 * anonymous ApiEndpoint whose createCall picks the service method, and starts it with execute.
 * onResponse and onFailure pass the result, or the error code and message, to the caller's
 * Callback, and drop them when that callback is null. One shared instance is kept in a static
 * field and built lazily from the first Context handed to getInstance.
 */
package com.velrania.gfPay.api;

import android.content.Context;
import android.text.TextUtils;

import com.velrania.gfPay.bean.AccountInfo;
import com.velrania.gfPay.bean.BankInfo;
import com.velrania.gfPay.bean.CashList;
import com.velrania.gfPay.bean.RewardList;
import com.velrania.gfPay.common.Callback;
import com.velrania.gfPay.http.request.ApiEndpoint;
import com.velrania.gfPay.api2.CashBackApi;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * 现金奖励相关接口
 */
public class AccountApi extends BaseApi {

    /**
     * Holds the shared instance. Once set it is never replaced, so later getInstance calls get the
     * object built with the first Context and ignore their own.
     */
    private static AccountApi instance;

    public AccountApi(Context context) {
        super(context);
    }

    public static AccountApi getInstance(Context context) {
        // The unlocked null test lets calls after the first skip the lock. The retest inside the
        // lock stops two threads that both saw null from each building an instance.
        if (instance == null) {
            synchronized (AccountApi.class) {
                if (instance == null) {
                    instance = new AccountApi(context);
                }
            }
        }
        return instance;
    }


    /**
     * 查询账户信息
     *
     * @param clientId 客户id
     * @param callback 回调函数
     */
    public void fetchAccountInfo(String clientId, final Callback<AccountInfo> callback) {
        // Final so that the anonymous endpoint's createCall can read it. It holds only string
        // values, so numbers are turned into text before they go in.
        final Map<String, String> params = new HashMap<>();
        // TextUtils.isEmpty is true for both null and "", so either one leaves app_client_ids out
        // of the query instead of sending it blank.
        if (!TextUtils.isEmpty(clientId)) {
            params.put("app_client_ids", clientId);
        }
        new ApiEndpoint<AccountInfo>(context) {
            @Override
            public Call createCall() {
                return getService(CashBackApi.class).getCommonInfo(params);
            }

            @Override
            public void onResponse(AccountInfo result) {
                // A null callback is allowed: the request still runs, and its result or error is
                // simply dropped.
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


    public void fetchBankInfo(String clientId, String clientType, final Callback<BankInfo> callback) {
        // Unlike the other queries here, both values go in exactly as given, with no emptiness
        // check. They are keyed client_type and client_id rather than app_client_ids, and the
        // request goes to getCleanInfo.
        final Map<String, String> params = new HashMap<>();
        params.put("client_type", clientType);
        params.put("client_id", clientId);
        new ApiEndpoint<BankInfo>(context) {
            @Override
            public Call createCall() {
                return getService(CashBackApi.class).getCleanInfo(params);
            }

            @Override
            public void onResponse(BankInfo result) {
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
     * 获取提现记录列表
     *
     * @param page     查询的页码
     * @param clientId 查询客户信息的id
     * @param callback 回调函数
     */
    public void fetchCashList(int page, String clientId, final Callback<CashList> callback) {
        final Map<String, String> params = new HashMap<>();
        // page becomes its decimal text, e.g. 2 gives "2". limit is fixed at "10", so callers
        // choose which page to fetch but not its size.
        params.put("page", page + "");
        params.put("limit", "10");
        if (!TextUtils.isEmpty(clientId)) {
            params.put("app_client_ids", clientId);
        }
        new ApiEndpoint<CashList>(context) {

            @Override
            public Call createCall() {
                return getService(CashBackApi.class).getDrawLogs(params);
            }

            @Override
            public void onResponse(CashList result) {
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
     * 获取现金奖励列表
     *
     * @param page     查询的页码
     * @param callback 回调函数
     */
    public void fetchRewardList(int page, String clientId, final Callback<RewardList> callback) {
        // Builds the same page, limit and optional app_client_ids query as fetchCashList, but
        // sends it to getRewardRecords.
        final Map<String, String> params = new HashMap<>();
        params.put("page", page + "");
        params.put("limit", "10");
        if (!TextUtils.isEmpty(clientId)) {
            params.put("app_client_ids", clientId);
        }
        new ApiEndpoint<RewardList>(context) {

            @Override
            public Call createCall() {
                return getService(CashBackApi.class).getRewardRecords(params);
            }

            @Override
            public void onResponse(RewardList result) {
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
     * 申请提现
     *
     * @param drawAmount 提现金额
     * @param clientId   客户id
     * @param callback   回调函数
     */
    public void withdraw(String clientId, String drawAmount, final Callback<String> callback) {
        // Sends a JSON body rather than query parameters: the two-argument ApiEndpoint constructor
        // receives this object, and createCall reads it back with getRequestBody(). drawAmount is
        // put as the string given, with no numeric check. The arguments come clientId first, then
        // drawAmount, and because both are strings a swapped call site still compiles.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("draw_amount", drawAmount);
            jsonObject.put("client_id", clientId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new ApiEndpoint<String>(context, jsonObject) {

            @Override
            public Call createCall() {
                return getService(CashBackApi.class).drawDeposits(getRequestBody());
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
}
