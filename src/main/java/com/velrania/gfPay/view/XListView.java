/*
 * Turns drags in a list into two gestures: pulling down at the top opens a header whose height
 * follows the finger, and pulling up at the end opens a margin under the footer. onTouchEvent
 * tracks the finger with lastY and, on release, starts a refresh if the header passed its content
 * height or a load if the margin passed PULL_LOAD_MORE_DELTA, telling the listener. The refreshing
 * and loading flags block repeats until the owner calls stopRefresh or stopLoadMore.
 */
package com.velrania.gfPay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velrania.gfPay.R;

/**
 * ListView with pull-down refresh (header) and load-more (pull up past the end, or tap the footer).
 */
public class XListView extends ListView {

    public interface ListEventListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Finger movement is divided by this, so the header and footer follow at a damped pace.
     */
    private static final float DRAG_RATE = 1.8f;
    /**
     * Footer margin in px that a pull up must exceed to load on release; with DRAG_RATE 1.8, one
     * 92 px move gives 51.
     */
    private static final int PULL_LOAD_MORE_DELTA = 50;

    private ListEventListener listener;
    /**
     * -1 means no position is tracked; every action other than down and move resets it, so the
     * next gesture starts fresh.
     */
    private float lastY = -1;

    private View headerContainer;
    private View headerContent;
    private TextView headerHint;
    private TextView headerTime;
    private View headerProgress;
    private boolean refreshing;

    private View footerContent;
    private TextView footerHint;
    private View footerProgress;
    private boolean pullLoadEnable;
    private boolean loading;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        // The header row wraps a container whose height is the visible part of the header, 0 at rest.
        LinearLayout headerView = new LinearLayout(context);
        headerContainer = inflater.inflate(R.layout.view_xlistview_header, null);
        headerView.addView(headerContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        headerContent = headerContainer.findViewById(R.id.xlistview_header_content);
        headerHint = (TextView) headerContainer.findViewById(R.id.xlistview_header_hint);
        headerTime = (TextView) headerContainer.findViewById(R.id.xlistview_header_time);
        headerProgress = headerContainer.findViewById(R.id.xlistview_header_progress);
        // Added as unselectable, it takes list position 0, so getFirstVisiblePosition() == 0 means
        // the header row is on screen.
        addHeaderView(headerView, null, false);

        View footerView = inflater.inflate(R.layout.view_xlistview_footer, null);
        footerContent = footerView.findViewById(R.id.xlistview_footer_content);
        footerHint = (TextView) footerView.findViewById(R.id.xlistview_footer_hint);
        footerProgress = footerView.findViewById(R.id.xlistview_footer_progress);
        footerContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(footerView, null, false);
        setPullLoadEnable(false);
    }

    public void setXListViewListener(ListEventListener listener) {
        this.listener = listener;
    }

    /**
     * Shows or hides the load-more footer. Hidden, nothing more is loaded.
     */
    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        footerContent.setVisibility(enable ? VISIBLE : GONE);
        if (enable) {
            setFooterState(false);
        }
    }

    public void setRefreshTime(String time) {
        headerTime.setText(getContext().getString(R.string.view_xlistview_time, time));
        headerTime.setVisibility(VISIBLE);
    }

    public void stopRefresh() {
        // Only an active refresh is closed; the header collapses to 0 and its hint returns to the
        // normal text.
        if (refreshing) {
            refreshing = false;
            setHeaderHeight(0);
        }
    }

    public void stopLoadMore() {
        if (loading) {
            loading = false;
            setFooterState(false);
        }
    }

    private void startLoadMore() {
        // Both the footer tap and a release past the threshold reach here; the guard stops a load
        // while load-more is off or while one is still running.
        if (!pullLoadEnable || loading) {
            return;
        }
        loading = true;
        footerHint.setText(R.string.view_xlistview_loading);
        footerProgress.setVisibility(VISIBLE);
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    private int getHeaderHeight() {
        return headerContainer.getLayoutParams().height;
    }

    /**
     * Also sets the hint: ready to refresh once the whole header content is shown.
     */
    private void setHeaderHeight(int height) {
        height = Math.max(height, 0);
        headerContainer.getLayoutParams().height = height;
        headerContainer.requestLayout();
        headerProgress.setVisibility(refreshing ? VISIBLE : GONE);
        if (refreshing) {
            headerHint.setText(R.string.view_xlistview_loading);
        } else {
            // Strict comparison, as on release: with content 60 px tall, a header of 61 shows the
            // ready hint and 60 still shows normal.
            headerHint.setText(height > headerContent.getLayoutParams().height
                    ? R.string.view_xlistview_header_ready : R.string.view_xlistview_header_normal);
        }
    }

    private int getFooterMargin() {
        return ((LinearLayout.LayoutParams) footerContent.getLayoutParams()).bottomMargin;
    }

    private void setFooterMargin(int margin) {
        ((LinearLayout.LayoutParams) footerContent.getLayoutParams()).bottomMargin = Math.max(margin, 0);
        footerContent.requestLayout();
        // While loading, the footer keeps its loading text; otherwise the hint turns to ready once
        // the margin passes the threshold.
        if (!loading) {
            setFooterState(margin > PULL_LOAD_MORE_DELTA);
        }
    }

    private void setFooterState(boolean ready) {
        footerHint.setText(ready ? R.string.view_xlistview_footer_ready : R.string.view_xlistview_footer_normal);
        footerProgress.setVisibility(GONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Covers a gesture whose down event never reached here, so the first move measures from
        // its own position rather than from -1.
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // The header takes the move when the list is at its top and either the header is
                // already open or the finger goes down, so an open header also shrinks on moves
                // up.
                if (getFirstVisiblePosition() == 0 && (getHeaderHeight() > 0 || deltaY > 0)) {
                    setHeaderHeight(getHeaderHeight() + (int) (deltaY / DRAG_RATE));
                    // Pins the list to its top so the growing header pushes rows down instead of
                    // scrolling them.
                    setSelection(0);
                } else if (pullLoadEnable && getLastVisiblePosition() == getCount() - 1
                        && (getFooterMargin() > 0 || deltaY < 0)) {
                    // Subtracted because a move up has a negative deltaY: a 36 px move up adds 20
                    // px of margin.
                    setFooterMargin(getFooterMargin() - (int) (deltaY / DRAG_RATE));
                }
                break;
            default:
                lastY = -1;
                if (getFirstVisiblePosition() == 0) {
                    if (!refreshing && getHeaderHeight() > headerContent.getLayoutParams().height) {
                        refreshing = true;
                        if (listener != null) {
                            listener.onRefresh();
                        }
                    }
                    // A refreshing header stays open at its content height until stopRefresh.
                    setHeaderHeight(refreshing ? headerContent.getLayoutParams().height : 0);
                }
                // Releasing always collapses the margin, but a load starts only if the margin
                // passed the threshold.
                if (getFooterMargin() > 0) {
                    if (getFooterMargin() > PULL_LOAD_MORE_DELTA) {
                        startLoadMore();
                    }
                    setFooterMargin(0);
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}
