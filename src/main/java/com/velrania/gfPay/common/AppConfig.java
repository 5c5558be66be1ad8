/*
 * Keeps app-wide client settings and the loaded device registration, and turns them into request
 * headers and a request signature. loadRegisterInfo fills the static registerInfo from stored
 * JSON; until then the id getters and signRequest return empty strings. buildHeaders joins the
 * registration ids with a UUID built from device identifiers, plus the app version, the channel
 * and a language code. signRequest hashes the device id, the auth code and the URL path.
 */
package com.velrania.gfPay.common;

import android.content.Context;
import android.content.res.Resources;
import android.provider.Settings;
import android.text.TextUtils;

import com.velrania.gfPay.bean.RegisterInfo;
import com.velrania.gfPay.image.ConfigUtils;
import com.velrania.gfPay.image.DeviceInfoUtil;
import com.velrania.gfPay.image.Md5Utils;
import com.velrania.gfPay.image.StringUtils2;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

public class AppConfig {
    public static boolean debugMode = true;

    public static String baseUrl = "https://server.example"; //Server Base URL
    public static String acceptLanguage = "zh-CN,zh;q=0.5";

    /**
     * Shared by the getters, buildHeaders and signRequest, and null until loadRegisterInfo decodes
     * a stored value.
     */
    public static RegisterInfo registerInfo;

    public static boolean isPay;

    /**
     * The base URL that requests go to: the system property "gfpay.server" when it is set (a
     * server on this machine), else the configured host.
     */
    public static String serverUrl(String configured) {
        return System.getProperty("gfpay.server", configured);
    }

    /**
     * This returns an empty string only when nothing is loaded, while a null field in a loaded
     * bean passes through as null. The two getters below follow the same rule.
     */
    public static String getAuthCode(){
        String authCode = "";
        if(registerInfo != null){
            authCode = registerInfo.getAuth_code();
        }
        return authCode;
    }

    public static String getClientId(){
        String clientId = "";
        if(registerInfo != null){
            clientId = registerInfo.getClient_id();
        }
        return clientId;
    }

    public static String getDevId(){
        String devId = "";
        if(registerInfo != null){
            devId = registerInfo.getDev_id();
        }
        return devId;
    }

    public static String getLanguageCode(Context context) {
        String languageCode = "zh-cn,zh;q=0.5"; //default
        try {
            String setting = ConfigUtils.getString(context, "app_language_settings_");
            // a missing setting falls back to the system language
            if (setting == null) setting = "";
            // Values 1 to 4 pick a fixed language. Any other value, including the empty fallback,
            // takes the system locale's language, so a French system yields fr.
            switch(setting) {
                case "1":
                    languageCode = "zh-cn,zh;q=0.5";
                    break;
                case "2":
                    languageCode = "en";
                    break;
                case "3":
                    languageCode = "ja"; //ja 日文
                    break;
                case "4":
                    languageCode = "fr"; //fr 法文
                    break;
                default:
                    Locale locale = Resources.getSystem().getConfiguration().locale;
                    languageCode = locale.getLanguage();
            }
        }catch(NullPointerException e){
        }
        // A NullPointerException in the block above leaves the zh-cn default in place.
        return languageCode;
    }

    public static void loadRegisterInfo(Context context){
        try {
            String json = ConfigUtils.getString(context, "user_register_info_");
            // Malformed JSON throws before the assignment happens, so any earlier registerInfo
            // stays as it was.
            registerInfo = new GsonBuilder().create().fromJson(json, RegisterInfo.class);
            StringUtils2.log("Cache.Register loaded");
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    public static HashMap<String, String> buildHeaders(Context context, String apiUrl){
        String deviceToken = getDevId();
        // Dashes become underscores, so ab-cd is sent as ab_cd, and with no registration the token
        // is empty.
        if (!TextUtils.isEmpty(deviceToken)) deviceToken = deviceToken.replace("-", "_");
        else deviceToken = "";
        System.out.println("----->channel:" + StringUtils2.getChannel(context) + ":" +  AppConfig.getLanguageCode(context));
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Accept-Language",  AppConfig.getLanguageCode(context));
        headers.put("User-Agent", "SampleClient");
        headers.put("Content-Type", "SampleClient");
        // Device id, type, version and token each go out twice with the same value, once under an
        // underscore name and once under a hyphenated name.
        headers.put("device_id", getDeviceUuid(context));
        headers.put("client_type", "android");
        headers.put("device_version", StringUtils2.getVersionName(context));
        headers.put("device_token", deviceToken);
        headers.put("channel", StringUtils2.getChannel(context));
        headers.put("Device-Id", getDeviceUuid(context));
        headers.put("Device-Type", "android");
        headers.put("Device-Version", StringUtils2.getVersionName(context));
        headers.put("Device-Token", deviceToken);
        // The client and merchant headers are added only when a loaded registration has a
        // non-empty client id.
        if(!TextUtils.isEmpty(getClientId())){
            headers.put("client_id", getClientId());
            headers.put("Merchant-Id", getClientId());
        }
        return headers;
    }

    //请求的签名
    public static String signRequest(String apiUrl){
        if(registerInfo == null) return "";
        String request = null;
        String devId = registerInfo.getDev_id();
        String authCode = registerInfo.getAuth_code();
        String path = null;
        try {
            // Only the path is signed. For a URL with path /api/v1.0/retail/app/common and query
            // x=1, the signed text is devId&authCode&/api/v1.0/retail/app/common.
            path = new URL(apiUrl).getPath();
            request = devId +"&"+ authCode +"&"+ path;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        String signature = Md5Utils.md5(request).toUpperCase();
        return signature;
    }

    public static String getDeviceUuid(Context context){
        String deviceId = "" + DeviceInfoUtil.getDeviceId(context);
        String androidId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The Android id's hash, sign-extended, fills the high half. The device id's hash shifted
        // left by 32 fills the low half, so its bottom 32 bits are zero; a hash of 1 gives
        // 0x0000000100000000. A null id hashes as the text null.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long)deviceId.hashCode()) << 32);
        String uuid = deviceUuid.toString();
        StringUtils2.log("UUID="+uuid);
        return uuid;
    }
}
