/*
 * Launch screen that restores the saved language and server choice, then routes onward. onCreate
 * applies the stored language code first. setLoginDomain then sets the shared static base URLs and
 * certificate file from the stored "login_domain" value. Only after that does it call
 * openNextScreen, so the host is fixed before the next screen starts. Returning users wait one
 * second and go to StartActivity when logged in or MainActivity otherwise; first-time users go
 * straight to the guide.
 */
package com.velrania.gfPay;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.velrania.gfPay.api.ApiManager;
import com.velrania.gfPay.common.AppConfig;
import com.velrania.gfPay.http.request.ApiEndpoint;
import com.velrania.gfPay.image.ConfigUtils;
import com.velrania.gfPay.image.PermissionUtils;

import java.util.Locale;

public class SplashNewActivity extends BaseActivity {

	/**
	 * 设置语言
	 * @param languageCode
	 */
	 private void setLanguage(String languageCode)
	 {
		// Maps the stored code to a locale: "1" is Simplified Chinese, "2" English and "4" French.
		// Any other code, e.g. "3", falls back to the system locale.
		Locale locale = null;
		if("1".equals(languageCode)){
			locale = Locale.SIMPLIFIED_CHINESE;
		}else if("2".equals(languageCode)){
			locale = Locale.ENGLISH;
		}else if("4".equals(languageCode)){
			locale = Locale.FRENCH;
		}
		else{
			locale = Resources.getSystem().getConfiguration().locale;
		}

		Resources resources = getResources();
        Configuration config = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        config.locale = locale;
        resources.updateConfiguration(config, dm);
        ConfigUtils.putString(this, "app_language_settings_", languageCode);
	}

	 private void setLoginDomain() {
		 String value = ConfigUtils.getString(this, "login_domain");
		 // An empty or missing value, or "0", selects the -ca host; any other value, e.g. "1" as
		 // StartActivity writes, selects the -us host.
		 boolean isUs = !("0".equals(value) || TextUtils.isEmpty(value));
		 if(!isUs) {
			 AppConfig.baseUrl = "https://checkout-ca.example";
			 ApiEndpoint.baseUrl = "https://checkout-ca.example";
			 CertificateConfig.certificateFile = "alphapay_certificate_new.der";
		 }else {
			 AppConfig.baseUrl = "https://checkout-us.example";
			 ApiEndpoint.baseUrl = "https://checkout-us.example";
			 CertificateConfig.certificateFile = "alphapay.com.der";
		 }
		 System.out.println("------>NetManager.HOST:" + AppConfig.baseUrl);
	 }

	
	/**
	 * 显示下一个页面
	 * */
	public void openNextScreen() {
		String firstStart = ConfigUtils.getString(getApplicationContext(), "FIRST_START_APP");
		// The guide writes "0" here once its last page is shown; any other value, including an
		// absent one, sends the user to the guide.
		if(!TextUtils.isEmpty(firstStart) && "0".equals(firstStart)){
			new Handler().postDelayed(new Runnable() {
	
				@Override
				public void run() {
					if (ApiManager.getInstance(SplashNewActivity.this).isLoggedIn()) {
						startActivity(new Intent(SplashNewActivity.this, StartActivity.class));
					} else {
						startActivity(new Intent(SplashNewActivity.this, MainActivity.class));
					}
					finish();
				}
			}, 1000);
		}else{
			startActivity(new Intent(this, WelcomeGuideActivity.class));
			finish();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

	    String language = ConfigUtils.getString(this, "app_language_settings_");
	    if(!TextUtils.isEmpty(language)){
			setLanguage(language);
		}
		
		setLoginDomain();
		
		openNextScreen();
	}
	

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		PermissionUtils.handleRequestResult(this, requestCode, permissions, grantResults, new PermissionUtils.PermissionCallback(){

			@Override
			public void onPermissionGranted(int requestCode) {

			}

			@Override
			public void onPermissionDenied(int requestCode) {
				openNextScreen();
			}
		});
	}


}
