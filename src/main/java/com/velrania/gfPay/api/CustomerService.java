/*
 * Serves customer records and keeps the current list filter and sort order as state on a shared
 * instance. Setters store payment-time and amount ranges and the sort order. loadCustomers reads
 * them each time it builds a page request, so filters set once apply to every later page until
 * reset clears them. searchCustomers and fetchCustomer ignore that state, and updateRemark sends a
 * JSON body. Every request wraps a CustomerImpressionApi call in an ApiEndpoint and forwards its
 * outcome to an optional Callback.
 */
package com.velrania.gfPay.api;

import android.content.Context;
import android.text.TextUtils;

import com.velrania.gfPay.bean.CustomerInfo;
import com.velrania.gfPay.bean.CustomerList;
import com.velrania.gfPay.common.Callback;
import com.velrania.gfPay.http.request.ApiEndpoint;
import com.velrania.gfPay.api2.CustomerImpressionApi;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class CustomerService extends BaseApi {

    /**
     * An empty string means the filter is not set, and loadCustomers leaves such keys out of the
     * request.
     */
    private String paymentTimesBegin = "";
    private String paymentTimesEnd = "";
    private String amountBegin = "";
    private String amountEnd = "";
    /**
     * Always one of the two values set by setOrderDescending, so it is never empty and the order
     * key is always sent by loadCustomers.
     */
    private String order = "last_payment_time.desc";

    private static CustomerService instance;

    public CustomerService(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Same double-checked pattern as the other services; the first Context passed is the one kept.
     */
    public static CustomerService getInstance(Context context) {
        if (instance == null) {
            synchronized (CustomerService.class) {
                if (instance == null) {
                    instance = new CustomerService(context);
                }
            }
        }
        return instance;
    }
    public String getAmountBegin() {
        return amountBegin;
    }

    public String getAmountEnd() {
        return amountEnd;
    }

    public void fetchCustomer(final String customerId, final Callback<CustomerInfo> callback) {
        new ApiEndpoint<CustomerInfo>(context) {
            @Override
            public Call createCall() {
                return getService(CustomerImpressionApi.class).getImpression(customerId);
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                if (callback != null) {
                    callback.onError(errorCode, errorMessage);
                }
            }

            @Override
            public void onResponse(CustomerInfo obj) {
                if (callback != null) {
                    callback.onSuccess(obj);
                }
            }
        }.execute();
    }

    public void loadCustomers(int page, final Callback<CustomerList> callback) {

        final Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        // Page size is fixed at 20, and page is sent as given without bounds checks.
        params.put("limit", "20");

        // Each filter is added only when non-empty. Example: with only amountBegin set to 100, the
        // map holds page, limit, amount_begin and order.
        if (!TextUtils.isEmpty(getPaymentTimesBegin())) {
            params.put("payment_times_begin", getPaymentTimesBegin());
        }
        if (!TextUtils.isEmpty(getPaymentTimesEnd())) {
            params.put("payment_times_end", getPaymentTimesEnd());
        }
        if (!TextUtils.isEmpty(getAmountBegin())) {
            params.put("amount_begin", getAmountBegin());
        }
        if (!TextUtils.isEmpty(getAmountEnd())) {
            params.put("amount_end", getAmountEnd());
        }
        if (!TextUtils.isEmpty(getOrder())) {
            params.put("order", getOrder());
        }

        new ApiEndpoint<CustomerList>(context) {
            @Override
            public Call createCall() {
                return getService(CustomerImpressionApi.class).listImpressions(params);
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                if (callback != null) {
                    callback.onError(errorCode, errorMessage);
                }
            }

            @Override
            public void onResponse(CustomerList obj) {
                if (callback != null) {
                    callback.onSuccess(obj);
                }
            }
        }.execute();
    }

    public String getOrder() {
        return order;
    }

    public String getPaymentTimesBegin() {
        return paymentTimesBegin;
    }

    public String getPaymentTimesEnd() {
        return paymentTimesEnd;
    }

    /**
     * Restores the initial state: all ranges empty and order back to descending by last payment
     * time.
     */
    public void reset(){
        setPaymentTimesBegin("");
        setPaymentTimesEnd("");
        setAmountBegin("");
        setAmountEnd("");
        setOrderDescending(true);
    }

    public void searchCustomers(String nickName, final Callback<CustomerList> callback) {
        final Map<String, String> params = new HashMap<>();
        // Only nick_name is sent: no page, limit, range filters or order, even when they are set.
        params.put("nick_name", nickName);
        new ApiEndpoint<CustomerList>(context) {
            @Override
            public Call createCall() {
                return getService(CustomerImpressionApi.class).listImpressions(params);
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                if (callback != null) {
                    callback.onError(errorCode, errorMessage);
                }
            }

            @Override
            public void onResponse(CustomerList obj) {
                if (callback != null) {
                    callback.onSuccess(obj);
                }
            }
        }.execute();
    }

    public void setAmountBegin(String amountBegin) {
        this.amountBegin = amountBegin;
    }

    public void setAmountEnd(String amountEnd) {
        this.amountEnd = amountEnd;
    }


    /**
     * true gives last_payment_time.desc, and false gives last_payment_time.asc.
     */
    public void setOrderDescending(boolean descending) {
        String sequence = "last_payment_time.desc";
        if (!descending){
            sequence = "last_payment_time.asc";
        }
        this.order = sequence;
    }

    public void setPaymentTimesBegin(String paymentTimesBegin) {
        this.paymentTimesBegin = paymentTimesBegin;
    }

    public void setPaymentTimesEnd(String paymentTimesEnd) {
        this.paymentTimesEnd = paymentTimesEnd;
    }

    public void updateRemark(final String customerId, String remark, final Callback<String> callback) {
        // The body is built here and handed to the ApiEndpoint constructor, and createCall reads
        // it back through getRequestBody. If put throws, the exception is only printed and the
        // request still goes out with whatever the object holds.
        JSONObject data = new JSONObject();
        try {
            data.put("name_remark", remark);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new ApiEndpoint<String>(context, data) {
            @Override
            public Call createCall() {
                return getService(CustomerImpressionApi.class).updateImpression(customerId, getRequestBody());
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                if (callback != null) {
                    callback.onError(errorCode, errorMessage);
                }
            }

            @Override
            public void onResponse(String obj) {
                if (callback != null) {
                    callback.onSuccess(obj);
                }
            }
        }.execute();
    }

}
