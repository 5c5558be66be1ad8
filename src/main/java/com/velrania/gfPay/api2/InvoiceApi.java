/*
 * Retrofit service with one GET for invoice data, built from a query map the caller has already
 * encoded.
 */
package com.velrania.gfPay.api2;

import com.velrania.gfPay.bean.InVoice;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface InvoiceApi {

    @GET("/api/v1.0/retail/app/invoice")
    Call<InVoice> getInvoice(@QueryMap(encoded = true) Map<String, String> options);

}
