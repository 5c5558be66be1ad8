/*
 * Shows a paged list of cashback rewards, optionally filtered by partner id, fetched through
 * AccountApi one page at a time. Reward rows are grouped under date-header rows that show each
 * day's count and total. The loading, failure and empty handling matches the cash list: page 1
 * replaces the adapter contents, later pages append, and a failed later page is rolled back.
 * Header grouping depends on lastDate, which carries over from one page to the next. Page 1 resets
 * it, so toItems must run while page still holds the number of the page being shown.
 */
package com.velrania.gfPay.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrania.gfPay.R;
import com.velrania.gfPay.api.AccountApi;
import com.velrania.gfPay.bean.Reward;
import com.velrania.gfPay.bean.RewardList;
import com.velrania.gfPay.common.Callback;
import com.velrania.gfPay.image.StringUtils2;
import com.velrania.gfPay.image.UiUtils;
import com.velrania.gfPay.view.XListView;
import com.velrania.gfPay.view.adapter.AdapterItem;
import com.velrania.gfPay.view.adapter.ItemAdapter;
import com.velrania.gfPay.view.adapter.ViewHolder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.commons.lang.time.DateUtils;

public class CashbackRecordFragment extends BaseFragment implements XListView.ListEventListener {

    private ItemAdapter adapter;

    private int page = 1;
    /**
     * Trade day of the most recent header; it persists across pages so a new page that continues
     * the same day adds no second header.
     */
    private Calendar lastDate;
    private XListView listView;
    private View listLayout;
    /**
     * Stays empty unless set from the arguments in onCreateView or by onFilterChanged.
     */
    private String partnerId = "";
    private AccountApi accountApi;
    /**
     * Holds every reward loaded since the last page-1 success.
     */
    List<Reward> rewards = new ArrayList<Reward>();
    View listEmptyView;

    /**
     * The partner id is stored only when non-empty, leaving the default empty filter otherwise.
     */
    public static final CashbackRecordFragment newInstance(String partnerId) {

        CashbackRecordFragment fragment = new CashbackRecordFragment();
        if (!TextUtils.isEmpty(partnerId)) {
            Bundle args = new Bundle();
            args.putString("PARTNER_ID", partnerId);
            fragment.setArguments(args);
        }
        return fragment;
    }

    private void setupList() {
        adapter = new ItemAdapter(getContext(), 2);
        // Load-more is enabled unconditionally; the list calls onRefresh and onLoadMore on this
        // fragment.
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setAdapter(adapter);
    }

    private void loadData() {
        accountApi.fetchRewardList(page, partnerId, new Callback<RewardList>() {
            @Override
            public void onError(String cmdId, String errorMessage) {
                // The indicator is stopped before page is rolled back, so the load-more indicator,
                // not the refresh one, is the one ended.
                finishRefresh();
                if (page != 1) {
                    UiUtils.showToast(getContext(), errorMessage);
                    page--;
                } else {
                    contentLayout.removeAllViews();
                    contentLayout.addView(createFailureView());
                }
            }

            @Override
            public void onSuccess(RewardList response) {
                // On page 1 the list layout replaces the loading or failure view, and the adapter
                // is emptied before the new rows are appended.
                if (page == 1) {
                    rewards.clear();
                    contentLayout.removeAllViews();
                    contentLayout.addView(listLayout);
                    adapter.setItems(new ArrayList<AdapterItem>());
                    if (response.getData().isEmpty()) {
                        listView.setVisibility(View.GONE);
                        listEmptyView.setVisibility(View.VISIBLE);
                    } else {
                        listEmptyView.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    }
                }
                rewards.addAll(response.getData());
                // Converting to items here also advances lastDate, so a later load-more continues
                // grouping from this page's last day.
                adapter.addItems(toItems(response));

                adapter.notifyDataSetChanged();
                finishRefresh();
            }
        });
    }

    /**
     * Page 1 ends pull-to-refresh and any later page ends load-more; the refresh time shows the
     * current clock time as HH:mm:ss.
     */
    private void finishRefresh() {
        listView.setRefreshTime(DateFormatUtils.format(new Date(), "HH:mm:ss"));

        if (page == 1) {
            listView.stopRefresh();
        } else {
            listView.stopLoadMore();
        }
    }

    // Inserts a date header before the first reward and whenever the trade day changes.
    public List<AdapterItem> toItems(RewardList response) {
        // Example: page 1 has rewards on days A, A, B, giving header A, reward, reward, header B,
        // reward. If page 2 then starts on day B, it begins with a reward row and no header. Every
        // reward must carry a trade date, because DateUtils.isSameDay rejects null.
        List<AdapterItem> items = new ArrayList<AdapterItem>();
        for (int index = 0; index < response.getData().size(); index ++) {
            Reward reward = response.getData().get(index);
            DateHeaderItem dateHeaderItem = null;
            // The first reward of page 1 always opens a header, whatever lastDate held before,
            // which resets grouping after a refresh.
            if (page == 1 && index == 0) {
                lastDate = reward.getTradedate();
                if (reward.getDate_total() != null) {
                    // The day's summary is stamped with the trade date so the header can print it;
                    // the reward object itself is changed.
                    reward.getDate_total().setDate(lastDate.getTime());
                }
                // The summary may be null; DateHeaderItem then shows a blank label and hides the
                // total.
                dateHeaderItem = new DateHeaderItem(reward.getDate_total());
                items.add(dateHeaderItem);
            } else if (!DateUtils.isSameDay(lastDate, reward.getTradedate())) {
                lastDate = reward.getTradedate();
                if (reward.getDate_total() != null) {
                    reward.getDate_total().setDate(lastDate.getTime());
                }
                dateHeaderItem = new DateHeaderItem(reward.getDate_total());
                items.add(dateHeaderItem);
            }
            RewardItem rewardItem = new RewardItem(reward);
            items.add(rewardItem);
        }
        return items;
    }

    @Override
    public void onLoadMore() {
        // A failure rolls page back in onError, so the next load-more retries the same page.
        page++;
        loadData();
    }

    @Override
    public void onFilterChanged(String value) {
        // Going through onRefresh makes the list restart from page 1, and with it the grouping,
        // for the new partner.
        partnerId = value;
        onRefresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list layout is held back until page 1 succeeds; meanwhile the content layout shows
        // only the loading view.
        listLayout = inflater.inflate(R.layout.fragment_cashback_record, container, false);

        if (getArguments() != null) {
            partnerId = getArguments().getString("PARTNER_ID");
        }

        getContentLayout().addView(createLoadingView());

        // The client and views must exist before setupList and loadData use them.
        accountApi = new AccountApi(getContext());
        listView = (XListView)listLayout.findViewById(R.id.cashBackList);
        listEmptyView = listLayout.findViewById(R.id.emptyView);

        listEmptyView.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                       onRefresh();
                   }
               });
        setupList();
        loadData();
        return getContentLayout();
    }

    @Override
    public void onRefresh() {
        page = 1;
        loadData();
    }

    /**
     * Row for one reward; its view type 0 differs from the header's 1, so the two layouts are kept
     * apart.
     */
    public class RewardItem extends AdapterItem {

        public RewardItem(Object object) {
            super(object);
        }

        @Override
        public int getViewType() {
            return 0;
        }

        @Override
        public View createView(Context context, int position, Object data) {
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_cashback, null, false);
            TextView tabDate = (TextView) view.findViewById(R.id.txtTitle);
            TextView tabMoney = (TextView) view.findViewById(R.id.txtMoney);
            TextView tabDesc = (TextView) view.findViewById(R.id.txtOrderId);
            TextView tabTime = (TextView) view.findViewById(R.id.txtTime);
            ImageView iconImg = (ImageView) view.findViewById(R.id.channelIcon);

            // The holder order is what fillView indexes: 0 type name, 1 amount, 2 order id, 3
            // trade time, 4 channel icon.
            view.setTag(new ViewHolder(tabDate, tabMoney, tabDesc, tabTime, iconImg));

            fillView(CashbackRecordFragment.this.getContext(), position, view, data);
            return view;
        }

        @Override
        public void updateView(Context context, int position, View view, Object data) {
            // Rebinds a recycled row; its tag must be the holder set in createView.
            fillView(CashbackRecordFragment.this.getContext(), position, view, data);
        }

        public void fillView(Context context, int position, View view, Object data) {
            ViewHolder holder = (ViewHolder)view.getTag();
            View[] viewObjs = holder.getViews();
            final Reward reward = (Reward) data;
            TextView dataView = (TextView)viewObjs[0];
            dataView.setText(reward.getTypeName());

            TextView propertyView = (TextView)viewObjs[1];
            // The cashback amount is formatted with the currency that StringUtils2 resolves from
            // the fragment's context.
            propertyView.setText(StringUtils2.formatAmount(StringUtils2.getCurrency(CashbackRecordFragment.this.getContext()), reward.getCashback_amount()));

            TextView infoView = (TextView)viewObjs[2];
            infoView.setText(reward.getOrder_id());

            TextView timeView = (TextView)viewObjs[3];
            timeView.setText(reward.getTrade_time());

            ImageView imageView = (ImageView)viewObjs[4];
            // The icon comes from the reward as a drawable resource id.
            imageView.setImageResource(reward.getTypeIcon());
        }
    }

    /**
     * Header row for one trading day, built from the reward's day summary, which may be null.
     */
    public class DateHeaderItem extends AdapterItem {

        public DateHeaderItem(Reward.DateTotalBean object) {
            super(object);
        }

        @Override
        public int getViewType() {
            return 1;
        }

        @Override
        public View createView(Context context, int position, Object data) {
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_transaction_date, null, false);
            // A fresh header view is bound through updateView, so both paths share the null
            // handling.
            updateView(context, position, view, data);
            return view;
        }

        @Override
        public void updateView(Context context, int position, View view, Object data) {
            TextView dateLabel = (TextView) view.findViewById(R.id.dateLabel);
            TextView dateTotal = (TextView) view.findViewById(R.id.dateTotal);

            final Reward.DateTotalBean dateTotalItem = (Reward.DateTotalBean) data;
            // With no summary the label is blanked and the total hidden, because a recycled view
            // may still show an earlier day.
            if (dateTotalItem == null) {
                dateLabel.setText("");
                dateTotal.setVisibility(View.GONE);
                return;
            }
            // Shown again here, since a recycled view may have been hidden by the null case.
            dateTotal.setVisibility(View.VISIBLE);

            dateLabel.setText(DateFormatUtils.format(dateTotalItem.getDate(), "yyyy-MM-dd"));
            String tCount = String.valueOf(dateTotalItem.getCounts());
            // The string resource is filled with the count and the amount, the amount formatted
            // with the app's currency.
            dateTotal.setText(StringUtils2.format(CashbackRecordFragment.this.getResources().getString(R.string.transaction_date_total), tCount, StringUtils2.formatAmount(StringUtils2.getCurrency(CashbackRecordFragment.this.getContext()), String.valueOf(dateTotalItem.getAmount()))));
        }
    }
}
