/*
 * Lets the user key in an amount to spend from a coupon card and submits it as a write-off.
 * bindCouponInfo reads the card from the fragment's Action argument, fills the header views and
 * sets currency, restAmount and cardNo, which the keypad and next button rely on later. Each
 * keypad press edits the digit string amountText after a balance check, then calls inputCallback,
 * which redraws the split integer and decimal display. The next button rejects a zero amount, asks
 * for confirmation and sends payWithCoupon with the unlabelled amount string.
 */
package com.velrania.gfPay.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrania.gfPay.R;
import com.velrania.gfPay.api.CouponApi;
import com.velrania.gfPay.bean.Action;
import com.velrania.gfPay.bean.AlphaCouponInfo;
import com.velrania.gfPay.common.Callback;
import com.velrania.gfPay.image.StringUtils2;
import com.velrania.gfPay.image.UiUtils;

import java.math.BigDecimal;

import org.apache.commons.lang.StringUtils;

/**
 * @description 卡券金额核销界面
 */

public class CouponWriteOffAlphaFragment extends BaseFragment {
    //小数部分
    private TextView subPrice;
    //整数部分
    private TextView mainPrice;
    //小数点
    private TextView pointPrice;
    //金额数字
    private String amountText = "0";
    /**
     * Remaining card balance parsed in bindCouponInfo, in the same units as the displayed amount;
     * isAmountWithinLimit compares each candidate entry against it.
     */
    private BigDecimal restAmount;

    //卡券信息
    AlphaCouponInfo couponInfo;
    //标题
    private TextView titleView;
    //余额
    private TextView balanceView;
    //有效期
    private TextView expireView;
    //面值
    private TextView faceView;
    //信息
    private ImageView infoIcon;
    //下一步
    private Button nextButton;

    //卡号
    private String cardNo;
    //货币类型
    private String currency;
    /**
     * Kept from onCreateView so showCouponInfoDialog can inflate its layout later.
     */
    private LayoutInflater inflater;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        this.inflater = inflater;
        final View view = inflater.inflate(R.layout.fragment_payment_coupon, container, false);
        UiUtils.setStatusBarMode(getActivity(), false);
        UiUtils.fitStatusBar(getContext(), view.findViewById(R.id.back));

        //小数部分
        subPrice = (TextView) view.findViewById(R.id.totalPriceSub);
        //整数部分
        mainPrice = (TextView) view.findViewById(R.id.totalPriceMain);
        //小数点
        pointPrice = (TextView) view.findViewById(R.id.totalPricePoint);
        //币种符号
        TextView currencyType = (TextView) view.findViewById(R.id.currencyLabel);

        //标题
        titleView = (TextView) view.findViewById(R.id.tv_title);

        //余额
        balanceView = (TextView) view.findViewById(R.id.tv_balance);

        //到期日
        expireView = (TextView) view.findViewById(R.id.tv_time);

        //面额
        faceView = view.findViewById(R.id.tv_total);

        //描述
        infoIcon = view.findViewById(R.id.iv_info);

        //下一步
        nextButton = view.findViewById(R.id.button_next);
        //小键盘
        view.findViewById(R.id.button_0).setOnClickListener(v -> {
            // Each key goes through appendDigit; the 00 key adds two zeros in one step and passes
            // the same balance check as a single digit.
            appendDigit("0", inputCallback);
        });
        view.findViewById(R.id.button_1).setOnClickListener(v -> {
            appendDigit("1", inputCallback);
        });
        view.findViewById(R.id.button_2).setOnClickListener(v -> {
            appendDigit("2", inputCallback);
        });
        view.findViewById(R.id.button_3).setOnClickListener(v -> {
            appendDigit("3", inputCallback);
        });
        view.findViewById(R.id.button_4).setOnClickListener(v -> {
            appendDigit("4", inputCallback);
        });
        view.findViewById(R.id.button_5).setOnClickListener(v -> {
            appendDigit("5", inputCallback);
        });
        view.findViewById(R.id.button_6).setOnClickListener(v -> {
            appendDigit("6", inputCallback);
        });
        view.findViewById(R.id.button_7).setOnClickListener(v -> {
            appendDigit("7", inputCallback);
        });
        view.findViewById(R.id.button_8).setOnClickListener(v -> {
            appendDigit("8", inputCallback);
        });
        view.findViewById(R.id.button_9).setOnClickListener(v -> {
            appendDigit("9", inputCallback);
        });
        view.findViewById(R.id.button_00).setOnClickListener(v -> {
            appendDigit("00", inputCallback);
        });
        view.findViewById(R.id.layout_del).setOnClickListener(v -> {
            deleteLastDigit(inputCallback);
        });
        // One listener serves the next button, the info icon and the back arrow, told apart by
        // view id in onClick.
        nextButton.setOnClickListener(buttonClickListener);
        infoIcon.setOnClickListener(buttonClickListener);
        view.findViewById(R.id.iv_back).setOnClickListener(buttonClickListener);
        //显示卡券信息
        bindCouponInfo();

        return view;
    }

    //卡券点击事件
    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // An amount of 0, including the reset value left after deleting every digit, only
            // shows a prompt toast and opens no dialog.
            if (id == R.id.button_next) {
                //下一步
                //取消空值确定按钮弹层
                if (new BigDecimal(amountText).compareTo(BigDecimal.ZERO) <= 0) {
                    UiUtils.showToast(getContext(), R.string.coupon_input_amount);
                    return;
                }
                // The request is sent only on confirm: loading shows, then payWithCoupon gets the
                // plain amount, e.g. amountText 1250 in a cent currency is sent as 12.50, and its
                // result goes to a CouponWriteOffCallback holding this fragment.
                final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                            .setMessage(R.string.coupon_writeoff)
                            .setNegativeButton(R.string.dialog_cancel, (d, which) -> d.dismiss())
                            .setPositiveButton(R.string.dialog_confirm, (d, w) -> {
                                showLoading();
                                CouponApi.getInstance(getContext()).payWithCoupon(cardNo, getAmountString(false), new CouponWriteOffCallback(CouponWriteOffAlphaFragment.this));
                                d.dismiss();
                            }).show();
                // Button colours are set after show(), because AlertDialog.getButton returns the
                // buttons only once the dialog has been created.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.generic_name_color));
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.generic_name_color));
            } else if (id == R.id.iv_info) {
                //信息icon
                //信息弹窗
                showCouponInfoDialog();
            } else if (id == R.id.iv_back) {
                //返回按钮
                getActivity().finish();
            }
        }
    };


    /**
     * Receives every keypad edit; onSuccess ignores the string it is given and redraws from
     * amountText, and onError toasts only a non-blank message.
     */
    final Callback<String> inputCallback = new Callback<String>() {
        @Override
        public void onError(String errorCode, String errorMsg) {
            if (StringUtils.isNotBlank(errorMsg)) {
                UiUtils.showToast(getActivity(), errorMsg);
            }
        }

        @Override
        public void onSuccess(String amount) {
            refreshAmountDisplay();
        }
    };

    /**
     * StringUtils.substring with end -1 drops the last character, so 125 becomes 12 and 0 becomes
     * empty; empty is reset to 0 so amountText always parses as a BigDecimal.
     */
    public void deleteLastDigit(Callback<String> callback) {
        amountText = StringUtils.substring(amountText, 0, -1);
        if (amountText.length() == 0) {
            amountText = "0";
        }
        callback.onSuccess(getAmountString(true));
    }

    /**
     * The balance check runs on the would-be text before anything changes. The digit is then added
     * only while the text is under 10 characters, else the press is dropped. An all-zero result
     * collapses to 0, e.g. 0 plus 00 gives 000 and becomes 0; a leading zero before another digit,
     * as in 05, stays and parses as 5.
     */
    public void appendDigit(String digit, Callback<String> callback) {
        if (!isAmountWithinLimit(digit)) {
            return;
        }
        if (amountText.length() < 10) {
            amountText += digit;
        }
        if (amountText.matches("^0+$")) {
            amountText = "0";
        }
        callback.onSuccess(getAmountString(true));
    }
    /**
     * Parses amountText plus the digit, scales it to display units (divided by 100 to two places,
     * rounded down, for a cent currency) and refuses with a toast if it exceeds restAmount. E.g.
     * balance 50.00, text 500 and digit 1 give 5001/100 = 50.01, which is refused; exactly 50.00
     * is allowed.
     */
    private boolean isAmountWithinLimit(String digit) {
        BigDecimal total = new BigDecimal(amountText + digit);
        if (total.divide(BigDecimal.valueOf(StringUtils2.isCentCurrency(currency) ? 100 : 1), 2, BigDecimal.ROUND_DOWN).compareTo(restAmount) > 0) {
            UiUtils.showToast(getContext(), R.string.coupon_input_tips);
            return false;
        }
        return true;
    }

    /**
     * Splits the display amount at the decimal point: a cent currency always yields two decimals,
     * e.g. 123456 gives 1234.56, so 1234 goes through StringUtils2.formatGrouped into mainPrice
     * and 56 into subPrice. Other currencies have no point, so the point and decimal views are
     * hidden. The local amountText shadows the field.
     */
    private void refreshAmountDisplay() {
        String amountText = getAmountString(false);
        String[] values = amountText.split("\\.");
        String mainPriceString = values[0];
        mainPriceString = StringUtils2.formatGrouped(mainPriceString, 0);
        mainPrice.setText(mainPriceString);
        if (values.length > 1) {
            subPrice.setText(values[1]);
        }
        if (StringUtils2.isCentCurrency(currency)) {
            subPrice.setVisibility(View.VISIBLE);
            pointPrice.setVisibility(View.VISIBLE);
            String totalText = mainPriceString + values[1];
        } else {
            subPrice.setVisibility(View.GONE);
            pointPrice.setVisibility(View.GONE);
        }
    }

    /**
     * Cent currencies divide the digit string by 100 to two places, so 1250 gives 12.50; others
     * print it as is. With the label, currency CNY gets the prefix CNY and every other currency
     * gets CAD, e.g. CNY12.50.
     */
    public String getAmountString(boolean addCurrencyLabel) {
        String text;
        if (StringUtils2.isCentCurrency(currency)) {
            text = new BigDecimal(amountText).divide(BigDecimal.valueOf(100), 2, BigDecimal.ROUND_DOWN).toPlainString();
        } else {
            text = new BigDecimal(amountText).toPlainString();
        }
        if (addCurrencyLabel) {
            String currencyLabel = "CNY".equals(currency) ? "CNY" : "CAD";
            text = currencyLabel + text;
        }
        return text;
    }

    //绑定卡券信息
    private void bindCouponInfo() {
        // The argument must be an Action whose obj is an AlphaCouponInfo, and its rest amount must
        // be a numeric string, since it is parsed into restAmount here while the same string is
        // shown as the balance.
        Action action = (Action) getSerializableArgument();
        couponInfo = (AlphaCouponInfo) action.obj;
        //币种
        currency = couponInfo.getCurrency();
        restAmount = new BigDecimal(couponInfo.getCardRestAmount());
        //标题
        titleView.setText(couponInfo.getTitle());
        //余额
        balanceView.setText(couponInfo.getCardRestAmount());
        //有效期
        expireView.setText(couponInfo.getCardExpireDateStart() + "~" + couponInfo.getCardExpireDateEnd());
        //面额
        faceView.setText(couponInfo.getCardFaceAmount());
        //卡号
        cardNo = couponInfo.getCardNo();

    }
    //显示信息弹窗
    private void showCouponInfoDialog() {
        // Inflated with the inflater stored in onCreateView; the description is rendered as HTML,
        // and the close icon's listener, attached after show(), dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.TransparentDialog);
        final View view = inflater.inflate(R.layout.dialog_coupon_info, null);
        TextView questionView = (TextView) view.findViewById(R.id.tv_info);
        ImageView closeView = (ImageView) view.findViewById(R.id.iv_close);
        questionView.setText(Html.fromHtml(couponInfo.getDescription()));
        builder.setView(view);
        final Dialog dialog = builder.create();
        dialog.show();
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }
}
