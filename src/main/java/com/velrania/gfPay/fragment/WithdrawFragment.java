/*
 * Withdraws an amount to a client's bank account. onCreateView takes the client id from the
 * Action. With no id and a non-empty partner list in obj, it shows the partners as radio buttons
 * and checks the first; that button's change listener sets clientId and loads the client's bank
 * card. Otherwise it loads the card for clientId directly. The withdraw button sends clientId with
 * the typed amount, so clientId is the state both requests share.
 */
package com.velrania.gfPay.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.velrania.gfPay.R;
import com.velrania.gfPay.api.AccountApi;
import com.velrania.gfPay.bean.Action;
import com.velrania.gfPay.bean.BankInfo;
import com.velrania.gfPay.bean.SubPartner;
import com.velrania.gfPay.common.Callback;
import com.velrania.gfPay.event.MessageEvent;
import com.velrania.gfPay.image.UiUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 提现: shows the bank account of a client and withdraws a typed amount to it. arg3 carries the
 * client id; when it is empty, obj carries the partners to choose from, the first one chosen.
 */
public class WithdrawFragment extends BaseFragment {

    /**
     * Kept so the bank card views can be found again when answers arrive.
     */
    private View rootView;
    private EditText amountEdit;
    /**
     * Starts empty, so when neither arg3 nor a partner list is given, the bank info and the
     * withdrawal are both requested with an empty id.
     */
    private String clientId = "";

    private void showBankInfo(BankInfo info) {
        // The background and the logo are resource ids taken from BankInfo.
        rootView.findViewById(R.id.llBankCard).setBackgroundResource(info.getBankBackground());
        ((ImageView) rootView.findViewById(R.id.ivBankLogo)).setImageResource(info.getBankLogo());
        ((TextView) rootView.findViewById(R.id.txtBank)).setText(info.getBank());
        ((TextView) rootView.findViewById(R.id.txtAccountName)).setText(info.getAccount_name());
        ((TextView) rootView.findViewById(R.id.txtBsb)).setText(info.getBsb_no());
        ((TextView) rootView.findViewById(R.id.txtAccountNo)).setText(info.getAccount_no());
    }

    private void loadBankInfo() {
        showLoading();
        // The second argument is always empty here.
        AccountApi.getInstance(getContext()).fetchBankInfo(clientId, "", new Callback<BankInfo>() {
            @Override
            public void onSuccess(BankInfo result) {
                dismissDialog();
                // An answer for a closed page is dropped, after the dialog is dismissed.
                if (isActivityAlive()) {
                    showBankInfo(result);
                }
            }

            @Override
            public void onError(String code, String message) {
                dismissDialog();
                UiUtils.showToast(getContext(), message);
            }
        });
    }

    /**
     * On success the account records page reloads (event 1005) and this page closes.
     */
    private void withdraw() {
        // Only emptiness is checked here; the amount's format and limits are left to the server.
        String amount = amountEdit.getText().toString().trim();
        if (TextUtils.isEmpty(amount)) {
            UiUtils.showToast(getContext(), R.string.coupon_input_amount);
            return;
        }
        showLoading();
        AccountApi.getInstance(getContext()).withdraw(clientId, amount, new Callback<String>() {
            @Override
            public void onSuccess(String result) {
                dismissDialog();
                UiUtils.showToast(getContext(), R.string.pg2_withdraw_success);
                // Posted before the alive check, so the records page reloads even when this page
                // is already gone.
                EventBus.getDefault().post(new MessageEvent(1005));
                if (isActivityAlive()) {
                    getActivity().finish();
                }
            }

            @Override
            public void onError(String code, String message) {
                dismissDialog();
                UiUtils.showToast(getContext(), message);
            }
        });
    }

    private void setupPartners(List<SubPartner> partners) {
        // The partner list stays hidden unless this path runs.
        rootView.findViewById(R.id.svPartners).setVisibility(View.VISIBLE);
        RadioGroup partnerGroup = (RadioGroup) rootView.findViewById(R.id.rgPartners);
        for (SubPartner partner : partners) {
            RadioButton button = new RadioButton(getContext());
            button.setText(partner.getShort_name());
            button.setTag(partner.getClientId());
            partnerGroup.addView(button);
        }
        // The listener is set before the first button is checked, so checking it fires the
        // listener and loads the first partner's bank info.
        partnerGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The tag holds the partner's client id, set when the button was created.
                clientId = (String) group.findViewById(checkedId).getTag();
                loadBankInfo();
            }
        });
        ((RadioButton) partnerGroup.getChildAt(0)).setChecked(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_withdraw, container, false);
        setupToolbar(rootView);
        amountEdit = (EditText) rootView.findViewById(R.id.edtAmount);
        rootView.findViewById(R.id.btnWithdraw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                withdraw();
            }
        });

        Action action = (Action) getSerializableArgument();
        // A non-empty arg3 takes priority over any partner list in obj.
        if (action != null && !TextUtils.isEmpty(action.arg3)) {
            clientId = action.arg3;
        }
        if (TextUtils.isEmpty(clientId) && action != null && action.obj instanceof List
                && !((List) action.obj).isEmpty()) {
            // The cast is unchecked; a list of any other type fails only when setupPartners reads
            // its items.
            setupPartners((List<SubPartner>) action.obj);
        } else {
            loadBankInfo();
        }
        return rootView;
    }
}
