/*
 * Starts fingerprint authentication as soon as its view is created and reports the outcome through
 * EventBus events and toasts. A successful read posts a MessageEvent with code 1000, records the
 * current time under a key specific to the user and stops listening. The "change" link stops
 * authentication and posts code 1007. onDestroyView also cancels, so the sensor is not left
 * listening after the view is gone.
 */
package com.velrania.gfPay.fragment;

import android.os.Bundle;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velrania.gfPay.R;
import com.velrania.gfPay.api.ApiManager;
import com.velrania.gfPay.event.MessageEvent;
import com.velrania.gfPay.image.ConfigUtils;
import com.velrania.gfPay.image.FingerprintHelper;
import com.velrania.gfPay.image.UiUtils;

import de.greenrobot.event.EventBus;

public class FingerPrintFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_login_finger, container, false);
        rootView.findViewById(R.id.txtChange).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Authentication is cancelled before the 1007 event is posted, so the sensor has
                // stopped before any subscriber reacts.
                FingerprintHelper.cancel();
                EventBus.getDefault().post(new MessageEvent(1007));
            }
        });
        FingerprintHelper.authenticate(getContext(), new FingerprintHelper.AuthCallback() {
            @Override
            public void onAuthenticationCancel() {

            }

            @Override
            public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                EventBus.getDefault().post(new MessageEvent(1000));

                String userId = ApiManager.getInstance(getContext()).getUserId();
                // The key ends with the user id, so each user has a separate last-use record,
                // stored as epoch milliseconds in string form.
                String key = "app_finger_print_time_last_time_" + userId;
                ConfigUtils.putString(getContext(), key, String.valueOf(System.currentTimeMillis()));

                FingerprintHelper.cancel();

            }

            @Override
            public void onAuthenticationError(int errMsgId, CharSequence errString) {
                // Errors and help hints show the text supplied by the fingerprint callback itself,
                // while onAuthenticationFailed shows a fixed string resource.
                UiUtils.showToast(getContext(), String.valueOf(errString));
            }

            @Override
            public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                UiUtils.showToast(getContext(), String.valueOf(helpString));
            }

            @Override
            public void onAuthenticationFailed() {
                UiUtils.showToast(getContext(), R.string.my_settings_finger_unlock_fail);
            }
        });
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels any authentication still running when the view is torn down.
        FingerprintHelper.cancel();
    }
}
