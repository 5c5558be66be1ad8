/*
 * The message list sits inside BaseFragment's content layout, which first holds a loading view.
 * After the first page's reply it is swapped to the list, the empty view or a failure view.
 * Requests go through MessageService with pageIndex, which refresh and load-more set before
 * loadMessages runs. The reply replaces the rows on page 1 or appends them otherwise. Row views
 * keep their three text views in a ViewHolder tag, so updates reuse them without looking them up
 * again.
 */
package com.velrania.gfPay.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.velrania.gfPay.R;
import com.velrania.gfPay.api.MessageService;
import com.velrania.gfPay.bean.Action;
import com.velrania.gfPay.bean.MessageInfo;
import com.velrania.gfPay.bean.MessageList;
import com.velrania.gfPay.common.Callback;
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

/**
 * The message list, 10 a page, unread ones in bold. A row opens the message (1021); coming back
 * reloads page 1 so that its read state shows.
 */
public class MessageFragment extends BaseFragment implements XListView.ListEventListener {

    private XListView messageList;
    private ItemAdapter messageAdapter;
    /**
     * Page of the request in flight or last loaded; 1 means the list is rebuilt.
     */
    private int pageIndex = 1;
    /**
     * Kept apart from the content layout so it can be put back after the empty or failure view has
     * replaced it.
     */
    private View rootView;
    /**
     * Skips the first onResume, which follows onCreateView's own load, so page 1 is not requested
     * twice on first show.
     */
    private boolean resumedOnce;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_message, container, false);
        // Reset with each new view so that view's first resume is skipped too.
        resumedOnce = false;
        getContentLayout().addView(createLoadingView());
        messageList = (XListView) rootView.findViewById(R.id.messageList);

        messageAdapter = new ItemAdapter(getContext());
        messageList.setXListViewListener(this);
        // Load-more starts on and is turned off once a short page arrives.
        messageList.setPullLoadEnable(true);
        messageList.setAdapter(messageAdapter);
        messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object obj = parent.getAdapter().getItem(position);
                if (obj instanceof AdapterItem) {
                    Action action = new Action(1021);
                    action.what = 1;
                    action.arg3 = ((MessageInfo) ((AdapterItem) obj).getData()).getNotice_id();
                    openPageWithTitle(action, R.string.message_info_title);
                }
            }
        });
        loadMessages();

        MyToolbar layoutTop = (MyToolbar) rootView.findViewById(R.id.layout_top);
        layoutTop.setTitleText(R.string.main_tab_message);
        UiUtils.fitStatusBar(getContext(), layoutTop);
        // The content layout, not rootView, is the fragment's view; rootView goes into it only
        // after page 1 has messages.
        return getContentLayout();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (resumedOnce) {
            onRefresh();
        }
        resumedOnce = true;
    }

    private void loadMessages() {
        MessageService.getInstance(getContext()).listMessages(pageIndex, new Callback<MessageList>() {
            @Override
            public void onError(String code, String message) {
                finishRefresh();
                // A failed later page only shows a toast and keeps the rows, while a failed page 1
                // replaces the whole content with the failure view.
                if (pageIndex != 1) {
                    UiUtils.showToast(getContext(), message);
                    return;
                }
                contentLayout.removeAllViews();
                contentLayout.addView(createFailureView());
            }

            @Override
            public void onSuccess(MessageList result) {
                // Page 1 decides what the content layout holds: the empty view when no messages
                // came back, otherwise rootView with its rows cleared and load-more turned back
                // on.
                if (pageIndex == 1) {
                    contentLayout.removeAllViews();
                    if (result.getData().isEmpty()) {
                        contentLayout.addView(getEmptyView());
                    } else {
                        contentLayout.addView(rootView);
                        messageAdapter.setItems(new ArrayList<AdapterItem>());
                        messageList.setPullLoadEnable(true);
                    }
                }
                // Checked after the page-1 branch so a short first page still turns load-more off.
                // For example, 7 messages on page 1 end loading, while 10 leave it on.
                if (result.getData().size() < 10) {
                    messageList.setPullLoadEnable(false);
                }
                messageAdapter.addItems(buildMessageItems(result.getData()));
                messageAdapter.notifyDataSetChanged();
                // Stops the indicator after the rows are in; whether it stops refresh or load-more
                // follows pageIndex.
                finishRefresh();
            }
        });
    }

    private void finishRefresh() {
        // Shows the current local time as the last refresh time.
        messageList.setRefreshTime(DateFormatUtils.format(new Date(), "HH:mm:ss"));
        if (pageIndex == 1) {
            messageList.stopRefresh();
        } else {
            messageList.stopLoadMore();
        }
    }

    private List<AdapterItem> buildMessageItems(List<MessageInfo> messages) {
        List<AdapterItem> list = new ArrayList<>();
        for (MessageInfo messageInfo : messages) {
            list.add(new AdapterItem(messageInfo) {
                @Override
                public View createView(Context context, int position, Object value) {
                    View view = LayoutInflater.from(context).inflate(R.layout.list_item_message, null, false);
                    // The holder keeps title, time and content in that order, and updateView reads
                    // them by index 0, 1 and 2.
                    view.setTag(new ViewHolder(view.findViewById(R.id.tvTitle), view.findViewById(R.id.tvTime), view.findViewById(R.id.tvContent)));
                    updateView(context, position, view, value);
                    return view;
                }

                @Override
                public void updateView(Context context, int position, View view, Object value) {
                    MessageInfo info = (MessageInfo) value;
                    View[] views = ((ViewHolder) view.getTag()).getViews();
                    ((TextView) views[0]).setText(info.getTitle());
                    ((TextView) views[0]).setTypeface(null, info.isRead() ? Typeface.NORMAL : Typeface.BOLD);
                    ((TextView) views[1]).setText(info.getSend_time());
                    ((TextView) views[2]).setText(info.getContent());
                }
            });
        }
        return list;
    }

    @Override
    public void onLoadMore() {
        // Advanced before the request, and refresh resets it to 1.
        ++pageIndex;
        loadMessages();
    }

    @Override
    public void onRefresh() {
        pageIndex = 1;
        loadMessages();
    }
}
