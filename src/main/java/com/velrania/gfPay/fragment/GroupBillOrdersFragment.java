/*
 * A bill's detail page is built from the Bill carried in the argument Action, and its header is
 * drawn with GroupBillListFragment.showBill on the same root view. The order rows and the tap
 * handler are static helpers shared with GroupBillOrdersMoreFragment, so both lists draw and open
 * orders the same way. Network callbacks reach the views through the stored rootView. Both
 * rootView updates made in replies are guarded by isActivityAlive, since a reply can come after
 * the page has gone.
 */
package com.velrania.gfPay.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velrania.gfPay.R;
import com.velrania.gfPay.api.MerchantPayManager;
import com.velrania.gfPay.bean.Action;
import com.velrania.gfPay.bean.GroupBillList;
import com.velrania.gfPay.bean.GroupBillOrderList;
import com.velrania.gfPay.common.Callback;
import com.velrania.gfPay.event.MessageEvent;
import com.velrania.gfPay.image.StringUtils2;
import com.velrania.gfPay.image.UiUtils;
import com.velrania.gfPay.view.adapter.AdapterItem;
import com.velrania.gfPay.view.adapter.ItemAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * A bill (GroupBillList.Bill in obj) and its first 5 orders; "more" opens the paged orders
 * (1046). An open bill can be closed here, which also reloads the bill list (event 1044).
 */
public class GroupBillOrdersFragment extends BaseFragment {

    /**
     * Kept so the network callbacks can find views after onCreateView has returned.
     */
    private View rootView;
    private GroupBillList.Bill bill;

    /**
     * Shared with GroupBillOrdersMoreFragment. Each Order becomes one row showing its channel
     * icon, order id, creation time and currency-formatted amount.
     */
    static List<AdapterItem> buildOrderItems(List<GroupBillOrderList.Order> orders) {
        List<AdapterItem> items = new ArrayList<>();
        for (GroupBillOrderList.Order order : orders) {
            items.add(new AdapterItem(order) {
                @Override
                public View createView(Context context, int position, Object data) {
                    View view = LayoutInflater.from(context).inflate(R.layout.list_item_group_bill_order, null, false);
                    updateView(context, position, view, data);
                    return view;
                }

                @Override
                public void updateView(Context context, int position, View view, Object data) {
                    GroupBillOrderList.Order order = (GroupBillOrderList.Order) data;
                    ((ImageView) view.findViewById(R.id.ivChannel)).setImageResource(order.getChannelIcon());
                    ((TextView) view.findViewById(R.id.txtOrderId)).setText(order.getOrder_id());
                    ((TextView) view.findViewById(R.id.txtTime)).setText(order.getCreate_time());
                    ((TextView) view.findViewById(R.id.txtAmount)).setText(StringUtils2.formatAmount(StringUtils2.getCurrency(context), order.getAmount()));
                }
            });
        }
        return items;
    }

    /**
     * A tapped order opens its payment detail (1011).
     */
    static void openOrderOnClick(ListView listView, final BaseFragment fragment) {
        // Items are read from the adapter the list view reports, and only AdapterItem rows act.
        // The order id goes in arg3, and the page is opened through the fragment passed in.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object itemObj = parent.getAdapter().getItem(position);
                if (itemObj instanceof AdapterItem) {
                    Action action = new Action(1011);
                    action.arg3 = ((GroupBillOrderList.Order) ((AdapterItem) itemObj).getData()).getOrder_id();
                    action.what = 1;
                    fragment.openPage(action);
                }
            }
        });
    }

    private void loadOrders() {
        // Looked up on each call and captured as final so the callback can set a new adapter on
        // it.
        final ListView listView = (ListView) rootView.findViewById(R.id.lvOrders);
        // Page 0 asks for the first 5 orders.
        MerchantPayManager.create(getContext()).fetchGroupBillOrders(0, bill.getBill_id(), "ALL", new Callback<GroupBillOrderList>() {
            @Override
            public void onSuccess(GroupBillOrderList result) {
                // A reply with no data, or one that arrives after the activity is gone, changes
                // nothing and leaves the list empty.
                if (result.getData() == null || !isActivityAlive()) {
                    return;
                }
                // Each load sets a fresh adapter instead of appending, since this list shows only
                // the first page.
                ItemAdapter adapter = new ItemAdapter(getContext());
                adapter.setItems(buildOrderItems(result.getData()));
                listView.setAdapter(adapter);
                // The more link shows only on a full preview: 5 orders returned shows it, and 3
                // hides it. A bill with exactly 5 orders still shows the link.
                rootView.findViewById(R.id.txtMore).setVisibility(result.getData().size() >= 5 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(String code, String message) {
                // A failure leaves the list empty and only shows the message.
                UiUtils.showToast(getContext(), message);
            }
        });
    }

    private void closeBill() {
        // The loading dialog opened here is closed first in both callbacks.
        showLoading();
        MerchantPayManager.create(getContext()).closeBill(bill.getBill_id(), new Callback<String>() {
            @Override
            public void onSuccess(String result) {
                dismissDialog();
                UiUtils.showToast(getContext(), R.string.pg2_bill_closed);
                // Posted before the alive check, so the bill list still reloads when this page was
                // left during the request.
                EventBus.getDefault().post(new MessageEvent(1044));
                // The page is updated in place: the status text becomes the closed string and the
                // close button is hidden.
                if (isActivityAlive()) {
                    ((TextView) rootView.findViewById(R.id.txtStatus)).setText(R.string.pg2_bill_closed);
                    rootView.findViewById(R.id.btnClose).setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(String code, String message) {
                dismissDialog();
                UiUtils.showToast(getContext(), message);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_group_bill_orders, container, false);
        setupToolbar(rootView);
        // The argument must be an Action whose obj is a GroupBillList.Bill; the bill list puts the
        // tapped row's Bill there.
        bill = (GroupBillList.Bill) ((Action) getSerializableArgument()).obj;
        GroupBillListFragment.showBill(rootView, bill);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.txtMore:
                        Action action = new Action(1046);
                        // The more page reads the bill id from arg3 and loads its orders 10 to a
                        // page.
                        action.arg3 = bill.getBill_id();
                        openPageWithTitle(action, R.string.pg2_bill_orders_more);
                        break;
                    case R.id.btnClose:
                        closeBill();
                        break;
                }
            }
        };
        rootView.findViewById(R.id.txtMore).setOnClickListener(clickListener);
        rootView.findViewById(R.id.btnClose).setOnClickListener(clickListener);
        // The close button shows only while the bill is open, and closeBill hides it after a
        // successful close.
        rootView.findViewById(R.id.btnClose).setVisibility(bill.isClosed() ? View.GONE : View.VISIBLE);

        // The tap handler is set before any adapter exists; loadOrders attaches the adapter when
        // the first page arrives.
        openOrderOnClick((ListView) rootView.findViewById(R.id.lvOrders), this);
        loadOrders();
        return rootView;
    }
}
