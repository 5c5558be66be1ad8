package com.velrania.gfPay.api2;

import com.velrania.gfPay.bean.MessageInfo;
import com.velrania.gfPay.bean.MessageList;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

///api/v1.0/retail/app/notice
public interface NoticeApi {

    //查询消息
    @GET("/api/v1.0/retail/app/notice")
    Call<MessageList> listNotices(@QueryMap(encoded = true) Map<String, String> options);

    //消息详情
    @GET("/api/v1.0/retail/app/notice/{noticeId}")
    Call<MessageInfo> getNotice(@Path(value = "noticeId") String noticeId);

    //消息查询后修改状态
    @PUT("/api/v1.0/retail/app/notice/{noticeId}")
    Call<String> updateNotice(@Path(value = "noticeId") String noticeId,@Body RequestBody value);
}
