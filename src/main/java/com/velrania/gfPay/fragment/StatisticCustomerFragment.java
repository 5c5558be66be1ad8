/*
 * Lists per-day customer payment figures between two dates. onCreateView moves the begin calendar
 * six days back and calls loadRecords. loadRecords writes both dates on the buttons, queries with
 * both dates as yyyyMMdd, and rebuilds the list from the answer. Each button opens a date picker
 * on its own calendar; picking a date changes that calendar in place and loads again. The two
 * calendars are the only query state and last as long as the fragment.
 */
package com.velrania.gfPay.fragment;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.velrania.gfPay.R;
import com.velrania.gfPay.api.TransactionManager;
import com.velrania.gfPay.bean.TransactionRec;
import com.velrania.gfPay.common.Callback;
import com.velrania.gfPay.image.StringUtils2;
import com.velrania.gfPay.image.UiUtils;
import com.velrania.gfPay.view.adapter.AdapterItem;
import com.velrania.gfPay.view.adapter.ItemAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 客户收款统计: per day, the payments, amount and paying customers over a period, the last seven
 * days at first. Picking either date queries again.
 */
public class StatisticCustomerFragment extends BaseFragment {

    private Button beginButton;
    private Button endButton;
    private ItemAdapter adapter;

    /**
     * Both start at the moment the fragment is created; only their date part is shown or sent,
     * because the yyyyMMdd form drops the time of day.
     */
    private Calendar beginCalendar = Calendar.getInstance();
    private Calendar endCalendar = Calendar.getInstance();

    private void loadRecords() {
        // The buttons are updated before the request, so they show the range being queried even if
        // the request fails.
        beginButton.setText(StringUtils2.formatDate(beginCalendar.getTimeInMillis(), "yyyy-MM-dd"));
        endButton.setText(StringUtils2.formatDate(endCalendar.getTimeInMillis(), "yyyy-MM-dd"));
        String begin = StringUtils2.formatDate(beginCalendar.getTimeInMillis(), "yyyyMMdd");
        String end = StringUtils2.formatDate(endCalendar.getTimeInMillis(), "yyyyMMdd");

        showLoading();
        TransactionManager.getInstance(getContext()).queryRecords("", begin, end, new Callback<List<TransactionRec>>() {
            @Override
            public void onSuccess(List<TransactionRec> data) {
                dismissDialog();
                // The whole list is replaced on each answer, so rows from an earlier range never
                // remain.
                List<AdapterItem> items = new ArrayList<>();
                for (TransactionRec rec : data) {
                    items.add(new RecordItem(rec));
                }
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
                // An empty answer still clears the list first; the toast then explains why it is
                // blank.
                if (data.isEmpty()) {
                    UiUtils.showToast(getContext(), R.string.statistic_filter_no_data);
                }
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
                // Only year, month and day change; the time of day stays as it was and never
                // reaches the query.
                calendar.set(year, month, dayOfMonth);
                loadRecords();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE)).show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_statistic_customer, container, false);
        setupToolbar(view);

        adapter = new ItemAdapter(getContext());
        ((ListView) view.findViewById(R.id.lvRecords)).setAdapter(adapter);

        beginButton = (Button) view.findViewById(R.id.btnBegin);
        endButton = (Button) view.findViewById(R.id.btnEnd);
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

        // With end at today, moving begin six days back gives a seven-day range: on the 10th the
        // query runs from the 4th to the 10th.
        beginCalendar.add(Calendar.DATE, -6);
        // Must run after the buttons and the adapter are set, because loadRecords and its callback
        // write to both.
        loadRecords();
        return view;
    }

    /**
     * One day's row, in the layout of the payment analysis list.
     */
    private class RecordItem extends AdapterItem {

        /**
         * The record is handed to AdapterItem as this row's data.
         */
        RecordItem(TransactionRec rec) {
            super(rec);
        }

        @Override
        public View createView(Context context, int position, Object data) {
            // Inflated without a parent and then filled through updateView, so a new view and a
            // reused one get the same content.
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_trans_data, null, false);
            updateView(context, position, view, data);
            return view;
        }

        @Override
        public void updateView(Context context, int position, View view, Object data) {
            // The cast assumes the row's data is the TransactionRec given to the constructor.
            TransactionRec rec = (TransactionRec) data;
            ((TextView) view.findViewById(R.id.txtDate)).setText(rec.getTrade_date());
            ((TextView) view.findViewById(R.id.txtVolume)).setText(StringUtils2.formatAmount(StringUtils2.getCurrency(context), rec.getTotal()));
            ((TextView) view.findViewById(R.id.tvPayments)).setText(rec.getOrders());
            ((TextView) view.findViewById(R.id.tvTradeCount)).setText(String.valueOf(rec.getCustomers()));
        }
    }
}
