package com.velrania.gfPay.image;

import android.os.Environment;

public class DeviceUtils {
    /**
     * True when external storage is mounted and writable, so files can be cached there.
     */
    public static boolean isSdCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
