/*
 * Screen offering a choice between the -us and -ca servers before continuing to MainActivity. Each
 * tap on a country icon or label goes through selectCountry. That method updates the check icons,
 * switches the shared static base URLs and certificate file, and saves the choice under
 * "login_domain" for the splash screen to read on the next launch. The start button opens
 * MainActivity and closes this screen.
 */
package com.velrania.gfPay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrania.gfPay.common.AppConfig;
import com.velrania.gfPay.http.request.ApiEndpoint;
import com.velrania.gfPay.image.ConfigUtils;

public class StartActivity extends BaseActivity {

    private TextView startButton;

    private ImageView usaCheck;
    private ImageView canadaCheck;

    private TextView usaLabel;
    private TextView canadaLabel;

    /**
     * Mirrors the latest selectCountry argument.
     */
    private boolean canadaSelected;

    View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.txtStart:
                    // MainActivity starts with whatever host selectCountry last set; finishing
                    // removes this screen from the back stack.
                    startActivity(new Intent(StartActivity.this, MainActivity.class));
                    finish();
                    break;

                case R.id.iv_login_type_usa:
                case R.id.tv_login_type_usa:
                    selectCountry(false);
                    break;

                case R.id.iv_login_type_canada:
                case R.id.tv_login_type_canada:
                    selectCountry(true);
                    break;
            }

        }
    };

    private void selectCountry(boolean isCanada) {
        this.canadaSelected = isCanada;
        String value = null;
        if(isCanada){
            usaCheck.setImageResource(R.drawable.icon_check_un);
            canadaCheck.setImageResource(R.drawable.icon_check);
            AppConfig.baseUrl = "https://checkout-ca.example";
            ApiEndpoint.baseUrl = "https://checkout-ca.example";
            CertificateConfig.certificateFile = "alphapay_certificate_new.der";
            // Saved value "0" means -ca; SplashNewActivity treats "0" or empty as -ca.
            value = "0";
        }else{
            usaCheck.setImageResource(R.drawable.icon_check);
            canadaCheck.setImageResource(R.drawable.icon_check_un);
            AppConfig.baseUrl = "https://checkout-us.example";
            ApiEndpoint.baseUrl = "https://checkout-us.example";
            CertificateConfig.certificateFile = "alphapay.com.der";
            // Saved value "1" means -us, the value this screen's onCreate checks for.
            value = "1";
        }
        ConfigUtils.putString(this, "login_domain", value);//缓存登陆服务器地址
        System.out.println("------>NetManager.HOST:" + AppConfig.baseUrl);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        startButton = (TextView)findViewById(R.id.txtStart);

        usaCheck = (ImageView) this.findViewById(R.id.iv_login_type_usa);

        canadaCheck = (ImageView) this.findViewById(R.id.iv_login_type_canada);

        usaLabel = (TextView)this.findViewById(R.id.tv_login_type_usa);
        canadaLabel = (TextView)this.findViewById(R.id.tv_login_type_canada);

        startButton.setOnClickListener(clickListener);
        usaCheck.setOnClickListener(clickListener);
        canadaCheck.setOnClickListener(clickListener);
        usaLabel.setOnClickListener(clickListener);
        canadaLabel.setOnClickListener(clickListener);

        String value = ConfigUtils.getString(this, "login_domain");

        // Only a stored "1" restores the -us choice; null, "0" or anything else selects -ca. This
        // call also rewrites the stored value, so a missing key becomes "0".
        selectCountry(!"1".equals(value));	//默认加拿大
    }
}
