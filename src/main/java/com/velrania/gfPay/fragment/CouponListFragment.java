/*
 * Shows the coupon list in a paged XListView, with a date header before each run of coupons
 * received on the same day. onCreateView shows a loading view, wires the list and requests page 1.
 * onRefresh and onFilterChanged reset pageNo to 1, while onLoadMore raises it. loadCoupons'
 * callbacks use pageNo to choose between replacing the content and appending rows. buildItems
 * keeps the current receive day in lastDate across pages, and coupons holds the raw records next
 * to the adapter rows.
 */
package com.velrania.gfPay.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrania.gfPay.R;
import com.velrania.gfPay.api.CouponApi;
import com.velrania.gfPay.bean.CouponInfo;
import com.velrania.gfPay.bean.CouponList;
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

public class CouponListFragment extends BaseFragment implements XListView.ListEventListener {

    /**
     * Page being requested. It is shared with the callbacks, finishLoading and buildItems, so it
     * must hold the new value before loadCoupons runs.
     */
    private int pageNo = 1;

    private View rootView;
    private ItemAdapter adapter;
    private XListView listView;

    /**
     * Receive day of the newest header added. It is kept across pages so a page that continues the
     * same day adds no second header.
     */
    private Calendar lastDate;
    /**
     * Raw records of every page loaded since the last successful page 1, which clears it.
     */
    List<CouponInfo> coupons = new ArrayList<CouponInfo>();


    private void initList() {
        adapter = new ItemAdapter(getContext(), 2);
        // The list's refresh, load-more and filter events come back to this fragment through the
        // listener methods below.
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setAdapter(adapter);
    }

    private void loadCoupons() {
        CouponApi api = CouponApi.getInstance(getContext());
        api.fetchCouponList(pageNo, new Callback<CouponList>() {
            @Override
            public void onError(String errorCode, String errorMsg) {
                // A failed later page keeps the loaded rows, shows the message and is asked for
                // again on the next load-more. A failed first page replaces the content with the
                // failure view instead.
                finishLoading();
                if (pageNo != 1) {
                    UiUtils.showToast(getContext(), errorMsg);
                    pageNo--;
                    return;
                }
                contentLayout.removeAllViews();
                contentLayout.addView(createFailureView());
            }

            @Override
            public void onSuccess(CouponList list) {
                if (pageNo == 1) {
                    coupons.clear();
                    contentLayout.removeAllViews();
                    // A first page that is null or has no data shows the empty view in place of
                    // the list, and the adapter is not reset.
                    if (list == null || list.getData() == null || list.getData().isEmpty()) {
                        contentLayout.addView(getEmptyView());
                    } else {
                        contentLayout.addView(rootView);
                        adapter.setItems(new ArrayList<>());
                    }
                }
                // A null body or null data ends the request here. An empty but non-null later page
                // appends nothing.
                if (list == null || list.getData() == null) {
                    finishLoading();
                    return;
                }
                coupons.addAll(list.getData());
                adapter.addItems(buildItems(list));
                adapter.notifyDataSetChanged();
                finishLoading();
            }
        });
    }

    private void finishLoading() {
        // Stamped with the current clock time, for example 14:05:09, after success and failure
        // alike.
        listView.setRefreshTime(DateFormatUtils.format(new Date(), "HH:mm:ss"));
        if (pageNo == 1)
            listView.stopRefresh();
        else
            listView.stopLoadMore();
    }

    public class CouponItem extends AdapterItem {

        public CouponItem(Object object) {
            super(object);
        }

        @Override
        public int getViewType() {
            return 0;
        }

        @Override
        public View createView(Context context, final int position, Object obj) {
            // The five text views go into the ViewHolder in the order bindView reads them, indexes
            // 0 to 4.
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_coupon, null, false);
            final TextView nameText = (TextView) view.findViewById(R.id.txtName);
            final TextView noText = (TextView) view.findViewById(R.id.txtNo);
            final TextView availDateText = (TextView) view.findViewById(R.id.txtAvailDate);
            final TextView statusText = (TextView) view.findViewById(R.id.txtStatus);
            final TextView writeOffDateText = (TextView) view.findViewById(R.id.txtWriteOffDate);


            view.setTag(new ViewHolder(nameText, noText, availDateText, statusText, writeOffDateText));
            bindView(getContext(), position, view, obj);
            return view;
        }

        @Override
        public void updateView(Context context, int position, View view, Object obj) {
            bindView(getContext(), position, view, obj);
        }


        public void bindView(Context context, final int position, View view, Object obj) {
            CouponInfo item = (CouponInfo) obj;
            View[] childViews = ((ViewHolder) view.getTag()).getViews();
            ((TextView) childViews[0]).setText(item.getTitle());
            ((TextView) childViews[1]).setText(item.getCoupon_log_id());
            ((TextView) childViews[2]).setText(
                    StringUtils2.format(getString(R.string.coupon_info_avail_date_space), item.getGet_time(), item.getExpiry()));
            // A status of 1 shows the used string. Any other value is shown as its number, so 0
            // displays as "0".
            String used = item.getUsed() == 1 ? getString(R.string.coupon_info_used) : item.getUsed() + "";
            ((TextView) childViews[3]).setText(used);
            ((TextView) childViews[4]).setText(item.getReceive_time());
        }
    }

    public class DateItem extends AdapterItem {

        public DateItem(Date date) {
            super(date);
        }

        @Override
        public int getViewType() {
            // Type 1 keeps headers apart from coupon rows, which use 0.
            return 1;
        }

        @Override
        public View createView(Context context, int position, Object object) {
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_transaction_date, null, false);
            final TextView dateText = (TextView) view.findViewById(R.id.dateLabel);
            dateText.setText(DateFormatUtils.format((Date) object, "yyyy-MM-dd"));
            return view;
        }

        @Override
        public void updateView(Context context, int position, View view, Object object) {
            final TextView dateText = (TextView) view.findViewById(R.id.dateLabel);
            dateText.setText(DateFormatUtils.format((Date) object, "yyyy-MM-dd"));
        }
    }

    public List<AdapterItem> buildItems(CouponList list) {

        List<AdapterItem> items = new ArrayList<AdapterItem>();
        for (int i = 0; i < list.getData().size(); i++) {
            // The first coupon of page 1 always opens a header. Every later coupon, including the
            // first of a following page, gets one only if its receive day differs from lastDate.
            // Example: receive days D1, D1, D2 give header D1, coupon, coupon, header D2, coupon;
            // a next page starting with D2 then adds no header.
            CouponInfo coupon = list.getData().get(i);
            // a date header starts each new receive day
            if (pageNo == 1 && i == 0) {
                lastDate = coupon.getReceiveTime();
                items.add(new DateItem(lastDate.getTime()));
            } else if (!DateUtils.isSameDay(lastDate, coupon.getReceiveTime())) {
                lastDate = coupon.getReceiveTime();
                items.add(new DateItem(lastDate.getTime()));
            }
            items.add(new CouponItem(coupon));
        }
        return items;
    }

    @Override
    public void onLoadMore() {
        // Raised before loading so the callbacks see the requested page. onError lowers it again
        // on failure.
        pageNo++;
        loadCoupons();
    }

    @Override
    public void onFilterChanged(String message) {
        // Any filter change reloads from page 1.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        pageNo = 1;
        loadCoupons();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_coupon_list, container, false);

        getContentLayout().addView(createLoadingView());

        listView = (XListView) rootView.findViewById(R.id.couponList);
        initList();
        loadCoupons();
        return getContentLayout();
    }


}
