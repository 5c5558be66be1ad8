/*
 * Keeps the signed-in account in a process-wide singleton and wraps each server call in an
 * ApiEndpoint. Its createCall picks the service method, and its onResponse and onFailure mostly
 * forward to the caller's Callback. Login stores the UserInfo in memory and as JSON in
 * preferences. Every change of account also sets the static ApiEndpoint.accountKey, so these three
 * stay in step. Logout clears all three and restarts MainActivity. A captcha request registers the
 * device first when no registration is loaded. Merchant and bank responses arrive as raw JSON text
 * and are parsed here into groups.
 */
package com.velrania.gfPay.api;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velrania.gfPay.api2.PaymentApi;
import com.velrania.gfPay.api2.UserApi;
import com.velrania.gfPay.bean.ItemObj;
import com.velrania.gfPay.bean.MerchantInfoItem;
import com.velrania.gfPay.bean.RegisterInfo;
import com.velrania.gfPay.bean.SubPartner;
import com.velrania.gfPay.bean.UserClientInfo;
import com.velrania.gfPay.bean.UserInfo;
import com.velrania.gfPay.bean.VCodeInfo;
import com.velrania.gfPay.common.AppConfig;
import com.velrania.gfPay.common.Callback;
import com.velrania.gfPay.http.request.ApiEndpoint;
import com.velrania.gfPay.image.ConfigUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * 用户、登录与商户信息。The signed-in user is kept in memory and stored as "user_info_", so a
 * later start is still signed in; the device registration is stored as "user_register_info_".
 */
public class ApiManager extends BaseApi {

    /**
     * Created once from the application context, so it holds no Activity.
     */
    private static ApiManager instance;

    /**
     * Null means signed out; every account getter below reads from it.
     */
    private UserInfo userInfo;
    /**
     * Filled by fetchSubPartners and emptied by logout; it starts empty and is never set to null.
     */
    private List<SubPartner> subPartners = new ArrayList<>();

    private ApiManager(Context context) {
        super(context);
        AppConfig.loadRegisterInfo(context);
        // An empty stored value, as logout writes, makes Gson return null, so a later start is
        // signed out.
        userInfo = new Gson().fromJson(ConfigUtils.getString(context, "user_info_"), UserInfo.class);
        // Keeps the request key in step with the restored account; it is an empty string when no
        // one is signed in.
        ApiEndpoint.accountKey = getAccountId();
    }

    /**
     * Double-checked creation; the application context is taken so that an Activity passed in is
     * not kept.
     */
    public static ApiManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ApiManager.class) {
                if (instance == null) {
                    instance = new ApiManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Only the in-memory user decides this; the stored JSON matters only when the singleton is
     * built.
     */
    public boolean isLoggedIn() {
        return userInfo != null;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public String getAccountId() {
        // Each of these getters returns an empty string, not null, when there is no user or its
        // client record is missing.
        return userInfo == null || userInfo.getClient() == null ? "" : userInfo.getClient().getAccount_id();
    }

    public String getUserId() {
        return userInfo == null || userInfo.getClient() == null ? "" : userInfo.getClient().getUsername();
    }

    public String getCurrentClientId() {
        return userInfo == null || userInfo.getClient() == null ? "" : String.valueOf(userInfo.getClient().getClient_id());
    }

    public String getPartnerCode() {
        return userInfo == null || userInfo.getClient() == null ? "" : userInfo.getClient().getClient_moniker();
    }

    public List<SubPartner> getSubPartners() {
        return subPartners;
    }

    /**
     * Pairs up the arguments as key and value: json("a", "1", "b") gives {"a":"1"}, because the
     * loop bound drops an unpaired trailing key. A null value removes the key rather than storing
     * null. A null key throws into the catch, which ends the loop and drops the remaining pairs.
     */
    private JSONObject json(String... keyValues) {
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                object.put(keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Fetches a captcha; a device without a registration registers first, so that every later
     * request is signed.
     */
    public void requestVerifyCode(final Callback<VCodeInfo> callback) {
        // Without a registration the call is deferred: it registers, then calls this method again,
        // and passes a registration failure straight to the caller.
        if (AppConfig.registerInfo == null) {
            registerDevice(new Callback<RegisterInfo>() {
                @Override
                public void onSuccess(RegisterInfo data) {
                    requestVerifyCode(callback);
                }

                @Override
                public void onError(String code, String errorMsg) {
                    callback.onError(code, errorMsg);
                }
            });
            return;
        }
        new ApiEndpoint<VCodeInfo>(context) {
            @Override
            public Call createCall() {
                // Reached only when a registration is loaded.
                return getService(UserApi.class).getCaptcha();
            }

            @Override
            public void onResponse(VCodeInfo obj) {
                callback.onSuccess(obj);
            }

            @Override
            public void onFailure(String code, String message) {
                callback.onError(code, message);
            }
        }.execute();
    }

    private void registerDevice(final Callback<RegisterInfo> callback) {
        // The device is identified by the UUID that AppConfig supplies.
        new ApiEndpoint<RegisterInfo>(context, json("device_id", AppConfig.getDeviceUuid(context))) {
            @Override
            public Call createCall() {
                return getService(UserApi.class).registerDevice(getRequestBody());
            }

            @Override
            public void onResponse(RegisterInfo obj) {
                // Saved, and AppConfig.loadRegisterInfo called, before the caller is told of
                // success, so the retry in requestVerifyCode runs after both.
                ConfigUtils.putString(context, "user_register_info_", new Gson().toJson(obj));
                AppConfig.loadRegisterInfo(context);
                callback.onSuccess(obj);
            }

            @Override
            public void onFailure(String code, String message) {
                callback.onError(code, message);
            }
        }.execute();
    }

    public void login(String account, String password, String verifyKey, String verifyCode, final Callback<UserInfo> callback) {
        // All four fields go in one body; a null captcha key or code is left out by json.
        JSONObject body = json("username", account, "password", password, "captcha_key", verifyKey, "captcha", verifyCode);
        new ApiEndpoint<UserInfo>(context, body) {
            @Override
            public Call createCall() {
                return getService(UserApi.class).signIn(getRequestBody());
            }

            @Override
            public void onResponse(UserInfo obj) {
                // Memory, preferences and the request key are all updated before the caller hears
                // of success, so the callback already sees a signed-in state.
                userInfo = obj;
                ConfigUtils.putString(context, "user_info_", new Gson().toJson(obj));
                ApiEndpoint.accountKey = getAccountId();
                callback.onSuccess(obj);
            }

            @Override
            public void onFailure(String code, String message) {
                callback.onError(code, message);
            }
        }.execute();
    }

    /**
     * Ends the session on the server and here, then opens MainActivity anew, which shows the login
     * page.
     */
    public void logout(final Context activityContext) {
        // The sign-out request is fire-and-forget: both of its outcomes are ignored, and the local
        // session is cleared right after it starts, whatever the server answers.
        new ApiEndpoint<String>(context) {
            @Override
            public Call createCall() {
                return getService(UserApi.class).signOut();
            }

            @Override
            public void onResponse(String obj) {
            }

            @Override
            public void onFailure(String code, String message) {
            }
        }.execute();
        userInfo = null;
        subPartners.clear();
        ConfigUtils.putString(context, "user_info_", "");
        ApiEndpoint.accountKey = "";
        // NEW_TASK lets a non-Activity context start it, and CLEAR_TASK removes every activity in
        // the task, so MainActivity starts fresh and, with userInfo null, shows the login page.
        Intent intent = new Intent().setClassName(activityContext, "com.velrania.gfPay.MainActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activityContext.startActivity(intent);
    }

    public void modifyPassword(final String accountId, String oldPassword, String newPassword, Callback<String> callback) {
        final JSONObject body = json("old_password", oldPassword, "new_password", newPassword);
        new ApiEndpoint<String>(context, body) {
            @Override
            public Call createCall() {
                // The account id goes into the request path and the passwords into the body.
                return getService(UserApi.class).updatePartnerPassword(accountId, getRequestBody());
            }

            @Override
            public void onResponse(String obj) {
                callback.onSuccess(obj);
            }

            @Override
            public void onFailure(String code, String message) {
                callback.onError(code, message);
            }
        }.execute();
    }

    public void checkRefundPassword(String password, Callback<String> callback) {
        // The server checks the refund password; success or failure is passed on unchanged.
        new ApiEndpoint<String>(context, json("refund_password", password)) {
            @Override
            public Call createCall() {
                return getService(UserApi.class).verifyRefundPassword(getRequestBody());
            }

            @Override
            public void onResponse(String obj) {
                callback.onSuccess(obj);
            }

            @Override
            public void onFailure(String code, String message) {
                callback.onError(code, message);
            }
        }.execute();
    }

    public void resetRefundPassword(String oldPassword, String newPassword, Callback<String> callback) {
        new ApiEndpoint<String>(context, json("old_refund_password", oldPassword, "new_refund_password", newPassword)) {
            @Override
            public Call createCall() {
                return getService(UserApi.class).resetRefundPassword(getRequestBody());
            }

            @Override
            public void onResponse(String obj) {
                callback.onSuccess(obj);
            }

            @Override
            public void onFailure(String code, String message) {
                callback.onError(code, message);
            }
        }.execute();
    }

    /**
     * Confirms a web login whose code was scanned.
     */
    public void confirmQrLogin(final String code, Callback<String> callback) {
        new ApiEndpoint<String>(context) {
            @Override
            public Call createCall() {
                // The scanned code is sent as the request's argument; the server's reply is handed
                // on as text.
                return getService(UserApi.class).getPartnerSigninQrCode(code);
            }

            @Override
            public void onResponse(String obj) {
                callback.onSuccess(obj);
            }

            @Override
            public void onFailure(String code, String message) {
                callback.onError(code, message);
            }
        }.execute();
    }

    public void updateClientContact(String name, String phone, String email, String clientId, Callback<String> callback) {
        // Sends the contact fields and client id in one body; the in-memory ClientInfo is not
        // changed here.
        JSONObject body = json("contact_person", name, "contact_phone", phone, "contact_email", email, "client_id", clientId);
        new ApiEndpoint<String>(context, body) {
            @Override
            public Call createCall() {
                return getService(UserApi.class).updateClient(getRequestBody());
            }

            @Override
            public void onResponse(String obj) {
                callback.onSuccess(obj);
            }

            @Override
            public void onFailure(String code, String message) {
                callback.onError(code, message);
            }
        }.execute();
    }

    public void updateValue(String key, String value, Callback<String> callback) {
        // Uses the same endpoint as updateClientContact, but with a single field chosen by the
        // caller.
        new ApiEndpoint<String>(context, json(key, value)) {
            @Override
            public Call createCall() {
                return getService(UserApi.class).updateClient(getRequestBody());
            }

            @Override
            public void onResponse(String obj) {
                callback.onSuccess(obj);
            }

            @Override
            public void onFailure(String code, String message) {
                callback.onError(code, message);
            }
        }.execute();
    }

    public void updatePaySetting(final String settingId, String state, Callback<String> callback) {
        // The setting id is both the path argument and the body key, so updatePaySetting(id, "1")
        // sends {id: "1"} to the path for that id.
        new ApiEndpoint<String>(context, json(settingId, state)) {
            @Override
            public Call createCall() {
                return getService(UserApi.class).modifyChannel(settingId, getRequestBody());
            }

            @Override
            public void onResponse(String obj) {
                callback.onSuccess(obj);
            }

            @Override
            public void onFailure(String code, String message) {
                callback.onError(code, message);
            }
        }.execute();
    }

    public void setCustomRate(String rate, Callback<String> callback) {
        // Goes through setOption, so the surcharge endpoint receives {"customer_surcharge_rate":
        // rate}.
        setOption("customer_surcharge_rate", rate, callback);
    }

    public void setOption(String key, String value, Callback<String> callback) {
        new ApiEndpoint<String>(context, json(key, value)) {
            @Override
            public Call createCall() {
                // Any single key is sent to PaymentApi's surcharge update, not to the user
                // endpoint.
                return getService(PaymentApi.class).updateSurcharge(getRequestBody());
            }

            @Override
            public void onResponse(String obj) {
                callback.onSuccess(obj);
            }

            @Override
            public void onFailure(String code, String message) {
                callback.onError(code, message);
            }
        }.execute();
    }

    public void fetchUserClientInfo(final Callback<UserClientInfo> callback) {
        new ApiEndpoint<UserClientInfo>(context) {
            @Override
            public Call createCall() {
                // The result is passed straight through; userInfo is not updated from it.
                return getService(UserApi.class).getCurrentUser();
            }

            @Override
            public void onResponse(UserClientInfo obj) {
                callback.onSuccess(obj);
            }

            @Override
            public void onFailure(String code, String message) {
                callback.onError(code, message);
            }
        }.execute();
    }

    public void fetchSubPartners(final Callback<List<SubPartner>> callback) {
        new ApiEndpoint<List<SubPartner>>(context) {
            @Override
            public Call createCall() {
                return getService(UserApi.class).listSubPartners();
            }

            @Override
            public void onResponse(List<SubPartner> obj) {
                // A null list becomes empty, so getSubPartners never returns null. The caller
                // receives the cached list itself, so changing it changes the cache.
                subPartners = obj == null ? new ArrayList<SubPartner>() : obj;
                callback.onSuccess(subPartners);
            }

            @Override
            public void onFailure(String code, String message) {
                callback.onError(code, message);
            }
        }.execute();
    }

    /**
     * The merchant's information as rows: a title row (type 0) for each group, then an entry row
     * (type 1) for each of its entries.
     */
    public void getMerchantInfo(final Callback<List<ItemObj<MerchantInfoItem, MerchantInfoItem.GroupArrayBean>>> callback) {
        // Typed as String so that parseGroups turns the raw JSON into groups here instead of the
        // endpoint doing it.
        new ApiEndpoint<String>(context) {
            @Override
            public Call createCall() {
                return getService(UserApi.class).getClientInfo();
            }

            @Override
            public void onResponse(String obj) {
                List<ItemObj<MerchantInfoItem, MerchantInfoItem.GroupArrayBean>> rows = new ArrayList<>();
                for (MerchantInfoItem group : parseGroups(obj)) {
                    // For example, groups with 2 and 3 entries give 7 rows: title, entry, entry,
                    // title, entry, entry, entry. A title row has a null entry, and each entry row
                    // also carries its group.
                    rows.add(new ItemObj<MerchantInfoItem, MerchantInfoItem.GroupArrayBean>(group, null, 0));
                    for (MerchantInfoItem.GroupArrayBean entry : group.getGroup_array()) {
                        rows.add(new ItemObj<>(group, entry, 1));
                    }
                }
                // Sent even when there are no groups, as an empty list.
                callback.onSuccess(rows);
            }

            @Override
            public void onFailure(String code, String message) {
                callback.onError(code, message);
            }
        }.execute();
    }

    public void getBankAccountInfo(final Callback<List<MerchantInfoItem.GroupArrayBean>> callback) {
        new ApiEndpoint<String>(context) {
            @Override
            public Call createCall() {
                return getService(UserApi.class).getBankAccountInfo();
            }

            @Override
            public void onResponse(String obj) {
                // Flattens the entries of all groups in order and drops the group titles.
                List<MerchantInfoItem.GroupArrayBean> entries = new ArrayList<>();
                for (MerchantInfoItem group : parseGroups(obj)) {
                    entries.addAll(group.getGroup_array());
                }
                callback.onSuccess(entries);
            }

            @Override
            public void onFailure(String code, String message) {
                callback.onError(code, message);
            }
        }.execute();
    }

    private List<MerchantInfoItem> parseGroups(String data) {
        // An empty body, or JSON that Gson reads as null, yields an empty list, so callers can
        // loop without a null check.
        List<MerchantInfoItem> groups = TextUtils.isEmpty(data) ? null
                : new Gson().<List<MerchantInfoItem>>fromJson(data, new TypeToken<List<MerchantInfoItem>>() {}.getType());
        return groups == null ? new ArrayList<MerchantInfoItem>() : groups;
    }
}
