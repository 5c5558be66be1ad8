/*
 * The merchant's bills are listed ten to a page through MerchantPayManager, and each further page
 * is appended to an ItemAdapter inside an XListView. That list's refresh and load-more callbacks
 * set page before loadBills runs. Each row is drawn by the package-shared showBill, and a tapped
 * row hands its whole Bill object to the orders page. The fragment stays registered on the default
 * EventBus while it exists. A MessageEvent with code 1044 triggers a reload from page 1, so a bill
 * closed on another page shows its new state here.
 */
package com.velrania.gfPay.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrania.gfPay.R;
import com.velrania.gfPay.api.MerchantPayManager;
import com.velrania.gfPay.bean.Action;
import com.velrania.gfPay.bean.GroupBillList;
import com.velrania.gfPay.common.Callback;
import com.velrania.gfPay.event.MessageEvent;
import com.velrania.gfPay.image.StringUtils2;
import com.velrania.gfPay.image.UiUtils;
import com.velrania.gfPay.view.XListView;
import com.velrania.gfPay.view.adapter.AdapterItem;
import com.velrania.gfPay.view.adapter.ItemAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 账单记录: the merchant's bills, 10 a page. A row opens its orders (1045), and event 1044 (a bill
 * was closed there) reloads the list.
 */
public class GroupBillListFragment extends BaseFragment implements XListView.ListEventListener {

    private LinearLayout listContainer;
    private XListView listView;
    private ItemAdapter adapter;
    private int page = 1;

    /**
     * Fills a view holding txtAmount, txtTime and txtStatus; the orders page uses it for its header.
     */
    static void showBill(View view, GroupBillList.Bill bill) {
        // The amount is formatted with the currency StringUtils2 reads from the context, and
        // getStatusRes is set as a string resource id.
        Context context = view.getContext();
        ((TextView) view.findViewById(R.id.txtAmount)).setText(StringUtils2.formatAmount(StringUtils2.getCurrency(context), bill.getAmount()));
        ((TextView) view.findViewById(R.id.txtTime)).setText(bill.getCreate_time());
        ((TextView) view.findViewById(R.id.txtStatus)).setText(bill.getStatusRes());
    }

    private void finishRefresh() {
        // Closes the loading dialog, then stops refresh for page 1 or load-more for later pages.
        dismissDialog();
        if (page == 1) {
            listView.stopRefresh();
        } else {
            listView.stopLoadMore();
        }
    }

    private void loadBills() {
        MerchantPayManager.create(getContext()).fetchGroupBills(page, new Callback<GroupBillList>() {
            @Override
            public void onSuccess(GroupBillList result) {
                finishRefresh();
                // A null data list counts as an empty page, which on page 1 puts the empty view in
                // place of the list.
                List<GroupBillList.Bill> data = result.getData() != null ? result.getData() : new ArrayList<GroupBillList.Bill>();
                // Page 1 replaces both the rows and the container's child; later pages only
                // append.
                if (page == 1) {
                    adapter.setItems(new ArrayList<AdapterItem>());
                    listContainer.removeAllViews();
                    listContainer.addView(data.isEmpty() ? getEmptyView() : listView);
                }
                List<AdapterItem> items = new ArrayList<>();
                for (GroupBillList.Bill bill : data) {
                    items.add(new AdapterItem(bill) {
                        @Override
                        public View createView(Context context, int position, Object data) {
                            View view = LayoutInflater.from(context).inflate(R.layout.list_item_group_bill, null, false);
                            showBill(view, (GroupBillList.Bill) data);
                            return view;
                        }

                        @Override
                        public void updateView(Context context, int position, View view, Object data) {
                            showBill(view, (GroupBillList.Bill) data);
                        }
                    });
                }
                adapter.addItems(items);
                adapter.notifyDataSetChanged();
                // A page of fewer than 10 bills is taken as the last and turns load-more off. A
                // page of exactly 10 leaves it on even if nothing follows.
                listView.setPullLoadEnable(data.size() >= 10);
            }

            @Override
            public void onError(String code, String message) {
                finishRefresh();
                // finishRefresh has already stopped load-more for the failed page. Stepping back
                // lets the next pull ask for the same page.
                if (page > 1) {
                    page--;
                }
                UiUtils.showToast(getContext(), message);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_group_bill_list, container, false);
        setupToolbar(rootView);
        // Registered when the view is built and unregistered in onDestroy, so bill-closed events
        // are heard while this page sits under the orders page.
        EventBus.getDefault().register(this);

        listContainer = (LinearLayout) rootView.findViewById(R.id.llList);
        listView = (XListView) rootView.findViewById(R.id.lvBills);
        adapter = new ItemAdapter(getContext());
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object itemObj = parent.getAdapter().getItem(position);
                if (itemObj instanceof AdapterItem) {
                    Action action = new Action(1045);
                    // The whole Bill goes in obj because the orders page reads its id, status and
                    // header fields from it instead of fetching the bill again.
                    action.obj = ((AdapterItem) itemObj).getData();
                    openPageWithTitle(action, R.string.pg2_bill_orders);
                }
            }
        });

        showLoading();
        loadBills();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Receives every event type posted to the default bus, since the parameter is Object, and only
     * a MessageEvent with code 1044 acts. The MainThread suffix has EventBus deliver on the UI
     * thread, where the list updates must run.
     */
    public void onEventMainThread(Object event) {
        if (event instanceof MessageEvent && ((MessageEvent) event).code == 1044) {
            onRefresh();
        }
    }

    @Override
    public void onRefresh() {
        page = 1;
        loadBills();
    }

    @Override
    public void onLoadMore() {
        page++;
        loadBills();
    }
}
