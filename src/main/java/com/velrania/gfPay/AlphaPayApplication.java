package com.velrania.gfPay;

import android.app.Application;
import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.velrania.gfPay.image.ConfigUtils;

public class AlphaPayApplication extends Application {

    private static AlphaPayApplication instance;

    public static AlphaPayApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Fresco.initialize(this);
    }

    /**
     * The stored language code ("1" Chinese, "2" English, "4" French), or null for the system one.
     */
    public String getLanguage() {
        return ConfigUtils.getString(this, "app_language_settings_");
    }

    /**
     * The stored date format: "1" puts the year first.
     */
    public String getDateFormatType() {
        return ConfigUtils.getString(this, "app_date_format_settings_");
    }
}
