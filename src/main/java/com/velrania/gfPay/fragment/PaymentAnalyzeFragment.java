/*
 * Shows per-day transaction summaries in a pull-to-refresh list, loading them backward in time in
 * 20-day windows. onCreateView reads an optional query key from the fragment argument, shows a
 * loading view and runs the first load; onRefresh restarts from today and onLoadMore moves the
 * window back before calling loadRecords. pageNumber decides whether a result replaces the content
 * or is appended, and which list indicator finishRefresh stops.
 */
package com.velrania.gfPay.fragment;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrania.gfPay.R;
import com.velrania.gfPay.api.TransactionManager;
import com.velrania.gfPay.bean.Action;
import com.velrania.gfPay.bean.TransactionRec;
import com.velrania.gfPay.common.Callback;
import com.velrania.gfPay.image.StringUtils2;
import com.velrania.gfPay.image.UiUtils;
import com.velrania.gfPay.view.XListView;
import com.velrania.gfPay.view.adapter.AdapterItem;
import com.velrania.gfPay.view.adapter.ItemAdapter;
import com.velrania.gfPay.view.adapter.ViewHolder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.time.DateFormatUtils;

/**
 * 交易数据分析界面
 */
public class PaymentAnalyzeFragment extends BaseFragment implements XListView.ListEventListener {

    private View topLayout;
    View listContainer;
    XListView analyzeListView;

    ItemAdapter tradeAdapter;
    /**
     * Bounds of the current window in milliseconds; loadRecords sends them as yyyyMMdd dates.
     */
    long startTime;
    long endTime;
    String queryKey = "";
    /**
     * 1 means a first load or refresh, and each load-more increments it; it is not sent with the
     * query.
     */
    int pageNumber = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        listContainer = inflater.inflate(R.layout.fragment_payment_analyze, container, false);
        topLayout = listContainer.findViewById(R.id.layout_top);
        analyzeListView = (XListView) listContainer.findViewById(R.id.analyzeList);

        listContainer.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PaymentAnalyzeFragment.this.getActivity().finish();
            }
        });


        UiUtils.setStatusBarMode(getActivity(), false);

        UiUtils.fitStatusBar(getContext(), topLayout);

        // arg3 of the Action argument, when non-empty, becomes the query key; otherwise "" is
        // sent.
        Action action = (Action) getSerializableArgument();
        if (action != null && !TextUtils.isEmpty(action.arg3)) {
            this.queryKey = action.arg3;
        }

        // The content layout is returned with a loading view; loadRecords later swaps in the list,
        // an empty view or a failure view.
        getContentLayout().addView(createLoadingView());
        initList();
        resetTimeRange();
        loadRecords();
        return contentLayout;
    }

    private void loadRecords() {
        String startDate = StringUtils2.formatDate(startTime, "yyyyMMdd");
        String endDate = StringUtils2.formatDate(endTime, "yyyyMMdd");

        TransactionManager manager = TransactionManager.getInstance(getContext());
        manager.queryRecords(queryKey, startDate, endDate, new Callback<List<TransactionRec>>() {
            @Override
            public void onError(String errorCode, String errorMessage) {
                finishRefresh();
                // A failed load-more keeps the rows already shown and only toasts; a failed first
                // load replaces the content with the failure view.
                if (pageNumber != 1) {
                    UiUtils.showToast(getContext(), errorMessage);
                    // The window moved back for this load is moved forward again, so the next
                    // load-more asks for the same days.
                    startTime = endTime + AlarmManager.INTERVAL_DAY;
                    // E.g. with the first window at days -20..0, load-more moved it to -41..-21;
                    // this sets start to -20 and end to 0, so the next shift lands on -41..-21
                    // again.
                    endTime = startTime + AlarmManager.INTERVAL_DAY * 20;
                    return;
                }
                contentLayout.removeAllViews();
                contentLayout.addView(createFailureView());
            }

            @Override
            public void onSuccess(List<TransactionRec> data) {
                // On the first page the old rows are cleared and fewer than 10 results turn
                // pull-to-load off; an empty result shows the empty view instead of the list.
                if (pageNumber == 1) {
                    contentLayout.removeAllViews();
                    if (data.isEmpty()) {
                        contentLayout.addView(getEmptyView());
                    } else {
                        contentLayout.addView(listContainer);
                        tradeAdapter.setItems(new ArrayList<AdapterItem>());
                        if (data.size() < Integer.valueOf("10")) {
                            analyzeListView.setPullLoadEnable(false);
                        }
                    }
                }
                // Rows are appended in reverse of the order returned, on every page.
                tradeAdapter.addItems(toAdapterItems(reverseList(data)));
                tradeAdapter.notifyDataSetChanged();
                finishRefresh();
            }
        });
    }

    private void initList() {
        tradeAdapter = new ItemAdapter(getContext());
        analyzeListView.setXListViewListener(this);
        analyzeListView.setPullLoadEnable(true);
        analyzeListView.setAdapter(tradeAdapter);
    }

    private void resetTimeRange() {
        endTime = System.currentTimeMillis();
        startTime = offsetTime(endTime);
    }

    /**
     * Stamps the current time as refresh time, then stops the pull-down or the load-more indicator
     * depending on pageNumber.
     */
    private void finishRefresh() {
        analyzeListView.setRefreshTime(DateFormatUtils.format(new Date(), "HH:mm:ss"));
        if (pageNumber == 1) {
            analyzeListView.stopRefresh();
        } else {
            analyzeListView.stopLoadMore();
        }
    }

    /**
     * The new window ends one day before the old start and spans 20 days back: a start S becomes
     * the window S-21d to S-1d.
     */
    private void shiftRangeBack() {
        endTime = startTime - AlarmManager.INTERVAL_DAY;
        startTime = offsetTime(endTime);
    }

    private List<TransactionRec> reverseList(List<TransactionRec> list) {
        List<TransactionRec> temp = new ArrayList<>();
        for (int i = list.size() - 1; i >= 0; i--) {
            temp.add(list.get(i));
        }
        return temp;
    }

    private List<AdapterItem> toAdapterItems(List<TransactionRec> data) {
        List<AdapterItem> items = new ArrayList<>();
        for (TransactionRec rec : data) {
            items.add(new AdapterItem(rec) {

                @Override
                public View createView(Context context, int position, Object o) {
                    View view = LayoutInflater.from(context).inflate(R.layout.list_item_trans_data, null, false);
                    TextView tvDate = (TextView) view.findViewById(R.id.txtDate);
                    TextView tvVolume = (TextView) view.findViewById(R.id.txtVolume);
                    TextView tvCount = (TextView) view.findViewById(R.id.tvPayments);
                    TextView tvUserCount = (TextView) view.findViewById(R.id.tvTradeCount);
                    TextView tvCurrency = (TextView) view.findViewById(R.id.txt_currency_symbol);
                    view.setTag(new ViewHolder(tvDate, tvVolume, tvCount, tvUserCount, tvCurrency));
                    bindView(getContext(), position, view, o);
                    return view;
                }

                @Override
                public void updateView(Context context, int position, View view, Object o) {
                    bindView(getContext(), position, view, o);
                }

                // Fills the views in ViewHolder order: date, total formatted in the account
                // currency, order count and customer count; a view without a ViewHolder tag is
                // left as is.
                public void bindView(Context context, int position, View view, Object o) {
                    if (view.getTag() == null) {
                        return;
                    }
                    TransactionRec rec = (TransactionRec) o;
                    View[] views = ((ViewHolder) view.getTag()).getViews();
                    ((TextView) views[0]).setText(rec.getTrade_date());
                    ((TextView) views[1]).setText(StringUtils2.formatAmount(StringUtils2.getCurrency(getContext()), rec.getTotal()));
                    ((TextView) views[2]).setText(rec.getOrders());
                    ((TextView) views[3]).setText("" + rec.getCustomers());
                }
            });
        }
        return items;
    }

    /**
     * Subtracts 20 days of milliseconds, 20 * 86,400,000 = 1,728,000,000.
     */
    private long offsetTime(long exclusive) {
        long inclusive = exclusive - (AlarmManager.INTERVAL_DAY * 20);//20 days for once loading
        return inclusive;
    }

    @Override
    public void onLoadMore() {
        this.pageNumber++;
        shiftRangeBack();
        loadRecords();
    }

    /**
     * Resets to page 1 and today's window; the success path then clears the old rows.
     */
    @Override
    public void onRefresh() {
        this.pageNumber = 1;
        resetTimeRange();
        loadRecords();
    }

}
