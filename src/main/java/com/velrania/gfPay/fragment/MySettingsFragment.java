/*
 * Builds the settings menu. Most rows open other pages through numbered Action codes, and other
 * entries cover the fingerprint switch, a version check and logout. The user's role decides which
 * rows are shown: role 3 loses the password row, and any role other than 1 loses the
 * refund-password row. The fingerprint switch keeps its state as the ImageView tag "1" or "0" and
 * is also stored locally per account. Turning it off takes effect at once, while turning it on
 * waits for FingerprintHelper to report success.
 */
package com.velrania.gfPay.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrania.gfPay.R;
import com.velrania.gfPay.api.ApiManager;
import com.velrania.gfPay.api.AppService;
import com.velrania.gfPay.bean.Action;
import com.velrania.gfPay.bean.VersionInfo;
import com.velrania.gfPay.common.Callback;
import com.velrania.gfPay.image.ConfigUtils;
import com.velrania.gfPay.image.FingerprintHelper;
import com.velrania.gfPay.image.StringUtils2;
import com.velrania.gfPay.image.UiUtils;

public class MySettingsFragment extends BaseFragment implements View.OnClickListener {
    TextView versionText;
    ImageView fingerprintCheckBox;
    /**
     * The value stays -1 when there is no user info or no client. With -1 the password row is kept
     * and the refund-password row is hidden.
     */
    private int userRole = -1;

    /**
     * 根据设备支持情况，决定是否开启/关闭指纹验证。未支持，
     * 会通过Toast提示用户
     */
    private void toggleFingerprint() {
        // 关闭指纹验证
        if ("1".equals(fingerprintCheckBox.getTag())) {
            // Turning the switch off needs no device check: the icon flips and "0" is stored
            // straight away.
            toggleCheckBox(fingerprintCheckBox);
            ConfigUtils.putString(getContext(), fingerprintSettingKey(), "0");
            return;
        }

        // 指纹验证
        FingerprintHelper.checkFingerprint(getContext(), new FingerprintHelper.FingerprintListener() {
            @Override
            public void onSuccess() {
                // The switch turns on and "1" is stored only here. The three failure callbacks
                // show a toast and leave the switch off.
                toggleCheckBox(fingerprintCheckBox);
                ConfigUtils.putString(getContext(), fingerprintSettingKey(), "1");
            }

            @Override
            public void onInsecure() {
                UiUtils.showToast(getContext(), R.string.my_settings_finger_in_security);
            }

            @Override
            public void onEnrollFailed() {
                UiUtils.showToast(getContext(), R.string.my_settings_finger_enroll_fail);
            }

            @Override
            public void onNotSupported() {
                UiUtils.showToast(getContext(), R.string.my_settings_finger_support_fail);
            }
        });
    }

    /**
     * The key ends with the account id, so each account on the device has its own setting. For
     * example, account id 42 gives "app_finger_check_settings_42".
     */
    private String fingerprintSettingKey() {
        return "app_finger_check_settings_" + ApiManager.getInstance(getContext()).getAccountId();
    }

    /**
     * 通用函数，设置CheckBox的图标
     *
     * @param state 开/关
     */
    private void setCheckBoxState(ImageView checkBox, boolean state) {
        int drawableResId;
        if (state) {
            drawableResId = R.drawable.setting_checkbox_bg_open;
            checkBox.setTag("1");
        } else {
            drawableResId = R.drawable.setting_checkbox_bg_close;
            checkBox.setTag("0");
        }
        checkBox.setImageResource(drawableResId);
    }

    /**
     * 更改安全登录设置，根据 tag 内容来切换
     */
    private void toggleCheckBox(ImageView checkBox) {
        if (checkBox == null) return;

        int resId;
        if ("1".equals(checkBox.getTag())) {
            resId = R.drawable.setting_checkbox_bg_close;
            checkBox.setTag("0");
        } else {
            resId = R.drawable.setting_checkbox_bg_open;
            checkBox.setTag("1");
        }
        checkBox.setImageResource(resId);
    }

    /**
     * 显示升级面板
     */
    private void showVersionUpdate(VersionInfo info) {
        if (info == null) {
            UiUtils.showToast(getContext(), R.string.home_version_update_is_newest);
            return;
        }

        // 不需要升级
        if ("0".equals(info.getUpdate_type())) {
            UiUtils.showToast(getContext(), R.string.home_version_update_is_newest);
            return;
        }

        // 只支持 Google Play 升级
        if (!"GooglePlay".equals(StringUtils2.getChannel(getContext()))) {
            UiUtils.showToast(getContext(), R.string.home_version_update_is_newest);
            return;
        }

        String title = getString(R.string.home_version_update);
        String content = info.getUpdate_content();
        boolean forceUpgrade = false;

        if ("2".equals(info.getUpdate_type())) {
            forceUpgrade = true;
        }
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is dismissed before the store page opens.
                dialog.dismiss();
                openAppStore();
            }
        };

        int messageResId = R.string.home_version_update_new_version;
        UiUtils.showUpdateDialog(getContext(), messageResId, content, title, forceUpgrade, listener);
    }

    /**
     * 打开 GooglePlay，出发升级面板
     */
    private void openAppStore() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The market: scheme asks the device's store app to open this package's page.
        Uri content_url = Uri.parse("market://details?id=com.velrania.gfPay");
        intent.setData(content_url);
        startActivity(intent);
    }

    /**
     * 检测当前APP版本
     */
    private void checkVersion() {
        // A failed check is shown the same way as no update, with the "newest version" toast.
        showLoading();

        AppService.getInstance(getContext()).checkVersion(new Callback<VersionInfo>() {
            @Override
            public void onError(String code, String message) {
                dismissDialog();
                UiUtils.showToast(getContext(), R.string.home_version_update_is_newest);
            }

            @Override
            public void onSuccess(VersionInfo info) {
                dismissDialog();
                showVersionUpdate(info);
            }
        });
    }


    @Override
    public void onClick(View view) {
        // Pages are opened as numbered Action codes, with what = 1 on all but the information row.
        // Code 1031 serves both the privacy policy and the user agreement, and only arg3 changes
        // the web page it shows.
        switch (view.getId()) {
            case R.id.rlPassword: {
                Action action = new Action(1027);
                action.what = 1;
                openPageWithTitle(action, R.string.my_settings_modify_pwd);
                break;
            }
            case R.id.rlRefundPassword: {
                Action action = new Action(3003);
                action.what = 1;
                openPageWithTitle(action, R.string.my_settings_modify_pwd);
                break;
            }
            case R.id.rlLanguage: {
                Action action = new Action(1028);
                action.what = 1;
                openPageWithTitle(action, R.string.my_settings_language);
                break;
            }
            case R.id.rlPrivacyPolicy: {
                Action action = new Action(1031);
                action.arg3 = "https://www.payments.example/privacy-policy/";
                action.what = 1;
                openPageWithTitle(action, R.string.privacy_policy_agreement);
                break;
            }
            case R.id.rlUserAgreement: {
                Action action = new Action(1031);
                action.arg3 = "https://www.payments.example/standard-terms/";
                action.what = 1;
                openPageWithTitle(action, R.string.user_agreement);
                break;
            }
            case R.id.ivFingerPrint:
                toggleFingerprint();
                break;
            case R.id.rlInformation:
                openPageWithTitle(new Action(1030), R.string.my_settings_information);
                break;
            case R.id.rlVersion:
                checkVersion();
                break;
            case R.id.txtExitLogin:
                // Exit calls ApiManager's logout directly, with no confirmation.
                ApiManager.getInstance(getContext()).logout(getContext());
                break;
            default:
                break;

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_settings, container, false);
        setupToolbar(rootView);

        rootView.findViewById(R.id.rlPassword).setOnClickListener(this);
        rootView.findViewById(R.id.rlLanguage).setOnClickListener(this);
        rootView.findViewById(R.id.ivFingerPrint).setOnClickListener(this);
        rootView.findViewById(R.id.rlInformation).setOnClickListener(this);
        rootView.findViewById(R.id.txtExitLogin).setOnClickListener(this);
        rootView.findViewById(R.id.rlRefundPassword).setOnClickListener(this);
        rootView.findViewById(R.id.rlPrivacyPolicy).setOnClickListener(this);
        rootView.findViewById(R.id.rlUserAgreement).setOnClickListener(this);
        rootView.findViewById(R.id.rlVersion).setOnClickListener(this);

        versionText = (TextView) rootView.findViewById(R.id.txtVersion);
        // The row shows the bare version name, without the formatted template used on the about
        // screen.
        versionText.setText(StringUtils2.getVersionName(getContext()));

        fingerprintCheckBox = (ImageView) rootView.findViewById(R.id.ivFingerPrint);
        ApiManager.getInstance(getContext()).getUserInfo();
        if (ApiManager.getInstance(getContext()).getUserInfo() != null) {
            // The role is -1 when the client is null, the same as the field's default.
            userRole = ApiManager.getInstance(getContext()).getUserInfo().getClient() == null ? -1 : ApiManager.getInstance(getContext()).getUserInfo().getClient().getRole();
        }

        // Role 3 hides the password row together with its divider line.
        if (userRole == 3) {
            rootView.findViewById(R.id.rlPassword).setVisibility(View.GONE);
            rootView.findViewById(R.id.view_line1).setVisibility(View.GONE);
        }

        // Only role 1 keeps the refund-password row and its divider.
        if (userRole != 1) {
            rootView.findViewById(R.id.rlRefundPassword).setVisibility(View.GONE);
            rootView.findViewById(R.id.view_line2).setVisibility(View.GONE);
        }


        // 指纹解锁
        String value = ConfigUtils.getString(getContext(), fingerprintSettingKey());
        setCheckBoxState(fingerprintCheckBox, "1".equals(value));

        return rootView;
    }
}
