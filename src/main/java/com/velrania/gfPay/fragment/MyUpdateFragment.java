/*
 * Edits one value on a single form and submits it. onCreateView sets the toolbar title from the
 * activity's intent. When an Action argument is present, it takes the label, the starting value
 * and the field key from arg3, arg4 and arg5. submitValue then sends the key with the typed value
 * and, on success, posts an event and closes the activity.
 */
package com.velrania.gfPay.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velrania.gfPay.R;
import com.velrania.gfPay.api.ApiManager;
import com.velrania.gfPay.bean.Action;
import com.velrania.gfPay.common.Callback;
import com.velrania.gfPay.event.MessageEvent;
import com.velrania.gfPay.image.UiUtils;

import de.greenrobot.event.EventBus;

/**
 * Update single value for specified key.
 */
public class MyUpdateFragment extends BaseFragment implements View.OnClickListener {
    private TextView keyLabel;
    private EditText valueInput;
    private Button submitButton;
    private String fieldKey;
    private String labelText;
    private String originalValue;
    private View rootView;

    @Override
    public void onClick(View v) {
        // Only the submit button has this listener, so every click submits.
        submitValue();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_my_update, container, false);
        setupToolbar(rootView);
        String title = getActivity().getIntent().getStringExtra("EXTRA_TITLE_NAME");
        toolbar.setTitle(title);

        submitButton = rootView.findViewById(R.id.btnSubmit);
        valueInput = rootView.findViewById(R.id.et_value);
        keyLabel = rootView.findViewById(R.id.tv_key);
        Action action = (Action) getSerializableArgument();
        // Without an Action, the label and input stay as the layout draws them and fieldKey stays
        // null.
        if (null != action) {
            labelText = action.arg3;
            originalValue = action.arg4;
            fieldKey = action.arg5;
            valueInput.setText(originalValue);
            keyLabel.setText(labelText);
        }
        UiUtils.setKeyboardVisible(getContext(), valueInput, true);
        submitButton.setOnClickListener(this);
        return rootView;
    }

    public void submitValue() {
        // An empty input is refused before any request is made; whitespace-only text still passes.
        if (TextUtils.isEmpty(valueInput.getText())) {
            UiUtils.showToast(getContext(), R.string.my_menu_material_fill);
            return;
        }
        showLoading();
        ApiManager.getInstance(getContext()).updateValue(fieldKey, valueInput.getText().toString(), new Callback<String>() {
            @Override
            public void onError(String statusCode, String statusMessage) {
                dismissDialog();
                UiUtils.showToast(getContext(), statusMessage);
            }

            @Override
            public void onSuccess(String result) {
                UiUtils.showToast(getContext(), R.string.my_partner_contact_modify_success);
                dismissDialog();
                // The event with code 1004 goes to the default EventBus before the activity
                // closes.
                EventBus.getDefault().post(new MessageEvent(1004));
                getActivity().finish();
            }
        });
    }
}
