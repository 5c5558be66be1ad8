/*
 * Runs transaction queries against TransactionApi and keeps one shared set of list filters.
 * Callers set the channel, gateway, status, time range and client ids on the shared instance, then
 * call querySummary or queryTransactions, which copy those fields into a fresh parameter map.
 * queryRecords and queryOrder take their inputs as arguments instead. Each query wraps its
 * Retrofit call in an ApiEndpoint whose failure and response hooks forward to the callback only
 * when it is non-null.
 */
package com.velrania.gfPay.api;

import android.content.Context;
import android.text.TextUtils;

import com.velrania.gfPay.bean.TransactionList;
import com.velrania.gfPay.bean.TransactionRec;
import com.velrania.gfPay.bean.TransactionSum;
import com.velrania.gfPay.api2.TransactionApi;
import com.velrania.gfPay.common.Callback;
import com.velrania.gfPay.http.request.ApiEndpoint;
import com.velrania.gfPay.image.StringUtils2;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class TransactionManager extends BaseApi {

    /**
     * Cached instance: getInstance builds it with the first context it receives, and later context
     * arguments are ignored once it exists.
     */
    private static TransactionManager instance;

    /**
     * "ALL" is the default for the three string filters. For gateway it means the gateway_app
     * parameter is left out, but channel and status are sent even when they are "ALL".
     */
    private String channel = "ALL";
    private String gateway = "ALL";
    /**
     * Epoch milliseconds. Zero or less means unset, and the summary and list queries then store
     * the current time here before sending it.
     */
    private long beginTime;
    private long endTime;
    private String appClientIds = "";
    private String status = "ALL";

    public TransactionManager(Context context) {
        super(context);
    }

    public static TransactionManager getInstance(Context context) {
        if (instance == null) {
            instance = new TransactionManager(context);
        }

        return instance;
    }

    // On success the callback receives the queried order id, not the response body.
    public void queryOrder(final String orderId, final Callback<String> callback) {

        new ApiEndpoint<String>(context) {

            @Override
            public Call createCall() {
                return getService(TransactionApi.class).getOrder(orderId);
            }

            @Override
            public void onFailure(String code, String message) {
                if (callback != null) {
                    callback.onError(code, message);
                }
            }

            @Override
            public void onResponse(String data) {
                if (callback != null) {
                    callback.onSuccess(orderId);
                }
            }

        }.execute();
    }


    public long getBeginTime() {
        return beginTime;
    }

    public String getChannel() {
        return channel;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getGateway() {
        return gateway;
    }

    public String getAppClientIds() {
        return appClientIds;
    }

    public String getStatus() {
        return status;
    }

    public void querySummary(final Callback<TransactionSum> callback) {
        final Map<String, String> params = new HashMap<String, String>();

        // The current time is written back into the field, so later queries keep that day instead
        // of moving with the clock. For example, with both times unset, begin and end both format
        // to today's yyyyMMdd, which gives a one-day range.
        if (beginTime <= 0) {
            beginTime = new Date().getTime();
        }
        params.put("begin", StringUtils2.formatDate(beginTime, "yyyyMMdd"));

        if (endTime <= 0) {
            endTime = new Date().getTime();
        }
        params.put("end", StringUtils2.formatDate(endTime, "yyyyMMdd"));

        // Client ids are empty by default, so the key is sent only after setAppClientIds gives a
        // non-empty value.
        if (!TextUtils.isEmpty(appClientIds)) {
            params.put("app_client_ids", appClientIds);
        }

        new ApiEndpoint<TransactionSum>(context) {

            @Override
            public Call createCall() {
                return getService(TransactionApi.class).getTradeSummary(params);
            }

            @Override
            public void onFailure(String code, String message) {
                if (callback != null) {
                    callback.onError(code, message);
                }
            }

            @Override
            public void onResponse(TransactionSum data) {
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }
        }.execute();
    }

    /**
     * The page number is sent as given, and the page size is fixed at 20. Filters are read into
     * the map now, so setter calls made after this point do not change a request already built.
     */
    public void queryTransactions(final int page, final Callback<TransactionList> callback) {
        final Map<String, String> params = new HashMap<String, String>();
        params.put("page", String.valueOf(page));
        params.put("limit", "20");
        params.put("channel", channel);
        params.put("status", status);

        if (beginTime <= 0) {
            beginTime = new Date().getTime();
        }
        params.put("begin", StringUtils2.formatDate(beginTime, "yyyyMMdd"));

        if (endTime <= 0) {
            endTime = new Date().getTime();
        }
        params.put("end", StringUtils2.formatDate(endTime, "yyyyMMdd"));

        if (!TextUtils.isEmpty(appClientIds)) {
            params.put("app_client_ids", appClientIds);
        }
        // Only a gateway other than "ALL" adds a gateway_app parameter.
        if (!"ALL".equals(gateway)) {
            params.put("gateway_app", gateway);
        }


        new ApiEndpoint<TransactionList>(context) {

            @Override
            public Call createCall() {
                return getService(TransactionApi.class).listOrders(params);
            }

            @Override
            public void onFailure(String code, String message) {
                if (callback != null) {
                    callback.onError(code, message);
                }
            }

            @Override
            public void onResponse(TransactionList data) {
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }
        }.execute();
    }

    /**
     * Ignores the stored filters and uses only its arguments. begin and end go out as the strings
     * passed, with no date formatting, and each of the three parameters is added only when
     * non-empty, so empty arguments give a request with no parameters.
     */
    public void queryRecords(String appClientIds, String begin, String end, final Callback<List<TransactionRec>> callback) {
        final Map<String, String> params = new HashMap<String, String>();

        if (!TextUtils.isEmpty(begin)) {
            params.put("begin", begin);
        }

        if (!TextUtils.isEmpty(end)) {
            params.put("end", end);
        }

        if (!TextUtils.isEmpty(appClientIds)) {
            params.put("app_client_ids", appClientIds);
        }

        new ApiEndpoint<List<TransactionRec>>(context) {

            @Override
            public Call createCall() {
                return getService(TransactionApi.class).listCustomerTransactions(params);
            }

            @Override
            public void onFailure(String code, String message) {
                if (callback != null) {
                    callback.onError(code, message);
                }
            }

            @Override
            public void onResponse(List<TransactionRec> data) {
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }
        }.execute();
    }

    /**
     * Restores the defaults. Because the times go back to zero, the next summary or list query
     * falls back to the current date again.
     */
    public void reset() {
        channel = "ALL";
        gateway = "ALL";
        status = "ALL";
        beginTime = 0;
        endTime = 0;
        appClientIds = "";
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public void setAppClientIds(String appClientIds) {
        this.appClientIds = appClientIds;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
