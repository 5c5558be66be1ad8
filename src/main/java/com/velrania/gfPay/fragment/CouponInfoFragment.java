/*
 * Shows one coupon's title, number, expiry and description, and lets the user write it off. The
 * coupon id comes from arg3 of the Action passed as the serializable argument. A loading view
 * fills the content until fetchCoupon replies; on success the inflated layout replaces it. The
 * submit button sends the same id to useCoupon.
 */
package com.velrania.gfPay.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrania.gfPay.R;
import com.velrania.gfPay.api.CouponApi;
import com.velrania.gfPay.bean.Action;
import com.velrania.gfPay.bean.CouponInfo;
import com.velrania.gfPay.common.Callback;
import com.velrania.gfPay.image.StringUtils2;
import com.velrania.gfPay.image.UiUtils;

public class CouponInfoFragment extends BaseFragment {

    View rootView;
    TextView titleView;
    TextView numberView;
    TextView termView;
    TextView descView;
    String couponId;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_coupon_info, container, false);
        // The loading view goes in before the request starts. rootView is attached only when
        // onSuccess swaps it in.
        getContentLayout().addView(createLoadingView());
        titleView = (TextView) rootView.findViewById(R.id.txtTitle);
        numberView = (TextView) rootView.findViewById(R.id.txtNumber);
        termView = (TextView) rootView.findViewById(R.id.txtTerm);
        descView = (TextView) rootView.findViewById(R.id.txtDescription);
        couponId = ((Action) getSerializableArgument()).arg3;
        rootView.findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                writeOff(couponId);
            }
        });


        loadInfo(couponId);

        return getContentLayout();
    }

    private void bindInfo(CouponInfo info) {
        titleView.setText(info.getTitle());
        // Each of these two lines fills a format string resource with one value: the log id, then
        // the expiry.
        numberView.setText(StringUtils2.format(getString(R.string.coupon_info_no_val), info.getCoupon_log_id()));
        termView.setText(StringUtils2.format(getString(R.string.coupon_info_avail_date_val), info.getExpiry()));
        descView.setText(info.getDesc());
    }

    private void loadInfo(String couponId) {
        CouponApi couponApi = CouponApi.getInstance(getContext());
        couponApi.fetchCoupon(couponId, new Callback<CouponInfo>() {
            @Override
            public void onError(String errorCode, String errorMsg) {
                // On failure the failure view is set and a toast shown, then the hosting activity
                // is finished, so the user leaves this screen.
                getContentLayout().removeAllViews();
                getContentLayout().addView(createFailureView());
                UiUtils.showToast(getContext(), errorMsg);
                getActivity().finish();
            }

            @Override
            public void onSuccess(CouponInfo info) {
                getContentLayout().removeAllViews();
                getContentLayout().addView(rootView);
                bindInfo(info);
            }
        });
    }

    private void writeOff(String couponId) {
        // An empty or null id is rejected locally with a prompt, and no request is sent.
        if (TextUtils.isEmpty(couponId)) {
            UiUtils.showToast(getContext(), R.string.coupon_info_tip_id_input);
            return;
        }
        // The dialog is a local captured by the callback, which dismisses it on both outcomes.
        Dialog dialog = UiUtils.showLoadingDialog(getContext());
        CouponApi couponApi = CouponApi.getInstance(getContext());
        couponApi.useCoupon(couponId, new Callback<String>() {
            @Override
            public void onError(String errorCode, String errorMsg) {
                dialog.dismiss();
                UiUtils.showToast(getContext(), errorMsg);
            }

            @Override
            public void onSuccess(String info) {
                dialog.dismiss();
                // A successful write-off only shows a toast; the displayed details are not
                // reloaded.
                UiUtils.showToast(getContext(), R.string.coupon_write_off_success);
            }
        });

    }
}
