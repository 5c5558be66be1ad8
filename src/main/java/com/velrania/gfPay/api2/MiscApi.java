/*
 * Retrofit service for assorted app data: daily transaction totals, version, activities and their
 * details, theme style, raw downloads, and applying for or cancelling mondelay. downloadStream
 * takes a full URL in place of the base URL. With @Streaming the body is not buffered in memory,
 * so the caller reads it and closes it.
 */
package com.velrania.gfPay.api2;

import com.velrania.gfPay.bean.ActivityInfo;
import com.velrania.gfPay.bean.ActivityList;
import com.velrania.gfPay.bean.ThemeStyle;
import com.velrania.gfPay.bean.TransactionOfDay;
import com.velrania.gfPay.bean.VersionInfo;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface MiscApi {
    //杂项，api地址
    @GET("/api/v1.0/retail/app/retail_view")
    Call<String> getRetailView();

    /**
     * The reply is decoded into TransactionOfDay, and the options are appended to the query
     * without further encoding.
     */
    @GET("/api/v1.0/retail/app/common")
    Call<TransactionOfDay> getCommonData(@QueryMap(encoded = true) Map<String, String> options);

    //版本
    @GET("/api/v1.0/retail/app/version")
    Call<VersionInfo> getVersion();

    //活动
    @GET("/api/v1.0/retail/app/activities")
    Call<ActivityList> getActivities(@QueryMap(encoded = true) Map<String, String> options);

    //活动详情
    @GET("/api/v1.0/retail/app/activities/{article_id}")
    Call<ActivityInfo> getActivityInfo(@Path(value = "article_id") String articleId);

    @GET("/api/v1.0/retail/app/style")
    Call<ThemeStyle> getThemeStyle();

    //下载
    @Streaming
    @GET
    Call<ResponseBody> downloadStream(@Url String url);

    /**
     * Cancel is a PUT and apply is a POST on sibling paths, and neither one declares a body.
     */
    @PUT("/api/v1.0/retail/app/act/mondelay/cancel")
    Call<String> cancelMonDelay();

    @POST("/api/v1.0/retail/app/act/mondelay/apply")
    Call<String> applyMonDelay();

}
