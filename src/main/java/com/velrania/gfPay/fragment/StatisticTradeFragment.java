/*
 * Shows merchant trade totals between two dates. onCreateView binds the buttons and five text
 * fields, moves the begin calendar six days back and calls loadStatistics. loadStatistics writes
 * both dates on the buttons, requests one summary for the range with yyyyMMdd dates, and fills the
 * five fields from it. Each date button opens a picker on its own calendar; a chosen date changes
 * that calendar in place and loads again.
 */
package com.velrania.gfPay.fragment;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.velrania.gfPay.R;
import com.velrania.gfPay.api.AppService;
import com.velrania.gfPay.bean.TransactionOfDay;
import com.velrania.gfPay.common.Callback;
import com.velrania.gfPay.image.StringUtils2;
import com.velrania.gfPay.image.UiUtils;

import java.util.Calendar;

/**
 * 商家交易统计: the merchant's trade figures over a period, the last seven days at first. Picking
 * either date queries again.
 */
public class StatisticTradeFragment extends BaseFragment {

    private Button beginButton;
    private Button endButton;
    private TextView tradeAmountText;
    private TextView tradeCountText;
    private TextView customersText;
    private TextView wechatRateText;
    private TextView alipayRateText;

    /**
     * Only their dates are used, formatted for the buttons and for the request.
     */
    private Calendar beginCalendar = Calendar.getInstance();
    private Calendar endCalendar = Calendar.getInstance();

    private void loadStatistics() {
        // The buttons show the requested range at once, before any answer arrives.
        beginButton.setText(StringUtils2.formatDate(beginCalendar.getTimeInMillis(), "yyyy-MM-dd"));
        endButton.setText(StringUtils2.formatDate(endCalendar.getTimeInMillis(), "yyyy-MM-dd"));
        String begin = StringUtils2.formatDate(beginCalendar.getTimeInMillis(), "yyyyMMdd");
        String end = StringUtils2.formatDate(endCalendar.getTimeInMillis(), "yyyyMMdd");

        showLoading();
        // One summary object comes back for the whole range, not one record per day.
        AppService.getInstance(getContext()).loadDailyTransactions("", begin, end, new Callback<TransactionOfDay>() {
            @Override
            public void onSuccess(TransactionOfDay obj) {
                dismissDialog();
                // The answer can arrive after the page has closed. The dialog is dismissed first
                // so it is not left open, and then the views are left untouched.
                if (!isActivityAlive()) {
                    return;
                }
                // Only the amount is formatted, with the context's currency; the other fields are
                // set as the server sent them.
                tradeAmountText.setText(StringUtils2.formatAmount(StringUtils2.getCurrency(getContext()), obj.getTrade_amount()));
                tradeCountText.setText(obj.getTrade_count());
                customersText.setText(String.valueOf(obj.getOld_customers()));
                wechatRateText.setText(obj.getWechat_rate());
                alipayRateText.setText(obj.getAlipay_rate());
            }

            @Override
            public void onError(String code, String message) {
                dismissDialog();
                UiUtils.showToast(getContext(), message);
            }
        });
    }

    private void showDatePicker(final Calendar calendar) {
        new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // Only the date fields change, and only they reach the request.
                calendar.set(year, month, dayOfMonth);
                loadStatistics();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE)).show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_statistic_trade, container, false);
        setupToolbar(view);

        beginButton = (Button) view.findViewById(R.id.btnBegin);
        endButton = (Button) view.findViewById(R.id.btnEnd);
        tradeAmountText = (TextView) view.findViewById(R.id.txtTradeAmount);
        tradeCountText = (TextView) view.findViewById(R.id.txtTradeCount);
        customersText = (TextView) view.findViewById(R.id.txtCustomers);
        wechatRateText = (TextView) view.findViewById(R.id.txtWechatRate);
        alipayRateText = (TextView) view.findViewById(R.id.txtAlipayRate);

        beginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(beginCalendar);
            }
        });
        endButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(endCalendar);
            }
        });

        // With end at today this gives seven days including today, for example the 4th to the
        // 10th.
        beginCalendar.add(Calendar.DATE, -6);
        // Called last, once every view is bound, because loadStatistics and its callback write to
        // them.
        loadStatistics();
        return view;
    }
}
