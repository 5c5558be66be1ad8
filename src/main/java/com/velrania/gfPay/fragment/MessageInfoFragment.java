/*
 * Shows one message: onCreateView binds the three text views, then loadMessage fetches the message
 * by the id taken from the page's Action. On success it fills the views and then reports the
 * message as bound to the current account id. A failed fetch only shows the server's message as a
 * toast and leaves the views empty.
 */
package com.velrania.gfPay.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrania.gfPay.R;
import com.velrania.gfPay.api.ApiManager;
import com.velrania.gfPay.api.MessageService;
import com.velrania.gfPay.bean.Action;
import com.velrania.gfPay.bean.MessageInfo;
import com.velrania.gfPay.common.Callback;
import com.velrania.gfPay.image.UiUtils;

/**
 * One message, by the id in the Action's arg3. Once shown it is marked read for this account.
 */
public class MessageInfoFragment extends BaseFragment {

    private TextView titleText;
    private TextView timeText;
    private TextView contentText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_message_info, container, false);
        setupToolbar(rootView);
        titleText = (TextView) rootView.findViewById(R.id.tvTitle);
        timeText = (TextView) rootView.findViewById(R.id.tvTime);
        contentText = (TextView) rootView.findViewById(R.id.tvContent);
        // The argument is cast to Action with no null check, so this page must be opened with an
        // Action whose arg3 holds the message id.
        loadMessage(((Action) getSerializableArgument()).arg3);
        return rootView;
    }

    private void loadMessage(final String messageId) {
        showLoading();
        MessageService.getInstance(getContext()).getMessageInfo(messageId, new Callback<MessageInfo>() {
            @Override
            public void onError(String code, String message) {
                dismissDialog();
                UiUtils.showToast(getContext(), message);
            }

            @Override
            public void onSuccess(MessageInfo info) {
                dismissDialog();
                titleText.setText(info.getTitle());
                timeText.setText(info.getSend_time());
                contentText.setText(info.getContent());
                // Runs only after the text is on screen and passes a null callback, so its outcome
                // never reaches this page.
                MessageService.getInstance(getContext()).bindAccount(messageId, ApiManager.getInstance(getContext()).getAccountId(), null);
            }
        });
    }
}
