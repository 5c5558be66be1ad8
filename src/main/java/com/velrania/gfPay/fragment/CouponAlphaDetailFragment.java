/*
 * Shows one verified coupon, taken from the Action passed as the fragment's serializable argument.
 * onCreateView looks up the text views, binds them once, and wires the cancel button to close the
 * host activity.
 */
package com.velrania.gfPay.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.velrania.gfPay.R;
import com.velrania.gfPay.bean.Action;
import com.velrania.gfPay.bean.AlphaCouponInfo;

public class CouponAlphaDetailFragment extends BaseFragment {
    private AlphaCouponInfo coupon;
    private View rootView;
    private TextView titleView;
    private TextView verifyAmountView;
    private TextView faceValueView;
    private TextView balanceView;
    private TextView cardNoView;
    private TextView verifyTimeView;
    private Button cancelButton;

    private void bindCoupon() {
        // Amounts get a fixed "CAD" prefix joined to the raw values, rather than going through the
        // currency formatting the list fragments use.
        verifyAmountView.setText("CAD" +coupon.getVerifyAmount());
        titleView.setText(coupon.getCardSummary());
        faceValueView.setText("CAD" +coupon.getCardFaceAmount());
        balanceView.setText("CAD" +  coupon.getCardRestAmount());
        cardNoView.setText(coupon.getCardNo());
        verifyTimeView.setText(coupon.getVerifyTime());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_coupon_alpha_detail, container, false);
        // Requires the arguments to hold an Action whose obj is an AlphaCouponInfo; otherwise the
        // cast or the obj access fails before any view is bound.
        coupon = (AlphaCouponInfo)((Action)getSerializableArgument()).obj;

        titleView = (TextView) rootView.findViewById(R.id.tv_coupon_title);
        verifyAmountView = (TextView) rootView.findViewById(R.id.tv_coupon_verifyAmount);
        faceValueView = (TextView) rootView.findViewById(R.id.tv_coupon_facevalue);
        balanceView = (TextView) rootView.findViewById(R.id.tv_coupon_balance);
        cardNoView = (TextView) rootView.findViewById(R.id.tv_coupon_cardno);
        verifyTimeView = (TextView) rootView.findViewById(R.id.tv_verify_time);
        cancelButton = (Button) rootView.findViewById(R.id.btnCancel);
        // Cancel only finishes the host activity; nothing about the coupon is changed.
        cancelButton.setOnClickListener((view) ->{
            getActivity().finish();
        });
        bindCoupon();

        return rootView;
    }
}
