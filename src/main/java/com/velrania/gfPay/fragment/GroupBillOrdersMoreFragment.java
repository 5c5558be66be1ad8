/*
 * Every order of one bill is listed ten to a page, starting from page 1, for the bill id passed in
 * arg3 of the argument Action. Rows and taps reuse GroupBillOrdersFragment's static helpers.
 * XListView's refresh and load-more set page before loadOrders runs, and loadOrders replaces the
 * rows on page 1 and appends them otherwise.
 */
package com.velrania.gfPay.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.velrania.gfPay.R;
import com.velrania.gfPay.api.MerchantPayManager;
import com.velrania.gfPay.bean.Action;
import com.velrania.gfPay.bean.GroupBillOrderList;
import com.velrania.gfPay.common.Callback;
import com.velrania.gfPay.image.UiUtils;
import com.velrania.gfPay.view.XListView;
import com.velrania.gfPay.view.adapter.AdapterItem;
import com.velrania.gfPay.view.adapter.ItemAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * All orders of a bill (bill id in arg3), 10 a page from page 1.
 */
public class GroupBillOrdersMoreFragment extends BaseFragment implements XListView.ListEventListener {

    private LinearLayout listContainer;
    private XListView listView;
    private ItemAdapter adapter;
    /**
     * Empty until onCreateView copies arg3 in, and loads start only after that copy.
     */
    private String billId = "";
    private int page = 1;

    private void finishRefresh() {
        dismissDialog();
        if (page == 1) {
            listView.stopRefresh();
        } else {
            listView.stopLoadMore();
        }
    }

    private void loadOrders() {
        // Asks for the same "ALL" orders as the preview page, but numbered from 1 here, where the
        // preview asks for page 0.
        MerchantPayManager.create(getContext()).fetchGroupBillOrders(page, billId, "ALL", new Callback<GroupBillOrderList>() {
            @Override
            public void onSuccess(GroupBillOrderList result) {
                finishRefresh();
                // A null list counts as empty, which on page 1 shows the empty view instead of the
                // list.
                List<GroupBillOrderList.Order> data = result.getData() != null ? result.getData() : new ArrayList<GroupBillOrderList.Order>();
                if (page == 1) {
                    adapter.setItems(new ArrayList<AdapterItem>());
                    listContainer.removeAllViews();
                    listContainer.addView(data.isEmpty() ? getEmptyView() : listView);
                }
                adapter.addItems(GroupBillOrdersFragment.buildOrderItems(data));
                adapter.notifyDataSetChanged();
                // Fewer than 10 orders marks the last page and turns load-more off.
                listView.setPullLoadEnable(data.size() >= 10);
            }

            @Override
            public void onError(String code, String message) {
                finishRefresh();
                // The failed page is stepped back after finishRefresh has stopped load-more, so
                // the next pull asks for it again.
                if (page > 1) {
                    page--;
                }
                UiUtils.showToast(getContext(), message);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_group_bill_orders_more, container, false);
        setupToolbar(rootView);
        billId = ((Action) getSerializableArgument()).arg3;

        listContainer = (LinearLayout) rootView.findViewById(R.id.llList);
        listView = (XListView) rootView.findViewById(R.id.lvOrders);
        adapter = new ItemAdapter(getContext());
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        GroupBillOrdersFragment.openOrderOnClick(listView, this);

        showLoading();
        loadOrders();
        return rootView;
    }

    @Override
    public void onRefresh() {
        // Restarting from page 1 also clears the current rows once the reply arrives.
        page = 1;
        loadOrders();
    }

    @Override
    public void onLoadMore() {
        page++;
        loadOrders();
    }
}
