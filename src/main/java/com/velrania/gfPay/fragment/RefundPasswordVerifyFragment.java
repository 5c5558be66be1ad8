/*
 * First step of changing the refund password. The entered password is trimmed and sent to the
 * server for checking. On success a page for action 3004 opens carrying that password in arg3, and
 * this activity closes. The reset page reads the password back from arg3.
 */
package com.velrania.gfPay.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.velrania.gfPay.R;
import com.velrania.gfPay.api.ApiManager;
import com.velrania.gfPay.bean.Action;
import com.velrania.gfPay.common.Callback;
import com.velrania.gfPay.image.UiUtils;

/**
 * Checks the current refund password, then opens the reset page (3004) with it in arg3.
 */
public class RefundPasswordVerifyFragment extends BaseFragment {

    private EditText passwordEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_refund_password_verify, container, false);
        setupToolbar(rootView);
        passwordEdit = (EditText) rootView.findViewById(R.id.edtRefundPwd);
        rootView.findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyPassword();
            }
        });
        return rootView;
    }

    private void verifyPassword() {
        // Trimmed before checking, so the value passed on in arg3 is exactly the one the server
        // accepted.
        final String password = passwordEdit.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            UiUtils.showToast(getContext(), R.string.my_settings_change_pwd_tip4);
            return;
        }
        showLoading();
        ApiManager.getInstance(getContext()).checkRefundPassword(password, new Callback<String>() {
            @Override
            public void onError(String code, String message) {
                dismissDialog();
                UiUtils.showToast(getContext(), message);
            }

            @Override
            public void onSuccess(String result) {
                dismissDialog();
                Action action = new Action(3004);
                // The opened page receives what = 1 as part of its Action.
                action.what = 1;
                action.arg3 = password;
                openPageWithTitle(action, R.string.refund_pwd_reset_title);
                // This activity closes after opening the next page, so going back from the reset
                // page does not return to this step.
                getActivity().finish();
            }
        });
    }
}
