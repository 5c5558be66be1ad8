/*
 * Wraps a set of miscellaneous server calls behind one process-wide instance, and also runs a
 * small queue of deferred tasks. Each request method builds an anonymous ApiEndpoint and then
 * calls execute on it. Its createCall picks the MiscApi call, and its onFailure and onResponse
 * forward to the caller's Callback; when that Callback is null the result is dropped. The task
 * queue is fed by addTask and drained one entry at a time by runNextTask, which onTick triggers on
 * every third call. The theme fetched by loadThemeStyle is kept in a field, so later code can read
 * it through getThemeStyle without another request.
 */
package com.velrania.gfPay.api;

import android.content.Context;

import com.velrania.gfPay.bean.ActivityInfo;
import com.velrania.gfPay.bean.ActivityList;
import com.velrania.gfPay.bean.ThemeStyle;
import com.velrania.gfPay.bean.TransactionOfDay;
import com.velrania.gfPay.bean.UnhandledTask;
import com.velrania.gfPay.bean.VersionInfo;
import com.velrania.gfPay.common.Callback;
import com.velrania.gfPay.http.request.ApiEndpoint;
import com.velrania.gfPay.api2.MiscApi;
import com.velrania.gfPay.image.StringUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class AppService extends BaseApi {

    /**
     * Last theme returned by loadThemeStyle. It stays null until a load succeeds and is
     * overwritten by each later successful load.
     */
    private ThemeStyle theme;

    /**
     * Pending tasks in insertion order. The order matters because runNextTask breaks priority ties
     * in favour of the later entry.
     */
    private List<UnhandledTask> unhandledTasks = new ArrayList<>();
    /**
     * Counts onTick calls since the last queue run, so between runs it only holds 0, 1 or 2.
     */
    private int taskCounter = 0;

    private static volatile AppService instance;

    public AppService(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * instance, and the lock ensures only one is created. The Context of the first caller is the
     * one kept, and later arguments are ignored.
     */
    public static AppService getInstance(Context context) {
        if (instance == null) {
            synchronized (AppService.class) {
                if (instance == null) {
                    instance = new AppService(context);
                }
            }
        }
        return instance;
    }

    // 每调用三次执行一个待处理任务
    public void onTick() {
        // Example: three ticks take the counter to 1, 2 and 3, then one task runs and the counter
        // goes back to 0. A tick that reaches 3 with an empty queue still resets the counter, so
        // nothing is carried over.
        taskCounter++;
        if (taskCounter >= 3) {
            runNextTask();
            taskCounter = 0;
        }
    }

    public void cancelMonDelay(final Callback<String> callback) {
        new ApiEndpoint<String>(context) {
            @Override
            public Call createCall() {
                return getService(MiscApi.class).cancelMonDelay();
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

    public void downloadFile(String url, final Callback<ResponseBody> callback) {
        // Unlike the other requests here, this endpoint is built with a second constructor
        // argument of true. The raw ResponseBody is handed to the callback as it arrives.
        new ApiEndpoint<ResponseBody>(context, true) {
            @Override
            public Call createCall() {
                return getService(MiscApi.class).downloadStream(url);
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                if (callback != null) {
                    callback.onError(errorCode, errorMessage);
                }
            }

            @Override
            public void onResponse(ResponseBody obj) {
                if (callback != null) {
                    callback.onSuccess(obj);
                }
            }
        }.execute();
    }

    /**
     * Appends without checking for duplicates, so the same task added twice can run twice.
     */
    public void addTask(UnhandledTask task) {
        unhandledTasks.add(task);
    }

    // 取出优先级数值最小的任务并执行，数值相同时取后加入的
    public void runNextTask() {
        if (unhandledTasks.isEmpty()) {
            return;
        }
        // A starting bound of 8 means a task with priority above 8 never matches. When only such
        // tasks are queued, the method returns without running anything and they stay in the list.
        int highestPriority = 8;
        UnhandledTask task = null;
        for (UnhandledTask aTask : unhandledTasks) {
            // Using <= rather than < lets a later task with equal priority replace an earlier one.
            // Example: queued priorities 3, 1, 1 select the third entry.
            if (aTask.priority <= highestPriority) {
                highestPriority = aTask.priority;
                task = aTask;
            }
        }
        if (task == null) {
            return;
        }
        // Removed before running, so the list no longer holds the task while its runnable
        // executes. If run() throws, the task is already gone from the queue.
        unhandledTasks.remove(task);
        task.runnable.run();
    }

    public void getActivityInfo(String activityId, Callback<ActivityInfo> callback) {
        new ApiEndpoint<ActivityInfo>(context) {
            @Override
            public Call createCall() {
                return getService(MiscApi.class).getActivityInfo(activityId);
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                if (callback != null) {
                    callback.onError(errorCode, errorMessage);
                }
            }

            @Override
            public void onResponse(ActivityInfo obj) {
                if (callback != null) {
                    callback.onSuccess(obj);
                }
            }
        }.execute();
    }

    /**
     * All three values go into the query map unchanged, including null or empty ones. There is no
     * blank-filtering here, unlike InvoiceService.
     */
    public void listActivities(String type, String page, String limit, Callback<ActivityList> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("page", page);
        params.put("limit", limit);
        params.put("type", type);
        new ApiEndpoint<ActivityList>(context) {
            @Override
            public Call createCall() {
                return getService(MiscApi.class).getActivities(params);
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                if (callback != null) {
                    callback.onError(errorCode, errorMessage);
                }
            }

            @Override
            public void onResponse(ActivityList obj) {
                if (callback != null) {
                    callback.onSuccess(obj);
                }
            }
        }.execute();
    }

    public void checkVersion(Callback<VersionInfo> callback) {
        new ApiEndpoint<VersionInfo>(context) {
            @Override
            public Call createCall() {
                return getService(MiscApi.class).getVersion();
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                if (callback != null) {
                    callback.onError(errorCode, errorMessage);
                }
            }

            @Override
            public void onResponse(VersionInfo obj) {
                if (callback != null) {
                    callback.onSuccess(obj);
                }
            }
        }.execute();
    }

    public void fetchServiceInfo(Callback<String> callback) {
        new ApiEndpoint<String>(context) {
            @Override
            public Call createCall() {
                // The result is passed on as a plain String; no parsing happens in this class.
                return getService(MiscApi.class).getRetailView();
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

    public void loadThemeStyle(Callback<ThemeStyle> callback) {

        new ApiEndpoint<ThemeStyle>(context) {
            @Override
            public Call createCall() {
                return getService(MiscApi.class).getThemeStyle();
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                if (callback != null) {
                    callback.onError(errorCode, errorMessage);
                }
            }

            @Override
            public void onResponse(ThemeStyle obj) {
                StringUtils2.log("------>getStyle:obj:" + obj);
                // Cached before the callback runs, so the callback itself can already read the new
                // value through getThemeStyle.
                theme = obj;
                if (callback != null) {
                    callback.onSuccess(obj);
                }
            }
        }.execute();

    }

    public ThemeStyle getThemeStyle() {
        return theme;
    }

    /**
     * Sends begin, end and app_client_ids exactly as given, with no blank-filtering, to
     * getCommonData.
     */
    public void loadDailyTransactions(String appClientIds, String begin, String end, Callback<TransactionOfDay> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("begin", begin);
        params.put("end", end);
        params.put("app_client_ids", appClientIds);
        new ApiEndpoint<TransactionOfDay>(context) {
            @Override
            public Call createCall() {
                return getService(MiscApi.class).getCommonData(params);
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                if (callback != null) {
                    callback.onError(errorCode, errorMessage);
                }
            }

            @Override
            public void onResponse(TransactionOfDay obj) {
                if (callback != null) {
                    callback.onSuccess(obj);
                }
            }
        }.execute();
    }

    /**
     * Counterpart to cancelMonDelay: same String-callback pattern, with no request parameters.
     */
    public void applyMonDelay(Callback<String> callback) {
        new ApiEndpoint<String>(context) {
            @Override
            public Call createCall() {
                return getService(MiscApi.class).applyMonDelay();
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
