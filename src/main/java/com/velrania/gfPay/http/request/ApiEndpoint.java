/*
 * Base for one server request per instance. A subclass implements createCall, usually through
 * getService with a Retrofit interface, and execute enqueues that call. The answer reaches
 * onResponse or onFailure on the main thread. getService builds a fresh OkHttp client whose
 * interceptor adds the configured headers and two signature headers to every request. A body given
 * to the constructor is sent as JSON through getRequestBody.
 */
package com.velrania.gfPay.http.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.velrania.gfPay.common.AppConfig;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.Executor;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * One server request: the subclass builds the call in createCall() from getService(...), and gets
 * the answer in onResponse(T) or onFailure(code, message). Requests go to baseUrl (the region's
 * host), or to the base URL in the system property "gfpay.server" when it is set.
 */
public abstract class ApiEndpoint<T> {
    /**
     * Public and static, so one value serves every request in the process; a change affects only
     * services built afterwards.
     */
    public static String baseUrl = "https://checkout-ca.example";
    /** The signed-in account; keys the settings stored per account. */
    public static String accountKey = "";

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    protected Context context;
    private boolean rawStream;
    /**
     * Null when no body is given; getRequestBody then sends an empty JSON object.
     */
    private JSONObject body;

    public ApiEndpoint(Context context) {
        this.context = context;
    }

    /** rawStream: the answer is handed over as the ResponseBody, unconverted. */
    public ApiEndpoint(Context context, boolean rawStream) {
        this.context = context;
        this.rawStream = rawStream;
    }

    public ApiEndpoint(Context context, JSONObject body) {
        this.context = context;
        this.body = body;
    }

    public abstract Call createCall();

    public abstract void onResponse(T obj);

    public abstract void onFailure(String code, String message);

    public RequestBody getRequestBody() {
        // For example, no body gives "{}" with the JSON media type.
        return RequestBody.create(JSON, body == null ? "{}" : body.toString());
    }

    public <S> S getService(Class<S> service) {
        // Each getService call builds its own client and Retrofit instance, so requests share
        // nothing.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                // The full URL, query included, is the input to both header building and signing.
                String url = request.url().toString();
                Request.Builder builder = request.newBuilder();
                for (Map.Entry<String, String> header : AppConfig.buildHeaders(context, url).entrySet()) {
                    builder.header(header.getKey(), header.getValue());
                }
                // Both signature headers carry the same value computed from the URL.
                builder.header("royalpay_sign", AppConfig.signRequest(url));
                builder.header("Global-Sign", AppConfig.signRequest(url));
                // Set with header(), so each of these replaces any earlier header with the same
                // name.
                return chain.proceed(builder.build());
            }
        }).build();
        final Handler mainThread = new Handler(Looper.getMainLooper());
        // Answers are handed over on the main thread, where the pages update their views.
        Retrofit.Builder retrofit = new Retrofit.Builder().baseUrl(AppConfig.serverUrl(baseUrl)).client(client)
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        mainThread.post(command);
                    }
                });
        // Without converters Retrofit can only hand back ResponseBody or Void, which is what
        // raw-stream requests expect.
        if (!rawStream) {
            // Scalars comes first so String answers stay plain text; Gson handles the other types.
            retrofit.addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create());
        }
        return retrofit.build().create(service);
    }

    @SuppressWarnings("unchecked")
    public void execute() {
        createCall().enqueue(new retrofit2.Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                // Only 2xx statuses count as success, and the body can still be null, for example
                // on 204.
                if (response.isSuccessful()) {
                    ApiEndpoint.this.onResponse(response.body());
                    return;
                }
                // Starts from the HTTP status and reason, for example "500" and its message. These
                // are replaced below when the error body is a JSON object.
                String code = String.valueOf(response.code());
                String message = response.message();
                try {
                    ResponseBody error = response.errorBody();
                    // A missing error body becomes "", which JSONObject rejects, so the status
                    // values stand.
                    JSONObject json = new JSONObject(error == null ? "" : error.string());
                    // optString keeps the HTTP value when the key is absent.
                    code = json.optString("code", code);
                    message = json.optString("message", message);
                } catch (Exception e) {
                    // not the server's error form: the HTTP status stands
                }
                ApiEndpoint.this.onFailure(code, message);
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                // Network errors and conversion errors both arrive here with code "-1" and the
                // throwable's message, which can be null.
                ApiEndpoint.this.onFailure("-1", t.getMessage());
            }
        });
    }
}
