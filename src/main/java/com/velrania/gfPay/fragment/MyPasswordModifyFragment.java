/*
 * Changes the signed-in user's password and then logs out. A submit button checks the three fields
 * locally and then sends the account id with the old and new passwords. A loading dialog covers
 * the request. On success a toast is shown and ApiManager logs the session out, and on error the
 * server's message is shown.
 */
package com.velrania.gfPay.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.velrania.gfPay.R;
import com.velrania.gfPay.api.ApiManager;
import com.velrania.gfPay.bean.UserInfo;
import com.velrania.gfPay.common.Callback;
import com.velrania.gfPay.image.UiUtils;

public class MyPasswordModifyFragment extends BaseFragment {

    View rootView;
    EditText oldPwdEdit;
    EditText newPwdEdit;
    EditText pwdCheckEdit;
    /**
     * userInfo is read once in onCreateView, so a login made while this view exists is not seen
     * until the view is created again.
     */
    UserInfo userInfo;

    /**
     * Checks run in a fixed order: login, old password, new password, confirmation, then match.
     * The first failure shows its toast and returns, so only one message appears. For example, old
     * "a", new "b" and confirm "c" pass the empty checks and stop at the mismatch.
     */
    private void submitPasswordChange() {
        if (userInfo == null || userInfo.getClient() == null) {
            UiUtils.showToast(getContext(), R.string.my_settings_pwd_need_login);
            return;
        }

        String oldPassword = oldPwdEdit.getText().toString();
        String newPassword = newPwdEdit.getText().toString();
        String newPasswordCheck = pwdCheckEdit.getText().toString();

        // 一系列检验
        if (TextUtils.isEmpty(oldPassword)) {
            UiUtils.showToast(getContext(), R.string.my_settings_pwd_old);
            return;
        }

        if (TextUtils.isEmpty(newPassword)) {
            UiUtils.showToast(getContext(), R.string.my_settings_pwd_new);
            return;
        }

        if (TextUtils.isEmpty(newPasswordCheck)) {
            UiUtils.showToast(getContext(), R.string.my_settings_pwd_new_check);
            return;
        }

        // The comparison is exact, with no trimming, so a trailing space makes the two values
        // differ.
        if (!newPassword.equals(newPasswordCheck)) {
            UiUtils.showToast(getContext(), R.string.my_settings_pwd_check_fail);
            return;
        }

        // 检验通过
        final Dialog dialog = UiUtils.showLoadingDialog(getContext());
        String account = userInfo.getClient().getAccount_id();

        ApiManager.getInstance(getContext()).modifyPassword(account, oldPassword,
                newPassword, new Callback<String>() {
                    @Override
                    public void onError(String code, String message) {
                        dialog.dismiss();
                        UiUtils.showToast(getContext(), message);
                    }

                    @Override
                    public void onSuccess(String info) {
                        UiUtils.showToast(getContext(), R.string.my_settings_pwd_modify_success);

                        dialog.dismiss();
                        // The logout runs only after the success toast and after the dialog is
                        // dismissed.
                        ApiManager.getInstance(getContext()).logout(getContext());
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_my_password_update, container, false);
        setupToolbar(rootView);

        oldPwdEdit = (EditText) rootView.findViewById(R.id.edtOldPwd);
        newPwdEdit = (EditText) rootView.findViewById(R.id.edtNewPwd);
        pwdCheckEdit = (EditText) rootView.findViewById(R.id.edtPwdCheck);

        UiUtils.setupEditText(oldPwdEdit, false);
        UiUtils.setupEditText(newPwdEdit, false);
        UiUtils.setupEditText(pwdCheckEdit, false);

        // A null result here makes every later submit stop at the login check.
        userInfo = ApiManager.getInstance(getContext()).getUserInfo();

        rootView.findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitPasswordChange();
            }
        });

        return rootView;
    }
}
