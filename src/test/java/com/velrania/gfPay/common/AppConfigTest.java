/*
 * Tests AppConfig's static helpers: how the stored language setting becomes an Accept-Language
 * value, and how a stored registration, once loadRegisterInfo has read it, feeds request signing
 * and the client headers.
 */
package com.velrania.gfPay.common;

import android.content.Context;
import android.content.res.Resources;

import com.velrania.gfPay.image.ConfigUtils;
import com.velrania.gfPay.image.Md5Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // registerInfo is static and outlives a test; clearing it makes each test start
        // unregistered.
        AppConfig.registerInfo = null;
    }

    @Test
    public void languageSettingChoosesAcceptLanguage() {
        // "2" maps to "en", "4" to "fr", "1" to a weighted Chinese value, and "0" to the system
        // locale's language.
        ConfigUtils.putString(context, "app_language_settings_", "2");
        assertEquals("en", AppConfig.getLanguageCode(context));
        ConfigUtils.putString(context, "app_language_settings_", "4");
        assertEquals("fr", AppConfig.getLanguageCode(context));
        ConfigUtils.putString(context, "app_language_settings_", "1");
        assertEquals("zh-cn,zh;q=0.5", AppConfig.getLanguageCode(context));
        ConfigUtils.putString(context, "app_language_settings_", "0");
        assertEquals(Resources.getSystem().getConfiguration().locale.getLanguage(), AppConfig.getLanguageCode(context));
    }

    @Test
    public void storedRegistrationSignsThePathAndAddsClientHeaders() {
        // Before any registration is loaded, the signature is empty and no client_id header is
        // added.
        assertEquals("", AppConfig.signRequest("https://host.example/api/v1.0/retail/app/common"));
        assertFalse(AppConfig.buildHeaders(context, null).containsKey("client_id"));

        ConfigUtils.putString(context, "user_register_info_",
                "{\"dev_id\":\"ab-cd\",\"auth_code\":\"k1\",\"client_id\":\"77\"}");
        AppConfig.loadRegisterInfo(context);

        // The signature is the upper-case MD5 of dev_id, auth_code and the URL path joined by "&".
        // The scheme, host and the "?page=2" query are left out.
        assertEquals(Md5Utils.md5("ab-cd&k1&/api/v1.0/retail/app/common").toUpperCase(),
                AppConfig.signRequest("https://host.example/api/v1.0/retail/app/common?page=2"));
        Map<String, String> headers = AppConfig.buildHeaders(context, null);
        // Device-Token is dev_id with "-" turned into "_" (ab-cd becomes ab_cd). Merchant-Id
        // carries client_id.
        assertEquals("ab_cd", headers.get("Device-Token"));
        assertEquals("77", headers.get("Merchant-Id"));
    }
}
