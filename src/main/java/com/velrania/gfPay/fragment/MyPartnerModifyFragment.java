/*
 * Edits the merchant's contact name, phone and email. The fields are prefilled from the cached
 * user info, and one field is focused based on arg3 of the incoming Action. On submit, it rejects
 * input when all three fields are empty or when nothing differs from the cached values. Otherwise
 * it calls ApiManager while showing a loading dialog. On success it writes the new values into the
 * cached UserInfo object and posts a MessageEvent on the default EventBus.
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
import com.velrania.gfPay.bean.Action;
import com.velrania.gfPay.bean.UserInfo;
import com.velrania.gfPay.common.Callback;
import com.velrania.gfPay.event.MessageEvent;
import com.velrania.gfPay.image.UiUtils;

import de.greenrobot.event.EventBus;

public class MyPartnerModifyFragment extends BaseFragment {
    View rootView;
    EditText nameEdit;
    EditText phoneEdit;
    EditText emailEdit;
    UserInfo userInfo;
    /**
     * "0", "1" and "2" focus name, phone and email; any other value, or no Action, leaves focus at
     * the layout default.
     */
    String focusField;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_my_partner_update, container, false);

        Action action = (Action) getSerializableArgument();
        if (action != null) {
            focusField = action.arg3;
        }
        nameEdit = (EditText) rootView.findViewById(R.id.edtContactName);
        phoneEdit = (EditText) rootView.findViewById(R.id.edtContactPhone);
        emailEdit = (EditText) rootView.findViewById(R.id.edtContactEmail);
        UiUtils.setupEditText(nameEdit, true);
        UiUtils.setupEditText(phoneEdit, true);
        UiUtils.setupEditText(emailEdit, true);

        userInfo = ApiManager.getInstance(getContext()).getUserInfo();

        // All three levels of the user-info chain must be non-null before reading the contact
        // fields; otherwise the fields start empty.
        if (userInfo != null && userInfo.getClient() != null && userInfo.getClient().getClient() != null) {
            nameEdit.setText(userInfo.getClient().getClient().getContact_person());
            phoneEdit.setText(userInfo.getClient().getClient().getContact_phone());
            emailEdit.setText(userInfo.getClient().getClient().getContact_email());
        }

        if ("0".equals(focusField)) {
            nameEdit.requestFocus();
        } else if ("1".equals(focusField)) {
            phoneEdit.requestFocus();
        } else if ("2".equals(focusField)) {
            emailEdit.requestFocus();
        }

        rootView.findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitContact();
            }
        });
        return rootView;
    }

    private void submitContact() {
        final String name = nameEdit.getText().toString();
        final String phone = phoneEdit.getText().toString();
        final String email = emailEdit.getText().toString();

        // Blocks only when all three fields are empty, so sending a single filled field is
        // allowed.
        if (TextUtils.isEmpty(name) && TextUtils.isEmpty(phone) && TextUtils.isEmpty(email)) {
            UiUtils.showToast(getContext(), R.string.my_partner_contact_input_need);
            return;
        }

        if (userInfo != null && userInfo.getClient() != null && userInfo.getClient().getClient() != null) {
            // String.equals against a null stored value is false, so that field counts as changed.
            // For example, same name and phone, with email "a@b" against a null stored email,
            // counts as changed and is submitted.
            boolean nothingChanged = name.equals(userInfo.getClient().getClient().getContact_person()) && phone.equals(userInfo.getClient().getClient().getContact_phone());
            nothingChanged &= email.equals(userInfo.getClient().getClient().getContact_email());
            if (nothingChanged) {
                UiUtils.showToast(getContext(), R.string.my_partner_contact_input_nothing);
                return;
            }
        }

        // Both callback paths dismiss this dialog, so it never stays open after the request ends.
        final Dialog dialog = UiUtils.showLoadingDialog(getContext());
        ApiManager.getInstance(getContext()).updateClientContact(name, phone, email, null, new Callback<String>() {
            @Override
            public void onSuccess(String s) {
                UiUtils.showToast(MyPartnerModifyFragment.this.getContext(), R.string.my_partner_contact_modify_success);
                // Updates the same UserInfo object read in onCreateView, so later comparisons in
                // this screen use the new values.
                if (userInfo != null && userInfo.getClient() != null && userInfo.getClient().getClient() != null) {
                    userInfo.getClient().getClient().setContact_person(name);
                    userInfo.getClient().getClient().setContact_phone(phone);
                    userInfo.getClient().getClient().setContact_email(email);
                }
                dialog.dismiss();
                // Posted after the cache is updated, so receivers see the new contact values.
                EventBus.getDefault().post(new MessageEvent(1004));
            }

            @Override
            public void onError(String code, String message) {
                dialog.dismiss();
                // Shows the server's message as given, and the fields keep what the user typed.
                UiUtils.showToast(MyPartnerModifyFragment.this.getContext(), message);
            }
        });

    }
}
