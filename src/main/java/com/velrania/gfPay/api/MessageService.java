/*
 * Reads and updates notices through NoticeApi from one shared instance. It fetches a single notice
 * by id, fetches a paged list, and sends an update that attaches an account id to a notice. Each
 * method builds an ApiEndpoint whose createCall names the NoticeApi call and whose callbacks
 * forward to a Callback that may be null.
 */
package com.velrania.gfPay.api;

import android.content.Context;

import com.velrania.gfPay.bean.MessageInfo;
import com.velrania.gfPay.bean.MessageList;
import com.velrania.gfPay.common.Callback;
import com.velrania.gfPay.http.request.ApiEndpoint;
import com.velrania.gfPay.api2.NoticeApi;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class MessageService extends BaseApi {

    private static volatile MessageService instance;

    public MessageService(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Double-checked locking over a volatile field. The Context from the first call is kept for
     * the life of the process.
     */
    public static MessageService getInstance(Context context) {
        if (instance == null) {
            synchronized (MessageService.class) {
                if (instance == null) {
                    instance = new MessageService(context);
                }
            }
        }
        return instance;
    }

    public void getMessageInfo(final String messageId, final Callback<MessageInfo> callback) {
        new ApiEndpoint<MessageInfo>(context) {
            @Override
            public Call createCall() {
                return getService(NoticeApi.class).getNotice(messageId);
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                if (callback != null) {
                    callback.onError(errorCode, errorMessage);
                }
            }

            @Override
            public void onResponse(MessageInfo obj) {
                if (callback != null) {
                    callback.onSuccess(obj);
                }
            }
        }.execute();
    }

    public void listMessages(int page, final Callback<MessageList> callback) {
        final Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        // Page size is fixed at 10, half the customer list's 20, and page is turned into a string
        // as given.
        params.put("limit", "10");
        new ApiEndpoint<MessageList>(context) {
            @Override
            public Call createCall() {
                return getService(NoticeApi.class).listNotices(params);
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                if (callback != null) {
                    callback.onError(errorCode, errorMessage);
                }
            }

            @Override
            public void onResponse(MessageList obj) {
                if (callback != null) {
                    callback.onSuccess(obj);
                }
            }
        }.execute();
    }

    public void bindAccount(final String messageId, String accountId, final Callback<String> callback) {
        // The body is {"account_id": accountId}, passed to the ApiEndpoint constructor and read
        // back with getRequestBody when the call is created. A JSONException is only printed, and
        // the request is still sent.
        JSONObject data = new JSONObject();
        try {
            data.put("account_id", accountId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new ApiEndpoint<String>(context, data) {
            @Override
            public Call createCall() {
                // messageId goes to updateNotice as its own argument, separate from the JSON body.
                return getService(NoticeApi.class).updateNotice(messageId, getRequestBody());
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
