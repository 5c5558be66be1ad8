/*
 * Shows a paged list of cash records, optionally filtered by a partner id, fetched through
 * AccountApi one page at a time. onCreateView puts a loading view into the shared content layout
 * and requests page 1. loadData's callback then replaces it with the list layout, the empty view
 * or the failure view. Pull-to-refresh and filter changes reset page to 1, while load-more
 * advances it. The page counter also decides whether results replace or extend the adapter, and
 * which XListView indicator finishRefresh stops.
 */
package com.velrania.gfPay.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrania.gfPay.R;
import com.velrania.gfPay.api.AccountApi;
import com.velrania.gfPay.bean.CashInfo;
import com.velrania.gfPay.bean.CashList;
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

public class CashListFragment extends BaseFragment implements XListView.ListEventListener {

    private ItemAdapter adapter;

    /**
     * 1-based number of the page last requested; a failed load-more rolls it back so the next
     * attempt asks for the same page again.
     */
    private int page = 1;
    private XListView listView;
    private View listLayout;
    /**
     * Stays empty unless set from the arguments in onCreateView or by onFilterChanged.
     */
    private String partnerId = "";
    private AccountApi accountApi;
    /**
     * Holds every record loaded since the last page-1 success; it is cleared at the same moment as
     * the adapter.
     */
    List<CashInfo> cashInfos = new ArrayList<CashInfo>();
    View listEmptyView;

    /**
     * The partner id is stored only when non-empty; otherwise no arguments are set and the
     * fragment keeps its empty default.
     */
    public static final CashListFragment newInstance(String partnerId) {

        CashListFragment fragment = new CashListFragment();
        if (!TextUtils.isEmpty(partnerId)) {
            Bundle args = new Bundle();
            args.putString("PARTNER_ID", partnerId);
            fragment.setArguments(args);
        }
        return fragment;
    }

    private void setupList() {
        adapter = new ItemAdapter(getContext(), 1);
        // The list calls back onRefresh and onLoadMore on this fragment; load-more is enabled
        // unconditionally.
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setAdapter(adapter);
    }

    /**
     * Page 1 failures replace the whole content with the tap-to-reload failure view. Later pages
     * show a toast, keep the rows already loaded and are asked for again on the next load-more.
     */
    private void loadData() {
        accountApi.fetchCashList(page, partnerId, new Callback<CashList>() {
            @Override
            public void onError(String cmdId, String errorMessage) {
                // The indicator is stopped before page is rolled back, so finishRefresh still sees
                // the failing page number and stops load-more rather than refresh.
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
            public void onSuccess(CashList response) {
                // A page-1 success replaces everything: the loading or failure view gives way to
                // the list layout, and the adapter gets a fresh empty list before the rows are
                // appended below. An empty first page shows the empty view instead, and tapping it
                // refreshes.
                if (page == 1) {
                    cashInfos.clear();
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
                // Later pages only append, so an empty later page adds nothing but still stops the
                // load-more indicator.
                cashInfos.addAll(response.getData());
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

    /**
     * Makes one CashInfoItem per record in response order, with no header rows.
     */
    public List<AdapterItem> toItems(CashList response) {
        List<AdapterItem> items = new ArrayList<AdapterItem>();
        for (int index = 0; index < response.getData().size(); index ++) {
            CashInfo cashInfo = response.getData().get(index);
            CashInfoItem cashInfoItem = new CashInfoItem(cashInfo);
            items.add(cashInfoItem);
        }
        return items;
    }

    @Override
    public void onLoadMore() {
        // Example: after page 3 has loaded, load-more requests page 4; if that fails, onError sets
        // page back to 3.
        page++;
        loadData();
    }

    @Override
    public void onFilterChanged(String value) {
        // Going through onRefresh makes the list restart from page 1 with the new partner.
        partnerId = value;
        onRefresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list layout is inflated now but shown only after loadData succeeds; until then the
        // content layout holds just the loading view.
        listLayout = inflater.inflate(R.layout.fragment_cashback_draw_list, container, false);

        if (getArguments() != null) {
            partnerId = getArguments().getString("PARTNER_ID");
        }

        getContentLayout().addView(createLoadingView());

        // The API client, list view and empty view must exist before setupList and loadData use
        // them.
        accountApi = new AccountApi(getContext());
        listView = (XListView)listLayout.findViewById(R.id.cashDrawList);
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
     * Row that shows one CashInfo: its creation time, its amount formatted with the app's
     * currency, and its short name.
     */
    public class CashInfoItem extends AdapterItem {

        public CashInfoItem(Object object) {
            super(object);
        }

        @Override
        public int getViewType() {
            return 0;
        }

        @Override
        public View createView(Context context, int position, Object data) {
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_cash_info, null, false);
            TextView tabDate = (TextView) view.findViewById(R.id.txtTitle);
            TextView tabMoney = (TextView) view.findViewById(R.id.txtMoney);
            TextView tabDesc = (TextView) view.findViewById(R.id.txtDescription);

            // The holder keeps the views in the order fillView reads them: 0 is the date, 1 the
            // amount, 2 the description.
            view.setTag(new ViewHolder(tabDate, tabMoney, tabDesc));

            fillView(CashListFragment.this.getContext(), position, view, data);
            return view;
        }

        @Override
        public void updateView(Context context, int position, View view, Object data) {
            // Rebinds a recycled row; its tag must be the holder that createView set.
            fillView(CashListFragment.this.getContext(), position, view, data);
        }

        public void fillView(Context context, int position, View view, Object data) {
            ViewHolder holder = (ViewHolder)view.getTag();
            View[] viewObjs = holder.getViews();
            final CashInfo cashInfo = (CashInfo) data;
            TextView dataView = (TextView)viewObjs[0];
            dataView.setText(cashInfo.getCreate_time());

            TextView propertyView = (TextView)viewObjs[1];
            // The amount is formatted with the currency that StringUtils2 resolves from the
            // fragment's context, not from the context passed in.
            propertyView.setText(StringUtils2.formatAmount(StringUtils2.getCurrency(CashListFragment.this.getContext()), cashInfo.getAmount()));

            TextView infoView = (TextView)viewObjs[2];
            infoView.setText(cashInfo.getShort_name());
        }
    }
}
