/*
 * Shows a paged list of settlements with pull-to-refresh and load-more, loading each page through
 * SettlementManager.fetchSettlements. The fields page and refreshing are shared by the refresh,
 * load-more and event paths. page picks which page to fetch and which refresh indicator to stop,
 * and refreshing decides whether a loading dialog covers the fetch. The fragment returns its
 * content layout, which first holds a loading view and receives rootView, or a failure view, once
 * the first page answers. Tapping a row opens the detail page with action 1034, and the filter
 * text opens the filter page with action 2020. A MessageEvent with code 1020 from EventBus reloads
 * from page 1.
 */
package com.velrania.gfPay.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrania.gfPay.R;
import com.velrania.gfPay.api.SettlementManager;
import com.velrania.gfPay.bean.Action;
import com.velrania.gfPay.bean.SettlementInfo;
import com.velrania.gfPay.bean.SettlementList;
import com.velrania.gfPay.common.Callback;
import com.velrania.gfPay.event.MessageEvent;
import com.velrania.gfPay.image.StringUtils2;
import com.velrania.gfPay.image.UiUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SettlementListAlphaFragment extends BaseFragment {
    private View rootView;
    private RecyclerView listView;

    private TextView filterText;

    private NestedScrollView emptyScroll;
    private SmartRefreshLayout refreshLayout;

    private SettlementInfoAdapter adapter;

    /**
     * One-based number of the page last requested. It is raised before a load-more and lowered
     * again if that request fails.
     */
    private int page = 1;
    /**
     * True only for a reload triggered by the 1020 event. loadPage then shows a loading dialog and
     * dismisses it in either callback.
     */
    private boolean refreshing = false;

    public class SettlementInfoAdapter extends RecyclerView.Adapter<SettlementInfoHolderBase> {
        private LayoutInflater inflater;
        private List<SettlementInfo> items = new ArrayList<>();

        public SettlementInfoAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public SettlementInfoHolderBase onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.list_item_settlement_detail, parent, false);
            SettlementInfoViewHolder holder = new SettlementInfoViewHolder(view);
            // The handler looks up the row from the tapped view's adapter position, so one
            // listener per view serves whatever item is bound to it later.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = listView.getChildAdapterPosition(v);
                    SettlementInfo info = items.get(position);
                    // Action 1034 with what 3 carries the clear detail id, gross amount and total
                    // charge in arg3 to arg5, and the formatted date-range text in obj.
                    Action action = new Action(1034);
                    action.what = 3;
                    action.arg3 = info.getClear_detail_id();
                    action.arg4 = info.getGross_amount();
                    action.arg5 = info.getTotal_charge();
                    String dateStr = StringUtils2.format(getString(R.string.settlement_time_total),
                            info.getClear_date(),info.getSettle_from(),info.getSettle_to());
                    action.obj = dateStr;
                    openPageWithTitle(action, R.string.settlement_detail_title);
                }
            });
            return holder;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(SettlementInfoHolderBase holder, int position) {
            holder.bindItem(items.get(position));
        }

        /**
         * clearItems and addItems change the list without notifying the RecyclerView. loadPage
         * calls notifyDataSetChanged after adding.
         */
        public void clearItems() {
            items.clear();
        }

        /**
         * Appends to the current rows. The caller must make sure getData() is non-null, as
         * loadPage checks before calling.
         */
        public void addItems(SettlementList list) {
            items.addAll(list.getData());
        }
    }

    public class SettlementInfoViewHolder extends SettlementInfoHolderBase {
        TextView dateText;
        TextView fromToText;
        TextView totalText;
        TextView surchargeText;
        TextView settledText;

        public SettlementInfoViewHolder(View itemView) {
            super(itemView);

            dateText = (TextView) itemView.findViewById(R.id.txtDate);
            fromToText = (TextView) itemView.findViewById(R.id.txtFromTo);
            totalText = (TextView) itemView.findViewById(R.id.txtTotal);
            surchargeText = (TextView) itemView.findViewById(R.id.txtSurcharge);
            settledText = (TextView) itemView.findViewById(R.id.txtSettledAmount);
        }

        @Override
        public void bindItem(SettlementInfo item) {
            dateText.setText(item.getClear_date());
            String dateFromTo = StringUtils2.format(
                getContext().getResources().getString(R.string.settlement_time_space),
                    item.getSettle_from(),item.getSettle_to());
            fromToText.setText(dateFromTo);
            String s_gross_total = getString(R.string.unit_Sys_Curreny) + StringUtils2.formatAmount(item.getGross_amount());
            totalText.setText(s_gross_total);
            String s_charge_total = getString(R.string.unit_Sys_Curreny) + StringUtils2.formatAmount(item.getTotal_charge());
            surchargeText.setText(s_charge_total);
            String s_clearing_amount = getString(R.string.unit_Sys_Curreny) + StringUtils2.formatAmount(item.getClearing_amount());
            settledText.setText(s_clearing_amount);
        }
    }

    public abstract class SettlementInfoHolderBase extends RecyclerView.ViewHolder {
        public SettlementInfoHolderBase(View itemView) {
            super(itemView);
        }

        public abstract void bindItem(SettlementInfo item);
    }

    private void setupListView() {
        listView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        listView.setItemAnimator(new DefaultItemAnimator());
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new SettlementInfoAdapter(getContext());
        listView.setAdapter(adapter);
    }

    private void setupRefreshLayout() {
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.srTransaction);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A pull-down refresh clears refreshing, so no loading dialog is shown over the
                // refresh header.
                refreshing = false;
                SettlementListAlphaFragment.this.onRefresh();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadNextPage();
            }
        });
        setupListView();
    }

    private void loadPage() {
        if (refreshing) {
            showLoading();
        }
        SettlementManager.getInstance(getContext()).fetchSettlements(page, new Callback<SettlementList>() {
            @Override
            public void onError(String code, String message) {
                if (refreshing) {
                    dismissDialog();
                }
                // finishRefreshing runs before page is lowered, so it still sees the failed page
                // number: a failed page 2 stops the load-more footer, not the pull-down header.
                finishRefreshing();
                // A failed later page keeps the rows already shown, shows a toast and is asked for
                // again on the next load-more. A failed first page replaces everything with the
                // failure view.
                if (page != 1) {
                    UiUtils.showToast(getContext(), message);
                    page--;
                } else {
                    contentLayout.removeAllViews();
                    contentLayout.addView(createFailureView());
                }
            }

            @Override
            public void onSuccess(SettlementList result) {
                if (refreshing) {
                    dismissDialog();
                }
                // Every success first shows the list area again, undoing an earlier empty state.
                emptyScroll.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);

                // Page 1 replaces the loading or failure view with rootView and drops the old
                // rows, so a refresh starts from an empty list.
                if (page == 1) {
                    contentLayout.removeAllViews();
                    contentLayout.addView(rootView);
                    adapter.clearItems();
                }
                // The empty view appears only when no rows are listed and none arrived. A later
                // page with no rows leaves the existing rows in place. Example: with 20 rows
                // shown, an empty page 2 adds nothing and the list stays visible.
                if (adapter.getItemCount() == 0 &&
                        (result == null || result.getData() == null || result.getData().size() == 0)) {
                    emptyScroll.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.GONE);
                } else if (result != null && result.getData() != null) {
                    adapter.addItems(result);
                    adapter.notifyDataSetChanged();
                }
                finishRefreshing();


            }
        });
    }

    private void finishRefreshing() {
        // page shows which gesture started the request: 1 is a refresh, anything higher is a
        // load-more.
        if (page == 1) {
            refreshLayout.finishRefresh();
        } else {
            refreshLayout.finishLoadMore();
        }
    }

    public void onRefresh() {
        // Leaves refreshing unchanged. Callers set it first: false for pull-down, true for the
        // 1020 event.
        page = 1;
        loadPage();
    }

    public void loadNextPage() {
        // Load-more never shows the dialog. page is raised before the fetch and lowered in onError
        // if the fetch fails.
        refreshing = false;
        page++;
        loadPage();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is not returned directly. It is added to the content layout once the first page
        // succeeds.
        rootView = inflater.inflate(R.layout.fragment_settlement_alpha, container, false);
        emptyScroll = (NestedScrollView) rootView.findViewById(R.id.nestedScrollView);
        // Registered here and unregistered in onDestroy, so onEventMainThread receives events only
        // while this fragment exists.
        EventBus.getDefault().register(this);
        setupToolbar(rootView);
        // The loading view is what the user sees until the first page answers.
        getContentLayout().addView(createLoadingView());
        listView = (RecyclerView) rootView.findViewById(R.id.recyclerView);

        filterText = (TextView) rootView.findViewById(R.id.txtfilter);    

        filterText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Action action = new Action(2020);
                action.what = 1;
                openPageWithTitle(action, R.string.transaction_filter_title);
            }
        });
        setupRefreshLayout();
        setupListView();
        loadPage();
        return getContentLayout();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SettlementManager.getInstance(getContext()).reset();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The Object parameter receives every posted event. Only MessageEvent code 1020, which
     * SettlementFilterFragment posts after saving the filter, is handled. refreshing is set first
     * so a loading dialog covers the reload.
     */
    public void onEventMainThread(Object obj) {
        if (obj instanceof MessageEvent) {
            MessageEvent event = (MessageEvent) obj;
            switch (event.code) {
                case 1020:
                    refreshing = true;
                    onRefresh();
                    break;
            }
        }
    }

}
