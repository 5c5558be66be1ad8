/*
 * Shows verified alpha-coupon records in a paged pull-to-refresh list and opens a detail page when
 * a row is tapped. onCreateView inflates the layout, shows a blocking loading dialog, wires the
 * refresh layout and list, then requests page 1. loadHistory fetches whatever page pageNo holds:
 * onRefresh resets it to 1 and loadMore raises it first. The callbacks read the same field to
 * decide whether to replace or append rows and which indicator to stop. Each record becomes one
 * AlphaCouponItem row.
 */
package com.velrania.gfPay.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.velrania.gfPay.R;
import com.velrania.gfPay.api.CouponApi;
import com.velrania.gfPay.bean.Action;
import com.velrania.gfPay.bean.AlphaCouponHistoryList;
import com.velrania.gfPay.bean.AlphaCouponInfo;
import com.velrania.gfPay.common.Callback;
import com.velrania.gfPay.image.StringUtils2;
import com.velrania.gfPay.image.UiUtils;
import com.velrania.gfPay.view.adapter.AdapterItem;
import com.velrania.gfPay.view.adapter.ItemAdapter;
import com.velrania.gfPay.view.adapter.ViewHolder;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Alpha coupon verify history
 */

public class CouponAlphaHistoryFragment extends BaseFragment {


    /**
     * Page being requested or last loaded, starting at 1. It is shared by loadHistory, its
     * callbacks and finishLoading, so it must hold the new value before each fetch starts.
     */
    private int pageNo = 1;

    private View rootView;
    private ItemAdapter adapter;
    private ListView listView;

    /**
     * Shown only for the first load, and dismissed by either callback if still showing. Later
     * loads use the refresh layout's own indicators.
     */
    private Dialog firstLoadDialog;
    private SmartRefreshLayout refreshLayout;


    private void initList() {
        adapter = new ItemAdapter(getContext(), 2);
        listView = (ListView) rootView.findViewById(R.id.transactionList);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items that are not AlphaCouponItem rows are ignored.
                Object item = parent.getAdapter().getItem(position);
                if (item instanceof AlphaCouponItem) {
                    AlphaCouponInfo info = (AlphaCouponInfo) ((AlphaCouponItem) item).getData();
                    // The tapped record reaches the opened page through action.obj.
                    Action action = new Action(4002);
                    action.what = 1;
                    action.obj = info;
                    openPage(action);
                }
            }
        });
    }


    /**
     * Needs rootView already inflated. It also creates the adapter through initList, so it must
     * run before the first loadHistory, whose callbacks use both refreshLayout and adapter.
     */
    private void initRefresh() {
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.srTransaction);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                CouponAlphaHistoryFragment.this.onRefresh();
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                CouponAlphaHistoryFragment.this.loadMore();
            }
        });
        initList();
    }

    private void loadHistory() {
        CouponApi api = CouponApi.getInstance(getContext());
        api.fetchCouponHistory(pageNo, new Callback<AlphaCouponHistoryList>() {
            @Override
            public void onError(String errorCode, String errorMsg) {
                // A reply can arrive after the screen is closing. In that case all view work is
                // skipped and pageNo is left as it is.
                if (getActivity() == null || getActivity().isFinishing())
                    return;
                if (firstLoadDialog != null && firstLoadDialog.isShowing())
                    firstLoadDialog.dismiss();
                UiUtils.showToast(getContext(), errorMsg);
                finishLoading();
                // Only a failed first page swaps the content for the failure view. A failed later
                // page keeps the rows already shown and is asked for again on the next load-more.
                if (pageNo != 1) {
                    pageNo--;
                    return;
                }
                contentLayout.removeAllViews();
                contentLayout.addView(createFailureView());
            }

            @Override
            public void onSuccess(AlphaCouponHistoryList list) {
                if (getActivity() == null || getActivity().isFinishing())
                    return;
                if (firstLoadDialog != null && firstLoadDialog.isShowing())
                    firstLoadDialog.dismiss();

                // Page 1 comes from the first load or a pull-to-refresh. It swaps the list back in
                // and empties the adapter so fresh rows replace old ones; later pages only append.
                // Example: a refresh with 20 rows shown and 10 returned leaves 10 rows.
                if (pageNo == 1) {
                    contentLayout.removeAllViews();
                    contentLayout.addView(rootView);
                    adapter.setItems(new ArrayList());
                }
                adapter.addItems(buildItems(list));
                adapter.notifyDataSetChanged();
                finishLoading();
            }
        });
    }

    /**
     * Stops the indicator that matches the request just ended. pageNo 1 came from onRefresh or the
     * first load; any higher value came from loadMore.
     */
    private void finishLoading() {
        if (pageNo == 1)
            refreshLayout.finishRefresh();
        else
            refreshLayout.finishLoadMore();
    }

    public class AlphaCouponItem extends AdapterItem {

        public AlphaCouponItem(Object object) {
            super(object);
        }

        @Override
        public int getViewType() {
            return 0;
        }

        @Override
        public View createView(Context context, final int position, Object obj) {
            // Each call inflates a new row and stores its four text views in a ViewHolder tag.
            // bindView reads them back by index 0 to 3 in this order.
            View view = LayoutInflater.from(context).inflate(R.layout.item_coupon_info, null, false);
            final TextView nameText =  view.findViewById(R.id.tv_name);
            final TextView cardNoText =  view.findViewById(R.id.tv_cardid);
            final TextView timeText =  view.findViewById(R.id.tv_time);
            final TextView amountText =  view.findViewById(R.id.tv_amount);

            view.setTag(new ViewHolder(nameText, cardNoText, timeText, amountText));
            bindView(getContext(), position, view, obj);
            return view;
        }


        @Override
        public void updateView(Context context, int position, View view, Object obj) {
            bindView(getContext(), position, view, obj);

        }


        public void bindView(Context context, final int position, View view, Object obj) {
            // A view without a holder tag is left unchanged instead of failing on the cast.
            if (view.getTag() == null)
                return;
            AlphaCouponInfo item = (AlphaCouponInfo) obj;
            View[] childViews = ((ViewHolder) view.getTag()).getViews();

            TextView nameText = (TextView) childViews[0];
            TextView cardNoText = (TextView) childViews[1];
            TextView timeText = (TextView) childViews[2];
            TextView amountText = (TextView) childViews[3];
            nameText.setText(item.getCardSummary());
            cardNoText.setText(item.getCardNo());
            timeText.setText(item.getVerifyTime());
            // The currency prefix is joined to the amount with no separator, so prefix P and
            // amount 12.50 display as P12.50.
            amountText.setText(StringUtils2.getCurrency(getContext()) + item.getVerifyAmount());

        }
    }


    /**
     * Wraps each record of one page in order. An empty page gives an empty list and adds nothing.
     */
    public List<AdapterItem> buildItems(AlphaCouponHistoryList list) {
        List<AdapterItem> items = new ArrayList();
        for (int i = 0; i < list.getItems().size(); i++) {
            AlphaCouponInfo item = list.getItems().get(i);
            items.add(new AlphaCouponItem(item));
        }
        return items;
    }

    public void loadMore() {
        // Raised before the fetch so the callbacks see the requested page. onError lowers it again
        // on failure.
        pageNo++;
        loadHistory();
    }

    public void onRefresh() {
        pageNo = 1;
        loadHistory();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_coupon_history, container, false);
        UiUtils.setStatusBarMode(getActivity(), false);
        UiUtils.fitStatusBar(getContext(), rootView.findViewById(R.id.back));

        // Made non-cancelable, so the screen stays blocked until a callback dismisses it.
        firstLoadDialog = UiUtils.showLoadingDialog(getActivity());
        firstLoadDialog.setCancelable(false);
        firstLoadDialog.setCanceledOnTouchOutside(false);

        rootView.findViewById(R.id.iv_back).setOnClickListener(v -> getActivity().finish());
        initRefresh();
        loadHistory();
        // Returns the content container, not rootView. rootView is put inside it only when page 1
        // succeeds.
        return getContentLayout();
    }

}
