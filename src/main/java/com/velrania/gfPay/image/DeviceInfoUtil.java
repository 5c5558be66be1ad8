package com.velrania.gfPay.image;

import android.content.Context;
import android.telephony.TelephonyManager;

public class DeviceInfoUtil {
    /**
     * Returns the telephony device id, or null when there is none or the app may not read it.
     */
    public static String getDeviceId(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            return tm == null ? null : tm.getDeviceId();
        } catch (SecurityException e) {
            return null;
        }
    }
}
