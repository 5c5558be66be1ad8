/*
 * Edits the payment settings: two switches, for requiring customer info and requiring a remark,
 * and a choice of display currency. Each switch keeps its state as the ImageView tag "1" (on) or
 * "0" (off), set from the server's surcharge info. A click sends the opposite state and flips the
 * icon only after the server accepts it. The currency row toggles between the local currency and
 * the CNY label and stores the choice locally, under one key for CAD and another for USD.
 */
package com.velrania.gfPay.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrania.gfPay.R;
import com.velrania.gfPay.api.ApiManager;
import com.velrania.gfPay.api.MerchantPayManager;
import com.velrania.gfPay.bean.SurchargeInfo;
import com.velrania.gfPay.common.Callback;
import com.velrania.gfPay.image.ConfigUtils;
import com.velrania.gfPay.image.StringUtils2;
import com.velrania.gfPay.image.UiUtils;

public class MyPaySettingFragment extends BaseFragment implements View.OnClickListener {
    private ImageView customerCheckBox;
    private ImageView remarkCheckBox;
    private TextView currencyText;
    /**
     * This comes from StringUtils2.getCurrency. Only "CAD" and "USD" have a stored-choice key.
     */
    String currency;

    /**
     * 通用函数，设置CheckBox的图标
     *
     * @param state 开/关
     */
    private void setCheckBoxState(ImageView imageView, boolean state) {
        int drawableResId;
        if (state) {
            drawableResId = R.drawable.setting_checkbox_bg_open;
            imageView.setTag("1");
        } else {
            drawableResId = R.drawable.setting_checkbox_bg_close;
            imageView.setTag("0");
        }
        imageView.setImageResource(drawableResId);
    }

    /**
     * 将 SurchargeInfo 中的信息，显示到 UI 上去
     */
    private void applySurcharge(SurchargeInfo surchargeInfo) {
        setCheckBoxState(customerCheckBox, surchargeInfo.isRequire_custinfo());
        setCheckBoxState(remarkCheckBox, surchargeInfo.isRequire_remark());
    }

    /**
     * 根据 tag 内容来切换 CheckBox 的开关状态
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
     * The icon flips only in onSuccess, so a failed request leaves the switch as it was. onError
     * only closes the loading dialog and shows no message.
     */
    private void saveSwitchSetting(final String settingId, final ImageView checkBox) {
        showLoading();

        // Sends the opposite of the current state: tag "1" sends "false", and any other tag,
        // including none (shown off), sends "true", as toggleCheckBox reads it.
        String state = "1".equals(checkBox.getTag()) ? "false" : "true";
        ApiManager.getInstance(getContext()).updatePaySetting(settingId, state, new Callback<String>() {
            @Override
            public void onError(String code, String message) {
                dismissDialog();
            }

            @Override
            public void onSuccess(String s) {
                toggleCheckBox(checkBox);
                dismissDialog();
            }
        });
    }


    /**
     * The stored choice is read from the key for the local currency. If it equals the CNY label,
     * the dialog offers a change from CNY to the local currency, and otherwise from the local
     * currency to CNY. For example, with currency "USD" and the CNY label stored under
     * curreny_change_usa, the dialog offers CNY to USD, and confirming stores "USD" and shows it.
     */
    private void showCurrencyDialog() {
        String storedCurrency = ConfigUtils.getString(getContext(), "curreny_change");
        if ("CAD".equals(currency)) {
            storedCurrency = ConfigUtils.getString(getContext(), "curreny_change");
        } else if ("USD".equals(currency)) {
            storedCurrency = ConfigUtils.getString(getContext(), "curreny_change_usa");
        }
        final String oriCurrency = getString(R.string.CNY_label).equals(storedCurrency) ? getString(R.string.CNY_label) : currency;
        final String newCurrency = getString(R.string.CNY_label).equals(oriCurrency) ? currency : getString(R.string.CNY_label);
        String message = StringUtils2.format(getString(R.string.payment_alert_change_currency), oriCurrency, newCurrency);

        UiUtils.showConfirmDialog(getContext(), R.string.dialog_title_tip, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Only CAD and USD store the new choice. For any other currency, confirming only
                // updates the label.
                if ("CAD".equals(currency)) {
                    ConfigUtils.putString(getContext(), "curreny_change", newCurrency);
                } else if ("USD".equals(currency)) {
                    ConfigUtils.putString(getContext(), "curreny_change_usa", newCurrency);
                }
                currencyText.setText(newCurrency);
                dialogInterface.dismiss();
            }
        });
    }

    /**
     * 向服务器请求商户设置信息
     */
    private void loadSurchargeInfo() {
        // Errors are ignored, so the switches keep their layout icons with no tag. A first click
        // then sends "true".
        MerchantPayManager.create(getContext()).fetchSurchargeInfo(new Callback<SurchargeInfo>() {
            @Override
            public void onError(String code, String message) {

            }

            @Override
            public void onSuccess(SurchargeInfo surchargeInfo) {
                applySurcharge(surchargeInfo);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The currency row opens the dialog and returns early. Each switch maps to its server
        // setting id, and any other view returns without a request.
        ImageView currentCheckBox = null;
        String settingId = "";
        switch (view.getId()) {
            case R.id.rlCurreny:
                showCurrencyDialog();
                return;
            case R.id.ivRequireCustomer:
                currentCheckBox = customerCheckBox;
                settingId = "require_custinfo";
                break;
            case R.id.ivRequireRemark:
                currentCheckBox = remarkCheckBox;
                settingId = "require_remark";
                break;
            default:
                return;
        }

        saveSwitchSetting(settingId, currentCheckBox);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_pay_setting, container, false);
        setupToolbar(rootView);

        currencyText = (TextView) rootView.findViewById(R.id.tv_setting_curreny);
        rootView.findViewById(R.id.rlCurreny).setOnClickListener(this);
        customerCheckBox = (ImageView) rootView.findViewById(R.id.ivRequireCustomer);
        remarkCheckBox = (ImageView) rootView.findViewById(R.id.ivRequireRemark);
        customerCheckBox.setOnClickListener(this);
        remarkCheckBox.setOnClickListener(this);
        // The label shows the stored choice when it is non-empty, and otherwise the local currency
        // itself.
        currency = StringUtils2.getCurrency(getContext());
        String displayCurrency = currency;
        String cureny;
        if ("CAD".equals(currency)) {
            cureny = ConfigUtils.getString(getContext(), "curreny_change");
            if (!TextUtils.isEmpty(cureny)) {
                displayCurrency = cureny;
            }
        } else if ("USD".equals(currency)) {
            cureny = ConfigUtils.getString(getContext(), "curreny_change_usa");
            if (!TextUtils.isEmpty(cureny)) {
                displayCurrency = cureny;
            }
        }
        currencyText.setText(displayCurrency);

        // The fetch runs after both switch views are bound, because applySurcharge writes to them.
        loadSurchargeInfo();

        return rootView;
    }
}
