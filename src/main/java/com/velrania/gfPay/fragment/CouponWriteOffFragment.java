/*
 * Submits a typed write-off code through CouponApi.useCoupon. An empty input only shows a prompt;
 * otherwise a loading dialog is shown, and whichever callback fires dismisses it before toasting
 * success or failure.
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
import com.velrania.gfPay.api.CouponApi;
import com.velrania.gfPay.common.Callback;
import com.velrania.gfPay.image.UiUtils;

/**
 * @description 卡券核销码核销界面
 */

public class CouponWriteOffFragment extends BaseFragment {
    //核销码输入框
    EditText couponIdInput;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_coupon_number_use, container, false);
        couponIdInput = view.findViewById(R.id.edtCouponId);
        view.findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //提交核销
                submitCouponWriteOff();
            }
        });
        return view;
    }

    //提交核销
    private void submitCouponWriteOff() {
        // The text is not trimmed, so a code made only of spaces passes the empty check and is
        // sent.
        String couponId = couponIdInput.getText().toString();
        if (TextUtils.isEmpty(couponId)) {
            UiUtils.showToast(getContext(), R.string.coupon_info_tip_id_input);
            return;
        }
        final Dialog dialog = UiUtils.showLoadingDialog(getContext());
        // Both outcomes use fixed strings; the server's error code and message are not shown to
        // the user.
        CouponApi.getInstance(getContext()).useCoupon(couponId, new Callback<String>() {
            @Override
            public void onError(String errorCode, String errorMsg) {
                dialog.dismiss();
                UiUtils.showToast(getContext(), R.string.coupon_write_off_fail);
            }

            @Override
            public void onSuccess(String response) {
                dialog.dismiss();
                UiUtils.showToast(getContext(), R.string.coupon_write_off_success);
            }
        });
    }
}
