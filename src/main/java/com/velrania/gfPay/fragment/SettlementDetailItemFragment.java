/*
 * Shows one channel's settlement rows in a RecyclerView, mixing header rows and transaction rows,
 * with the total charge and net amount shown above them. newInstance packs the channel name, the
 * row list, the channel totals and a detail id into the arguments Bundle. onCreateView reads them
 * back into fields, then updateAmounts fills the two totals and loadItems filters and trims the
 * rows before giving them to the adapter. The adapter uses one layout for every row, and the view
 * holder switches between a header part and a content part depending on whether the wrapper
 * carries an item. onFilterChanged stores a new channel and recomputes the totals.
 */
package com.velrania.gfPay.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrania.gfPay.R;
import com.velrania.gfPay.api.ApiManager;
import com.velrania.gfPay.bean.SettlementDetail;
import com.velrania.gfPay.bean.SettlementDetailWarp;
import com.velrania.gfPay.bean.SettlementInfoDay;
import com.velrania.gfPay.bean.SettlementItem;
import com.velrania.gfPay.image.StringUtils2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettlementDetailItemFragment extends BaseFragment{
    View rootView;
    /**
     * Rows as passed to newInstance. This is null when no list or an empty list was given, because
     * newInstance stores the list only when it is non-empty.
     */
    List<SettlementDetailWarp> warpList;
    /**
     * Channel filter for filterWarps. Null, empty or "ALL" keeps the rows of every channel.
     */
    String channel;
    /**
     * Channel totals, shown when no specific day is selected. This must be non-null by the time
     * onCreateView reads it.
     */
    SettlementDetail.ChannelsBean.Channel channelInfo;
    private SettlementDetailAdapter adapter;
    private RecyclerView recyclerView;
    private TextView totalChargeView;
    private TextView netAmountView;



    /**
     * Each value is stored only when present, so a missing key reads back as null in onCreateView.
     * The list is cast to Serializable, so it must be a serializable List such as ArrayList, or
     * the cast throws ClassCastException.
     */
    public static SettlementDetailItemFragment newInstance(String channel, List<SettlementDetailWarp> warpList
            , SettlementDetail.ChannelsBean.Channel channelInfo,String detailId) {
        SettlementDetailItemFragment fragment = new SettlementDetailItemFragment();
        Bundle args = new Bundle();
        if (!TextUtils.isEmpty(channel)) {
            args.putString("channel", channel);
        }
        if (warpList != null) {
            if (!warpList.isEmpty()) {
                args.putSerializable("items", (Serializable) warpList);
            }
        }
        if (channelInfo != null) {
            args.putSerializable("channel_items", channelInfo);
        }
        if (detailId != null){
            args.putString("detailId",detailId);
        }
        fragment.setArguments(args);
        return fragment;
    }

    public class SettlementDetailAdapter extends RecyclerView.Adapter<SettlementDetailHolderBase> {
        private List<SettlementDetailWarp> items = new ArrayList<>();

        private LayoutInflater inflater;

        public SettlementDetailAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        /**
         * Replaces the list reference without notifying the RecyclerView. Callers must call
         * notifyDataSetChanged afterwards, as loadItems does.
         */
        public void setItems(List<SettlementDetailWarp> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public SettlementDetailHolderBase onCreateViewHolder(ViewGroup parent, int viewType) {
            // viewType is ignored: headers and transaction rows share one layout, and bindItem
            // hides the part that does not apply.
            View view = inflater.inflate(R.layout.list_item_settlement_info, parent, false);
            return new SettlementDetailViewHolder(view);
        }

        @Override
        public void onBindViewHolder(SettlementDetailHolderBase holder, int position) {
            holder.bindItem(items.get(position));
        }
    }

    public class SettlementDetailViewHolder extends SettlementDetailHolderBase {
        TextView orderIdText;
        TextView tradeTimeText;
        TextView tradeAmountText;
        TextView clearAmountText;
        TextView headText;

        private LinearLayout contentLayout;
        private LinearLayout headLayout;
        public SettlementDetailViewHolder(View itemView) {
            super(itemView);
            orderIdText = (TextView) itemView.findViewById(R.id.txtOrderId);
            tradeTimeText = (TextView) itemView.findViewById(R.id.txtTradeTime);
            tradeAmountText = (TextView) itemView.findViewById(R.id.txtTradeAmount);
            clearAmountText = (TextView) itemView.findViewById(R.id.txtClearAmount);
            contentLayout = (LinearLayout) itemView.findViewById(R.id.layout_settlement_content);
            headLayout = (LinearLayout) itemView.findViewById(R.id.layout_settlement_head);
            headText = (TextView) itemView.findViewById(R.id.tv_settlement_info_head);
        }

        @Override
        public void bindItem(SettlementDetailWarp item) {
            StringUtils2.log("----->bindHolder" + item.getName());
            // Both branches set both visibilities because holders are recycled. A holder last used
            // for a header must have its content part shown again, and the reverse.
            if (item.getItem() != null) {
                contentLayout.setVisibility(View.VISIBLE);
                headLayout.setVisibility(View.GONE);
                orderIdText.setText(item.getItem().getOrder_id());
                tradeTimeText.setText(item.getItem().getTransaction_time());
                String s_transaction_amount = StringUtils2.formatAmount(item.getItem().getTransaction_amount());
                tradeAmountText.setText(s_transaction_amount);
                String s_settle_amount = StringUtils2.formatAmount(item.getItem().getSettle_amount());
                clearAmountText.setText(s_settle_amount);
            } else {
                contentLayout.setVisibility(View.GONE);
                headLayout.setVisibility(View.VISIBLE);
                headText.setText(item.getName());
            }
        }
    }

    public abstract class SettlementDetailHolderBase extends RecyclerView.ViewHolder {
        public SettlementDetailHolderBase(View itemView) {
            super(itemView);
        }
        /**
         * Called from onBindViewHolder with the wrapper at each bound position.
         */
        public abstract void bindItem(SettlementDetailWarp item);
    }

    // Header rows (without an item) are always kept by both filters.
    private List<SettlementDetailWarp> filterWarps(String channelfilter, String dateFilter) {
        // Returns null rather than an empty list when there are no rows. loadItems treats null the
        // same as an empty result.
        if (warpList == null || warpList.isEmpty()) {
            return null;
        }
        List<SettlementDetailWarp> tmpList = null;
        // Worked example with channel "X": [header A, row X, row Y, header B] becomes [header A,
        // row X, header B]. Rows are matched on SettlementItem.getChannel() with equals, so the
        // match is case-sensitive.
        if (!TextUtils.isEmpty(channelfilter) && !"ALL".equals(channelfilter)) {
            tmpList = new ArrayList<>();

            for (SettlementDetailWarp channelItem : warpList) {
                SettlementItem realItem = channelItem.getItem();
                if (realItem != null) {
                    if (channelfilter.equals(realItem.getChannel())) {
                        tmpList.add(channelItem);
                        continue;
                    }
                } else {
                    tmpList.add(channelItem);
                }
            }

            // The date filter runs on the channel result, so a row must pass both filters to be
            // kept.
            if (!TextUtils.isEmpty(dateFilter) && !"ALL".equals(dateFilter)) {
                List<SettlementDetailWarp> tmpList2 = new ArrayList<>();
                for (SettlementDetailWarp aItem : tmpList) {
                    SettlementItem realItem = aItem.getItem();
                    // A row is kept when dateFilter equals the string that
                    // StringUtils2.convertDate returns for the row's original transaction time
                    // with these three patterns.
                    if (realItem == null ||
                            dateFilter.equals(StringUtils2.convertDate(
                                    realItem.getTransaction_time_original(),
                                    "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy", "yyyy-MM-dd"))) {
                        tmpList2.add(aItem);
                    }
                }
                tmpList = tmpList2;
            }
        } else if (!TextUtils.isEmpty(dateFilter) && !"ALL".equals(dateFilter)) {
            tmpList = new ArrayList<>();
            for (SettlementDetailWarp aItem : warpList) {
                SettlementItem realItem = aItem.getItem();
                if (realItem == null ||
                        dateFilter.equals(StringUtils2.convertDate(
                                realItem.getTransaction_time_original(),
                                "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy", "yyyy-MM-dd"))) {
                    tmpList.add(aItem);
                }
            }
        } else
            tmpList = warpList;

        // With neither filter active, tmpList is the stored warpList itself rather than a new
        // list.
        return tmpList;
    }

    private void onDataChanged() {
    }

    private void loadItems() {
        // A fresh adapter is created and attached each time this runs.
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new SettlementDetailAdapter(getContext());
        recyclerView.setAdapter(adapter);
        // detailId is passed as the date filter. With any value other than empty or "ALL", only
        // rows whose converted transaction time equals it are kept.
        List<SettlementDetailWarp> tmpList = filterWarps(channel, detailId);
        List<SettlementDetailWarp> newTmpList = new ArrayList<>();
        // Drop a leading header that is followed by another header, and a trailing header.
        for (int i = 0; (tmpList != null) && (i < tmpList.size()); i++){
            // The first element is skipped whenever the second has type "2", whatever the first's
            // own type. The last element is skipped when it has type "2". Example: types [2, 2, 1,
            // 2] give [2, 1], keeping the second and third elements. A one-element list of type
            // "2" fails the first test but meets the second, so it ends up empty.
            if (i == 0 && (i + 1 < tmpList.size()) && (tmpList.get(i + 1) != null) &&
                    "2".equals(tmpList.get(i + 1).getType())){
                continue;
            }
            if ((i == (tmpList.size() -1)) && (tmpList.get(i) != null) &&
                    "2".equals(tmpList.get(i).getType())){
                continue;
            }
            newTmpList.add(tmpList.get(i));
        }
        // This check looks at the trimmed list, so a list trimmed to nothing shows the empty view.
        if (newTmpList.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            noItemsView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            noItemsView.setVisibility(View.GONE);
            adapter.setItems(newTmpList);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Both the key for the day totals and the date filter for the rows. Empty or "ALL" means the
     * whole channel.
     */
    private String detailId;
    /**
     * Per-day totals, looked up by detailId in updateAmounts.
     */
    private HashMap<String, SettlementInfoDay> dayInfoMap;
    private void updateAmounts() {
        // Empty or "ALL" uses the channel totals. Any other value reads that day's entry from
        // dayInfoMap, which must contain the key, or dayInfo is null and the getters throw.
        if (TextUtils.isEmpty(detailId) ||
                "ALL".equals(detailId)) {
            // Each total is the currency label resource followed by the amount formatted by
            // StringUtils2.formatAmount.
            totalChargeView.setText(getString(R.string.unit_Sys_Curreny) + StringUtils2.formatAmount(channelInfo.getTotal_charge()));
            netAmountView.setText(getString(R.string.unit_Sys_Curreny) + StringUtils2.formatAmount(channelInfo.getNetAmount()));
        } else {
            SettlementInfoDay dayInfo = dayInfoMap.get(detailId);
            totalChargeView.setText(getString(R.string.unit_Sys_Curreny) + StringUtils2.formatAmount(dayInfo.getTotal_charge()));
            netAmountView.setText(getString(R.string.unit_Sys_Curreny) + StringUtils2.formatAmount(dayInfo.getNet_amount()));
        }
    }


    /**
     * Order matters here. channelInfo, channel and warpList must be read and noItemsView found
     * before updateAmounts and loadItems use them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_settlement_info_item_alpha, container, false);
        totalChargeView = (TextView)rootView.findViewById(R.id.tv_Total_Charge);
        netAmountView = (TextView)rootView.findViewById(R.id.tv_Net_Amount);
        // channel_items must have been given to newInstance. The Channel is dereferenced on the
        // next lines and in updateAmounts, so null throws NullPointerException.
        channelInfo = (SettlementDetail.ChannelsBean.Channel) getArguments().getSerializable("channel_items");
        getArguments().getString("detailId");
        channelInfo.getNetAmount();
        channelInfo.getTotal_charge();
        String id = "";
        if (ApiManager.getInstance(getContext()).getUserInfo() != null) {
            id += ApiManager.getInstance(getContext()).getUserInfo().getClient().getClient_id();
        }
        channel = getArguments().getString("channel");
        // Unchecked cast back to the list stored by newInstance. It is null when no list or an
        // empty one was given, which leads to the empty view.
        warpList = (List<SettlementDetailWarp>) getArguments().getSerializable("items");

        noItemsView = rootView.findViewById(R.id.emptyView);
        updateAmounts();
        loadItems();
        return rootView;
    }

    @Override
    public void onFilterChanged(String channel) {
        // Stores the new channel for later filterWarps calls, then recomputes the totals from
        // detailId.
        this.channel = channel;
        updateAmounts();
        onDataChanged();
    }

    private View noItemsView;
}
