/*
 * Retrofit service for account tasks. Captcha, device registration and sign-in live under the
 * retail_valid prefix. Sign-out, client and user info, bank details, refund password checks,
 * partner sign-in QR codes, sub-partners and per-account or per-channel updates live under
 * retail/app.
 */
package com.velrania.gfPay.api2;

import com.velrania.gfPay.bean.RegisterInfo;
import com.velrania.gfPay.bean.SubPartner;
import com.velrania.gfPay.bean.UserClientInfo;
import com.velrania.gfPay.bean.UserInfo;
import com.velrania.gfPay.bean.VCodeInfo;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface UserApi {

    //获取验证码
    @GET("/api/v1.0/retail_valid/captcha")
    Call<VCodeInfo> getCaptcha();

    //注册
    @POST("/api/v1.0/retail_valid/devices/android/register")
    Call<RegisterInfo> registerDevice(@Body RequestBody value);

    //登录
    @POST("/api/v1.0/retail_valid/sign_in_check")
    Call<UserInfo> signIn(@Body RequestBody value);

    //登出
    @PUT("/api/v1.0/retail/app/sign_out")
    Call<String> signOut();

    @GET("/api/v1.0/retail/app/client_info")
    Call<String> getClientInfo();

    /**
     * Unlike getClientInfo above it, this reply is decoded into UserClientInfo and is not kept as
     * a String.
     */
    @GET("/api/v1.0/retail/app/current_user")
    Call<UserClientInfo> getCurrentUser();

    @PUT("/api/v1.0/retail/app/client")
    Call<String> updateClient(@Body RequestBody value);

    @GET("/api/v1.0/retail/app/bank_account_info")
    Call<String> getBankAccountInfo();

    /**
     * Verify and reset share the refund/passwd prefix, and both are PUT requests with a body the
     * caller builds.
     */
    @PUT("/api/v1.0/retail/app/refund/passwd/verify")
    Call<String> verifyRefundPassword(@Body RequestBody value);

    @PUT("/api/v1.0/retail/app/refund/passwd/reset")
    Call<String> resetRefundPassword(@Body RequestBody value);

    @GET("/api/v1.0/retail/app/partner_signin_app_qrcode/{code}")
    Call<String> getPartnerSigninQrCode(@Path(value = "code") String code);


    /**
     * The reply is decoded straight into a List of SubPartner.
     */
    @GET("/api/v1.0/retail/app/sub_partners")
    Call<List<SubPartner>> listSubPartners();

    /**
     * This method and modifyChannel below both put the target in a URL-encoded path value and the
     * changes in a body the caller builds.
     */
    @PUT("/api/v1.0/retail/app/partner_password/{account_id}")
    Call<String> updatePartnerPassword(@Path(value = "account_id") String account_id,
                                       @Body RequestBody body);

    @PUT("/api/v1.0/retail/app/modify/{channel}")
    Call<String> modifyChannel(@Path(value = "channel") String channel,
                               @Body RequestBody body);
}
