/*
 * Confirms a QR-code login: the scanned path arrives in arg3 of the Action argument, and tapping
 * the submit button sends its last segment to ApiManager.confirmQrLogin. A loading dialog covers
 * the request. Success shows a toast and closes the host activity; failure shows the server
 * message in a toast and stays on this screen.
 */
package com.velrania.gfPay.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velrania.gfPay.R;
import com.velrania.gfPay.api.ApiManager;
import com.velrania.gfPay.bean.Action;
import com.velrania.gfPay.common.Callback;
import com.velrania.gfPay.image.UiUtils;

public class QRCodeLoginFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_qrcode_login_confirm, container, false);
        // The argument must be an Action; its arg3 is read once here and captured by the click
        // listener.
        final Action action = (Action) getSerializableArgument();
        final String path = action.arg3;
        view.findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmLogin(path);
            }
        });
        return view;
    }

    private void confirmLogin(String path) {
        // Only the last path segment of the scanned code is sent
        int pos = path.lastIndexOf("/");
        // A path with no slash falls back to the last backslash; with neither, pos is -1 and
        // becomes 0, so the whole string is sent. Example: "x/y/abc" gives pos 3 + 1 = 4 and sends
        // "abc".
        if (pos < 0) pos = path.lastIndexOf("\\");
        pos = pos + 1;
        path = path.substring(pos);
        showLoading();
        ApiManager.getInstance(getContext()).confirmQrLogin(path, new Callback<String>() {
            @Override
            public void onError(String code, String message) {
                dismissDialog();
                UiUtils.showToast(getContext(), message);
            }

            @Override
            public void onSuccess(String result) {
                dismissDialog();
                UiUtils.showToast(getContext(), R.string.user_login_success);
                getActivity().finish();
            }
        });
    }
}
