/*
 * Second step of changing the refund password. The submit button runs resetPassword, which checks
 * the two entered fields locally and then sends the old password from the Action together with the
 * new one. On success the hosting activity closes; on failure the server's message is shown and
 * the user can try again.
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
 * Sets a new refund password. The verified old one comes in the Action's arg3.
 */
public class RefundPasswordResetFragment extends BaseFragment {

    private EditText newPwdEdit;
    private EditText pwdCheckEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_refund_password_reset, container, false);
        setupToolbar(rootView);
        newPwdEdit = (EditText) rootView.findViewById(R.id.edtNewPwd);
        pwdCheckEdit = (EditText) rootView.findViewById(R.id.edtPwdCheck);
        rootView.findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPassword();
            }
        });
        return rootView;
    }

    private void resetPassword() {
        // Unlike the verify step, the new password is not trimmed, so leading or trailing spaces
        // become part of it and must match the confirmation exactly.
        String newPassword = newPwdEdit.getText().toString();
        if (TextUtils.isEmpty(newPassword)) {
            UiUtils.showToast(getContext(), R.string.my_settings_pwd_new);
            return;
        }
        // Compared as plain strings: for example "abc1" and "abc1 " fail here, and no request is
        // sent.
        if (!newPassword.equals(pwdCheckEdit.getText().toString())) {
            UiUtils.showToast(getContext(), R.string.my_settings_pwd_check_fail);
            return;
        }
        // The verify step put here the password the server had just accepted.
        String oldPassword = ((Action) getSerializableArgument()).arg3;
        showLoading();
        ApiManager.getInstance(getContext()).resetRefundPassword(oldPassword, newPassword, new Callback<String>() {
            @Override
            public void onError(String code, String message) {
                dismissDialog();
                UiUtils.showToast(getContext(), message);
            }

            @Override
            public void onSuccess(String result) {
                dismissDialog();
                UiUtils.showToast(getContext(), R.string.my_settings_pwd_modify_success);
                // Closes the whole activity, not just this fragment.
                getActivity().finish();
            }
        });
    }
}
