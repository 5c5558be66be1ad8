/*
 * Retrofit service for order data: a single order as text, a filtered order list, trade totals and
 * per-customer transaction records.
 */
package com.velrania.gfPay.api2;

import com.velrania.gfPay.bean.TransactionList;
import com.velrania.gfPay.bean.TransactionRec;
import com.velrania.gfPay.bean.TransactionSum;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface TransactionApi {
    /**
     * It uses the same path as PaymentApi.getOrderInfo but sends no timezone, and it keeps the
     * reply as a String.
     */
    @GET("/api/v1.0/retail/orders/{orderId}")
    Call<String> getOrder(@Path(value = "orderId") String orderId);

    //查询支付
    @GET("/api/v1.0/retail/app/orders_new")
    Call<TransactionList> listOrders(@QueryMap(encoded = true) Map<String, String> options);

    @GET("/api/v1.0/retail/app/trade_common")
    Call<TransactionSum> getTradeSummary(@QueryMap(encoded = true) Map<String, String> options);

    /**
     * The reply is decoded straight into a List rather than into a wrapper bean.
     */
    @GET("/api/v1.0/retail/app/transactions_customers")
    Call<List<TransactionRec>> listCustomerTransactions(@QueryMap(encoded = true) Map<String, String> options);
}
