/*
 * Entry screen for alpha coupons with four buttons: cancel closes the activity, the input row
 * opens a titled page, scan starts QRCodeActivity, and records opens the history page. While its
 * view exists the fragment listens on the default EventBus. For a MessageEvent with code 1012, it
 * strips the coupon prefix from the message, queries that code, and opens a detail page with the
 * returned info.
 */
package com.velrania.gfPay.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velrania.gfPay.QRCodeActivity;
import com.velrania.gfPay.R;
import com.velrania.gfPay.api.CouponApi;
import com.velrania.gfPay.bean.Action;
import com.velrania.gfPay.bean.AlphaCouponInfo;
import com.velrania.gfPay.common.Callback;
import com.velrania.gfPay.event.MessageEvent;
import com.velrania.gfPay.image.StringUtils2;
import com.velrania.gfPay.image.UiUtils;

import de.greenrobot.event.EventBus;

public class CouponFragment extends BaseFragment {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View hostView = inflater.inflate(R.layout.fragment_coupon_alphapay, container, false);
        // Paired with the unregister in onDestroyView, so each created view registers once and no
        // events arrive after the view is gone.
        EventBus.getDefault().register(this);
        hostView.findViewById(R.id.layout_scan).setOnClickListener(clickListener);
        hostView.findViewById(R.id.rlInput).setOnClickListener(clickListener);
        hostView.findViewById(R.id.layout_records).setOnClickListener(clickListener);
        hostView.findViewById(R.id.btnCancel).setOnClickListener(clickListener);
        return hostView;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * greenrobot EventBus calls this method on the main thread. Because the parameter is Object,
     * every posted event type arrives here, and all but MessageEvent are dropped.
     */
    public void onEventMainThread(Object event) {
        if (event instanceof MessageEvent) {
            MessageEvent messageEvent = (MessageEvent) event;
            switch (messageEvent.code) {
                // scan result
                case 1012:
                    // replace removes every occurrence, not only a leading one. For example
                    // "rp:coupon/AB12" becomes "AB12", and a message without the prefix passes
                    // through unchanged.
                    String code = messageEvent.message.replace("rp:coupon/", "");
                    StringUtils2.log("------>code:" + code);
                    queryCoupon(code);
                    break;
                default:
                    break;
            }
        }
    }


    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btnCancel:
                    getActivity().finish();
                    break;
                case R.id.rlInput:
                    openPageWithTitle(new Action(1019), R.string.coupon_title_info);
                    break;
                case R.id.layout_scan:
                    Intent intent = new Intent(getContext(), QRCodeActivity.class);
                    // The scanner is started as a plain activity, not for a result.
                    intent.putExtra("action_type", 2);
                    startActivity(intent);
                    break;
                case R.id.layout_records:
                    Action act = new Action(4001);
                    act.what = 1;
                    openPage(act);
                    break;
            }
        }
    };

    private void queryCoupon(String cardCode) {
        // showLoading is matched by dismissDialog in both callbacks, which run before a toast or
        // page change.
        showLoading();
        CouponApi couponApi = CouponApi.getInstance(getContext());
        couponApi.fetchAlphaCoupon(cardCode, new Callback<AlphaCouponInfo>() {
            @Override
            public void onError(String errorCode, String errorMsg) {
                dismissDialog();
                UiUtils.showToast(getContext(), errorMsg);
            }

            @Override
            public void onSuccess(AlphaCouponInfo info) {
                dismissDialog();
                Action action = new Action(4003);
                action.what = 1;
                action.obj = info;
                openPage(action);
            }
        });
    }
}
