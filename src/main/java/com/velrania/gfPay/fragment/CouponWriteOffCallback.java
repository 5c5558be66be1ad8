/*
 * Handles the reply to a coupon write-off for one CouponWriteOffAlphaFragment, closing its loading
 * dialog first in both outcomes.
 */
package com.velrania.gfPay.fragment;

import com.velrania.gfPay.bean.Action;
import com.velrania.gfPay.bean.AlphaCouponInfo;
import com.velrania.gfPay.common.Callback;
import com.velrania.gfPay.image.UiUtils;

/**
 * 优惠券支付结果: success opens the coupon's detail page (4002) with the answer and closes the
 * write-off page; failure shows the server's message.
 */
class CouponWriteOffCallback implements Callback<AlphaCouponInfo> {
    private final CouponWriteOffAlphaFragment fragment;

    CouponWriteOffCallback(CouponWriteOffAlphaFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(AlphaCouponInfo data) {
        fragment.dismissDialog();
        // The dialog is dismissed before this check so it never stays open, but no page is opened
        // or finished once the activity is gone.
        if (!fragment.isActivityAlive()) return;
        Action action = new Action(4002);
        action.what = 1;
        // The coupon answer travels to the detail page in obj.
        action.obj = data;
        fragment.openPage(action);
        // Called after openPage, so the detail page is requested before this activity goes away.
        fragment.getActivity().finish();
    }

    @Override
    public void onError(String code, String errorMsg) {
        fragment.dismissDialog();
        if (fragment.isActivityAlive()) {
            UiUtils.showToast(fragment.getContext(), errorMsg);
        }
    }
}
