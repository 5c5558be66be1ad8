/*
 * Fetches invoice data for a client-id list and a date range. newInstance returns a fresh object
 * on every call, so nothing is shared between callers.
 */
package com.velrania.gfPay.api;

import android.content.Context;
import android.text.TextUtils;

import com.velrania.gfPay.bean.InVoice;
import com.velrania.gfPay.common.Callback;
import com.velrania.gfPay.http.request.ApiEndpoint;
import com.velrania.gfPay.api2.InvoiceApi;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

public class InvoiceService extends BaseApi {

    public InvoiceService(Context context) {
        super(context);
    }
    public static InvoiceService newInstance(Context context) {
        return new InvoiceService(context);
    }

    public void loadInvoices(String appClientIds, String begin, String end, final Callback<InVoice> callback) {
        final Map<String, String> params = new HashMap<>();
        // TextUtils.isEmpty treats null and empty alike, so blank arguments are left out rather
        // than sent. With all three blank, the request carries an empty query map.
        if (!TextUtils.isEmpty(begin)) {
            params.put("begin", begin);
        }
        if (!TextUtils.isEmpty(end)) {
            params.put("end", end);
        }
        if (!TextUtils.isEmpty(appClientIds)) {
            params.put("app_client_ids", appClientIds);
        }
        new ApiEndpoint<InVoice>(context) {
            @Override
            public Call createCall() {
                // The map is captured by the anonymous endpoint, so it must be fully built before
                // execute runs.
                return getService(InvoiceApi.class).getInvoice(params);
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                if (callback != null) {
                    callback.onError(errorCode, errorMessage);
                }
            }

            @Override
            public void onResponse(InVoice obj) {
                if (callback != null) {
                    callback.onSuccess(obj);
                }
            }
        }.execute();
    }
}
