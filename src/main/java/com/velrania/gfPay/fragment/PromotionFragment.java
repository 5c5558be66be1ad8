/*
 * Shows a list of promotion entries that is fetched from AppService ten at a time and supports
 * pull-to-refresh and load-more; each row shows one image and opens an article page when tapped.
 * onCreateView puts a loading view in the content layout and starts the first request. The list's
 * root view replaces the loading view only once page 1 returns rows; an empty page 1 shows the
 * empty view and a failed page 1 shows the failure view. onRefresh and onLoadMore set pageIndex
 * and then call loadActivities, whose callbacks append rows and stop the matching list indicator
 * through finishRefresh. The callbacks read pageIndex when they run, not when the request was
 * sent.
 */
package com.velrania.gfPay.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.velrania.gfPay.R;
import com.velrania.gfPay.api.AppService;
import com.velrania.gfPay.bean.Action;
import com.velrania.gfPay.bean.ActivityInfo;
import com.velrania.gfPay.bean.ActivityList;
import com.velrania.gfPay.common.Callback;
import com.velrania.gfPay.image.ImageLoader;
import com.velrania.gfPay.image.UiUtils;
import com.velrania.gfPay.view.MyToolbar;
import com.velrania.gfPay.view.XListView;
import com.velrania.gfPay.view.adapter.AdapterItem;
import com.velrania.gfPay.view.adapter.ItemAdapter;
import com.velrania.gfPay.view.adapter.ViewHolder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.time.DateFormatUtils;

public class PromotionFragment extends BaseFragment implements XListView.ListEventListener {

    private XListView promotionList;
    /**
     * Holds one AdapterItem per loaded activity across all pages; it is cleared only when a
     * non-empty page 1 arrives.
     */
    private ItemAdapter promotionAdapter;
    /**
     * One-based page number sent with each request. Page 1 means a fresh load and any higher value
     * means load-more. onRefresh resets it, onLoadMore increments it before requesting, and a
     * failed later page steps it back.
     */
    private int pageIndex = 1;
    /**
     * Inflated list layout; it stays out of the visible hierarchy until page 1 succeeds with rows,
     * then it is added to contentLayout.
     */
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_promotion, container, false);
        // This method returns the content layout, so the loading view shows first and
        // loadActivities later swaps in rootView, the empty view or the failure view.
        getContentLayout().addView(createLoadingView());
        promotionList = (XListView) rootView.findViewById(R.id.promotionList);

        setupListView();
        loadActivities();

        MyToolbar layoutTop = (MyToolbar) rootView.findViewById(R.id.layout_top);
        layoutTop.setBackVisible(true);
        layoutTop.setTitleText(R.string.promotion_title);
        UiUtils.fitStatusBar(getContext(), layoutTop);
        return getContentLayout();
    }

    private void setupListView() {
        promotionAdapter = new ItemAdapter(getContext());
        // This fragment receives the list's refresh and load-more events; load-more starts enabled
        // and is switched off when the first page comes back short.
        promotionList.setXListViewListener(this);
        promotionList.setPullLoadEnable(true);
        promotionList.setAdapter(promotionAdapter);
        promotionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the item through the parent's adapter rather than promotionAdapter, and
                // the instanceof check ignores any row whose item is not an AdapterItem.
                Object obj = parent.getAdapter().getItem(position);
                if (obj instanceof AdapterItem) {
                    ActivityInfo activityInfo = (ActivityInfo) ((AdapterItem) obj).getData();
                    Action action = new Action(1006);
                    // The opened page receives the tapped activity's article id in arg3.
                    action.arg3 = activityInfo.getArticle_id();
                    openPage(action);
                }
            }
        });
    }

    private void loadActivities() {
        AppService service = AppService.getInstance(getContext());
        String type = "activity_page";
        String page = String.valueOf(pageIndex);
        // Requests page pageIndex with a page size of 10, and the success path uses the same 10 as
        // its threshold for disabling load-more.
        service.listActivities(type, page, "10", new Callback<ActivityList>() {
            @Override
            public void onError(String code, String message) {
                // Runs before pageIndex is stepped back, so finishRefresh stops the indicator of
                // the request that failed.
                finishRefresh();
                // A failed later page toasts, keeps the loaded rows and is asked for again on the
                // next load-more. A failed page 1 replaces the whole content with the failure view.
                if (pageIndex != 1) {
                    UiUtils.showToast(getContext(), message);
                    pageIndex--;
                    return;
                }

                contentLayout.removeAllViews();
                contentLayout.addView(createFailureView());
            }

            @Override
            public void onSuccess(ActivityList result) {
                // Only page 1 rebuilds the screen; rows from later pages are appended to what is
                // already shown.
                if (pageIndex == 1) {
                    contentLayout.removeAllViews();
                    if (result.getData().isEmpty()) {
                        contentLayout.addView(getEmptyView());
                    } else {
                        contentLayout.addView(rootView);
                        // Drops the rows of an earlier load, so a refresh replaces them instead of
                        // appending to them.
                        promotionAdapter.setItems(new ArrayList<AdapterItem>());
                        // A short first page means there is nothing more to load
                        if (result.getData().size() < Integer.valueOf("10")) {
                            promotionList.setPullLoadEnable(false);
                        }
                    }
                }

                // On an empty page 1 this adds nothing visible, because rootView was not put back
                // after removeAllViews.
                promotionAdapter.addItems(buildActivityItems(result));
                promotionAdapter.notifyDataSetChanged();
                // Runs after the rows are added; pageIndex still tells whether to stop the refresh
                // indicator or the load-more indicator.
                finishRefresh();
            }
        });
    }

    private void finishRefresh() {
        // Stamps the list's last-update label with the current local time as hours, minutes and
        // seconds.
        promotionList.setRefreshTime(DateFormatUtils.format(new Date(), "HH:mm:ss"));
        if (pageIndex == 1) {
            promotionList.stopRefresh();
        } else {
            promotionList.stopLoadMore();
        }
    }

    /**
     * Wraps each ActivityInfo in an AdapterItem in the order of result.getData(); a row's views
     * are inflated once and then rebound whenever the row is reused.
     */
    public List<AdapterItem> buildActivityItems(ActivityList result) {
        List<AdapterItem> list = new ArrayList<>();
        for (int i = 0; i < result.getData().size(); i++) {
            final ActivityInfo activityInfo = result.getData().get(i);
            AdapterItem e = new AdapterItem(activityInfo) {
                @Override
                public View createView(Context context, int position, Object value) {
                    View view = LayoutInflater.from(context).inflate(R.layout.list_item_promotion, null, false);
                    ImageView ivPic = (ImageView) view.findViewById(R.id.ivPic);
                    // The ViewHolder stored in the tag keeps the image view at index 0, which
                    // bindView reads back.
                    view.setTag(new ViewHolder(ivPic));
                    bindView(getContext(), position, view, value);
                    return view;
                }

                @Override
                public void updateView(Context context, int position, View view, Object value) {
                    // Reused rows skip inflation and only rebind the image.
                    bindView(getContext(), position, view, value);
                }

                public void bindView(Context context, int position, View view, Object value) {
                    ActivityInfo activityInfo = (ActivityInfo) value;
                    ViewHolder vh = (ViewHolder) view.getTag();
                    // The cast requires the ivPic view in list_item_promotion to be a
                    // SimpleDraweeView.
                    final SimpleDraweeView ivPic = (SimpleDraweeView) vh.getViews()[0];
                    ImageLoader imageLoader = ImageLoader.getInstance(getContext());
                    // The image address comes from the activity's getPage_desc, and a default
                    // placeholder shows while it loads.
                    imageLoader.loadImageWithDefaultPlaceholder(activityInfo.getPage_desc(), ivPic);
                }
            };
            list.add(e);
        }

        return list;
    }

    @Override
    public void onLoadMore() {
        // Incremented before the request, so the callbacks see the number of the page being
        // fetched.
        ++pageIndex;
        loadActivities();
    }

    @Override
    public void onRefresh() {
        // Going back to page 1 makes the success path clear the adapter and rebuild the screen.
        pageIndex = 1;
        loadActivities();
    }
}
