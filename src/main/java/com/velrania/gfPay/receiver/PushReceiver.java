/*
 * Receives JPush SDK broadcasts, logs each one with all its extras, and then branches on the
 * intent action. Only a notification-opened broadcast does more than log. Its extra string passes
 * through relayToMain to startMainActivity, which wraps it in an Action and launches MainActivity
 * in a new task. Each other known action logs one value read from the extras, and any unmatched
 * action is logged as unhandled.
 */
package com.velrania.gfPay.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.velrania.gfPay.MainActivity;
import com.velrania.gfPay.bean.Action;
import com.velrania.gfPay.image.StringUtils2;

public class PushReceiver extends BroadcastReceiver {
    private static final String TAG = "PushReceiver";
    @Override
    public void onReceive(Context context, Intent intent) {
        // The same bundle feeds the log line and every branch below, so each branch reads extras
        // that were just logged.
        Bundle bundle = intent.getExtras();
        StringUtils2.log("[" + TAG + "] onReceive - " + intent.getAction() + ", extras: " + bundleToString(bundle));

        // Each comparison puts the literal first, so a null action falls through to the unhandled
        // branch without throwing.
        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
            String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
            StringUtils2.log("[" + TAG + "] Registration Id : " + regId);
        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
            StringUtils2.log("[" + TAG + "] Custom Message Received:" + bundle.getString("cn.jpush.android.MESSAGE"));
        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            StringUtils2.log("[" + TAG + "] Received");
            // The notification id is stored as an int, so it is read with getInt; bundleToString
            // applies the same rule to this key.
            int notificationId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
            StringUtils2.log("[" + TAG + "] Received ID:" + notificationId);
        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            String msg = bundle.getString("cn.jpush.android.EXTRA");
            StringUtils2.log("[" + TAG + "] Opened:" + msg);
            // Only this branch leaves the receiver. The opened notification's extra payload is
            // forwarded to MainActivity, and it is null if the key is absent.
            relayToMain(context, msg);
        } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
            StringUtils2.log("[" + TAG + "] Callback: " + bundle.getString("cn.jpush.android.EXTRA"));
        } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
            // Connection state arrives as a boolean extra, with false used when the key is
            // missing.
            boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
            StringUtils2.log("[" + TAG + "]" + intent.getAction() + " connected state change to " + connected);
        } else {
            StringUtils2.log("[" + TAG + "] Unhandled intent - " + intent.getAction());
        }
    }

    /**
     * 打开 MainActivity 并传递推送内容
     */
    private void relayToMain(Context context, String message) {
        startMainActivity(context, message);
    }

    /**
     * Builds an Action with code 1000 that carries the push text in obj, and sends it under the
     * EXTRA_ACTION key, which the receiving activity must read with the same key.
     */
    public void startMainActivity(Context context, String message) {
        Action action = new Action(1000);
        action.obj = message;

        Intent intent = new Intent(context,MainActivity.class);
        intent.putExtra("EXTRA_ACTION",action);
        // The context given to a receiver is not an Activity, so FLAG_ACTIVITY_NEW_TASK is needed
        // for startActivity to work from here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // 拼接所有的 intent extra 数据
    private static String bundleToString(Bundle bundle){
        StringBuilder sb = new StringBuilder();
        // Each key becomes a line "\nkey:K, value:V". The two known non-string keys use their
        // typed getters, and every other key is read with getString, which yields null for values
        // that are not strings.
        for (String key : bundle.keySet()) {
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            }else if(key.equals("cn.jpush.android.CONNECTION_CHANGE")){
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            }
            else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

}
