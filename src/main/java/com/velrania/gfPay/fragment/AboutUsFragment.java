/*
 * Shows an about screen with the app's version name and two rows, each of which opens a dialog
 * holding a fixed QR image. onCreateView inflates the layout, fills in the version text and wires
 * each row's click to showQrDialog, passing a different drawable for each row. showQrDialog builds
 * the dialog and hands its dismissal to a DismissClickListener. When the view is destroyed,
 * clearCaches empties the cache map if one exists.
 */
package com.velrania.gfPay.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrania.gfPay.R;
import com.velrania.gfPay.image.StringUtils2;
import com.velrania.gfPay.image.UiUtils;

import java.util.HashMap;

public final class AboutUsFragment extends BaseFragment {
    public TextView versionText;
    private HashMap cache;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_about_us, container, false);
        setupToolbar(view);
        versionText = (TextView) view.findViewById(R.id.txtVersion);
        // The version name is read from the context each time the view is created.
        versionText.setText(StringUtils2.getVersionName(getContext()));
        ImageView wechatImage = (ImageView) view.findViewById(R.id.iv_wechat);
        ImageView customerServiceImage = (ImageView) view.findViewById(R.id.iv_CustomerService);
        ((RelativeLayout) view.findViewById(R.id.rlwechat)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                showQrDialog(R.drawable.aboutus_wechat_officialaccount);
            }
        });
        ((RelativeLayout) view.findViewById(R.id.rlCustomerService)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                showQrDialog(R.drawable.aboutus_customerservice);
            }
        });
        return view;
    }

    /**
     * Each call inflates and shows its own dialog, so repeated taps
     * stack separate dialogs, and each close icon dismisses only its own.
     */
    public final void showQrDialog(int drawableRes) {
        // Inflated with no parent because the dialog helper supplies the container.
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_show_wechat, null, false);
        Dialog dialog = UiUtils.showViewDialog(getContext(), null, dialogView);
        dialog.show();
        ImageView closeView = (ImageView) dialogView.findViewById(R.id.iv_colse);
        ImageView qrView = (ImageView) dialogView.findViewById(R.id.iv_qrcode);
        // The close icon gets a listener bound to this exact dialog instance, so it closes only
        // the dialog it belongs to.
        closeView.setOnClickListener(new DismissClickListener(dialog));
        // The image is set after show(), on the same inflated view the dialog displays, so it
        // still appears.
        qrView.setImageResource(drawableRes);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearCaches();
    }

    /**
     * The null check lets this run whether or not the map was ever created.
     */
    public void clearCaches() {
        if (cache != null) {
            cache.clear();
        }
    }
}
