/*
 * Login screen that collects an account, a password and an image verification code and submits
 * them together with the key of the last fetched code. A fresh code image and key are loaded when
 * the view is created, when the image is tapped and after every failed login. On success the
 * fragment only posts event 1000 on the default EventBus and leaves navigation to its listeners.
 * The other links open pages through Action 1031 with an address in arg3, and the service-phone
 * link places a call once the phone permission is granted, either right away or later through
 * onRequestPermissionsResult.
 */
package com.velrania.gfPay.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrania.gfPay.R;
import com.velrania.gfPay.api.ApiManager;
import com.velrania.gfPay.bean.Action;
import com.velrania.gfPay.bean.UserInfo;
import com.velrania.gfPay.bean.VCodeInfo;
import com.velrania.gfPay.common.Callback;
import com.velrania.gfPay.event.MessageEvent;
import com.velrania.gfPay.image.PermissionUtils;
import com.velrania.gfPay.image.StringUtils2;
import com.velrania.gfPay.image.UiUtils;

import de.greenrobot.event.EventBus;

public class LoginNewFragment extends BaseFragment  {

    EditText accountInput;
    EditText passwordInput;

    ImageView verifyImage;
    EditText verifyCodeInput;

    private Button loginButton;
    private TextView newMerchantText;
    private TextView servicePhoneText;
    private TextView forgetPasswordText;



    /**
     * Key of the captcha currently shown, sent with the typed code at login; it is replaced each
     * time a new code loads.
     */
    private String verifyKey="";

    /**
     * ACTION_CALL dials without user confirmation and needs the CALL_PHONE permission, so this is
     * only reached after the permission check or grant.
     */
    private void callServicePhone() {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.CALL");
        intent.setData(Uri.parse("tel:+1-555-010-0199"));
        startActivity(intent);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The grant result is handed to PermissionUtils, which calls onPermissionGranted for the
        // request made with code 2 from the phone link; a denial does nothing.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtils.PermissionCallback callback = new PermissionUtils.PermissionCallback() {
            @Override
            public void onPermissionGranted(int requestCode) {
                callServicePhone();

            }

            @Override
            public void onPermissionDenied(int requestCode) {

            }
        };
        PermissionUtils.handleRequestResult(getActivity(), requestCode, permissions, grantResults, callback);
    }
    private void loadVerifyCode() {
        ApiManager.getInstance(getContext()).requestVerifyCode(new Callback<VCodeInfo>() {
            @Override
            public void onError(String code, String msg) {
                UiUtils.showToast(getContext(), msg);
            }

            @Override
            public void onSuccess(VCodeInfo info) {
                // The key is stored even when the image fails to decode, and in that case the old
                // picture stays on screen.
                verifyKey = info.getKey();
                Bitmap bitmap = StringUtils2.decodeBase64Image(info.getImg());
                if (bitmap != null) {
                    verifyImage.setImageBitmap(bitmap);
                }
            }
        });
    }

    private void openAccount(){
        Action action = new Action(1031);
        action.what = 1;
        action.arg3 = "https://www.merchant-portal.example/apply/";
        openPage(action);
    }

    /**
     * Fields are checked in the order account, password, code, and only the first empty one is
     * reported; the request starts only when all three are filled.
     */
    private void doLogin(){
        String account = accountInput.getText().toString();
        String password = passwordInput.getText().toString();
        String verifyCode = verifyCodeInput.getText().toString();

        if (TextUtils.isEmpty(account)){
            UiUtils.showToast(getContext(), R.string.user_login_need_account);
            return;
        }

        if (TextUtils.isEmpty(password)){
            UiUtils.showToast(getContext(), R.string.user_login_need_pwd);
            return;
        }
        if (TextUtils.isEmpty(verifyCode)){
            UiUtils.showToast(getContext(), R.string.user_login_need_vcode);
            return;
        }
        showLoading();
        ApiManager.getInstance(getContext()).login(account,password,verifyKey,verifyCode,new Callback<UserInfo>() {
            @Override
            public void onError(String code, String msg) {
                dismissDialog();
                UiUtils.showToast(getContext(), msg);
                // Loads a new captcha after each failure so that the next attempt uses a fresh
                // image and key.
                loadVerifyCode();
            }

            @Override
            public void onSuccess(UserInfo o) {
                dismissDialog();
                UiUtils.showToast(getContext(), R.string.user_login_success);
                // Event 1000 is the only success signal; this fragment does not open another page
                // itself.
                MessageEvent messageEvent = new MessageEvent(1000);
                EventBus.getDefault().post(messageEvent);
            }
        });
    }


    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Action action;
            switch (view.getId()){
                case R.id.btnLogin:
                    doLogin();
                    break;
                case R.id.btnOpenAccount:
                    openAccount();
                    break;
                case R.id.verifyImg:
                    loadVerifyCode();
                    break;
                // Same page type as openAccount but with a different address in arg3.
                case R.id.tv_new_merchant:
                    action = new Action(1031);
                    action.what = 1;
                    action.arg3 = "https://www.merchant-portal-intl.example/apply/";
                    openPage(action);
                    break;
                case R.id.tv_service_phone:
                    // The call is placed here only when permission is already held; otherwise the
                    // request with code 2 is answered in onRequestPermissionsResult.
                    boolean granted = PermissionUtils.checkAndRequestPermissions(getActivity(), PermissionUtils.phonePermissions,2);
                    System.out.println("----->hasPermission:"+granted);
                    if (granted) {
                        callServicePhone();
                    }

                    break;
                case R.id.tv_forget_password:
                    action = new Action(1031);
                    action.what = 1;
                    action.arg3 = "https://account.merchant-portal.example/forget_password.html";
                    openPage(action);
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_login_new2, container, false);
        accountInput = root.findViewById(R.id.tiAccount);
        passwordInput = root.findViewById(R.id.tiPassword);
        verifyCodeInput = root.findViewById(R.id.verifyText);
        verifyImage = root.findViewById(R.id.verifyImg);
        loginButton = root.findViewById(R.id.btnLogin);
        Button openAccountButton = root.findViewById(R.id.btnOpenAccount);
        newMerchantText = root.findViewById(R.id.tv_new_merchant);
        forgetPasswordText = root.findViewById(R.id.tv_forget_password);
        servicePhoneText = root.findViewById(R.id.tv_service_phone);
        verifyImage.setOnClickListener(clickListener);
        loginButton.setOnClickListener(clickListener);
        openAccountButton.setOnClickListener(clickListener);
        newMerchantText.setOnClickListener(clickListener);
        servicePhoneText.setOnClickListener(clickListener);
        forgetPasswordText.setOnClickListener(clickListener);
        // Loads the first captcha as soon as the view exists, so verifyKey is set before the user
        // can submit.
        loadVerifyCode();
        return root;
    }

}
