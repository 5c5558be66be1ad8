/*
 * Retrofit service for payments: looking up and refunding orders, rates and QR codes, reading,
 * updating and pre-calculating the surcharge, group bills, micropay and releasing a
 * pre-authorisation. Retrofit URL-encodes the order and bill ids in the paths. The query maps are
 * passed without further encoding.
 */
package com.velrania.gfPay.api2;

import com.velrania.gfPay.bean.BaseBean;
import com.velrania.gfPay.bean.ClientPayChannel;
import com.velrania.gfPay.bean.GroupBillList;
import com.velrania.gfPay.bean.GroupBillOrderList;
import com.velrania.gfPay.bean.OrderInfo;
import com.velrania.gfPay.bean.PartnerQrCode;
import com.velrania.gfPay.bean.PaymentFee;
import com.velrania.gfPay.bean.QRCodeInfo;
import com.velrania.gfPay.bean.SurchargeInfo;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * getOrderInfo sends timezone as a single query parameter that Retrofit encodes, and Retrofit
 * leaves a null timezone out of the URL.
 */
public interface PaymentApi {

    //支付，订单相关
    @GET("/api/v1.0/retail/orders/{order_id}")
    Call<OrderInfo> getOrderInfo(@Path(value = "order_id") String orderId,
                              @Query("timezone") String timezone);

    /**
     * The refund is a PUT on the order's refund sub-path with a body the caller builds, and the
     * reply is decoded into BaseBean.
     */
    @PUT("/api/v1.0/retail/orders/{order_id}/refund")
    Call<BaseBean> refundOrder(@Path(value = "order_id") String orderId, @Body RequestBody value);

    @GET("/api/v1.0/retail/app/current_rate_new")
    Call<ClientPayChannel> getCurrentRate(@QueryMap(encoded = true) Map<String, String> options);

    //用户的扫码收款码
    @GET("/api/v1.0/retail/app/qrcode")
    Call<PartnerQrCode> getPartnerQrCode(@QueryMap(encoded = true) Map<String, String> options);

    //账单订单
    //用户修改手续费
    @PUT("/api/v1.0/retail/surcharge")
    Call<String> updateSurcharge(@Body RequestBody value);

    //获取服务费
    @GET("/api/v1.0/retail/surcharge")
    Call<SurchargeInfo> getSurcharge();

    /**
     * Creating a bill is a PUT on the bills path itself, and the reply is decoded as QRCodeInfo.
     */
    @PUT("/api/v1.0/retail/bills")
    Call<QRCodeInfo> createBill(@Body RequestBody value);

    @GET("/api/v1.0/retail/bills/list")
    Call<GroupBillList> listBills(@QueryMap(encoded = true) Map<String, String> options);

    /**
     * The bill id travels in the path, while any other keys go in the unencoded options map.
     */
    @GET("/api/v1.0/retail/bills/orders/{bill_id}")
    Call<GroupBillOrderList> getBillOrders(@Path(value = "bill_id") String bill_id,
                                        @QueryMap(encoded = true) Map<String, String> options);

    /**
     * Closing a bill is a POST with no body, and it yields only a String.
     */
    @POST("/api/v1.0/retail/bills/{bill_id}/close")
    Call<String> closeBill(@Path(value = "bill_id") String bill_id);

    //提交单次收款
    @POST("/api/v1.0/retail/micropay")
    Call<OrderInfo> createMicropay(@Body RequestBody value);

    /**
     * The pre-calculation is a GET whose inputs all travel in the unencoded query map.
     */
    @GET("/api/v1.0/retail/surcharge_precalculate")
    Call<PaymentFee> precalculateSurcharge(@QueryMap(encoded = true) Map<String, String> options);

    //释放预授权
    @PUT("/api/v1.0/retail/orders/{orderId}/release_preauth")
    Call<String> releasePreauth(@Path(value = "orderId") String orderId);
}
