/*
 * Shows its items as ViewPager pages, each built and bound by a BannerAdapter, and advances one
 * page at a time on its own. setData copies the items, installs a pager adapter that creates pages
 * and wires their clicks, then starts auto-play. Auto-play is one Runnable posted on this view
 * that reposts itself; a touch down or detaching removes it, while a touch up or cancel, attaching
 * or a new setData posts it again, but only for a positive interval and two or more items.
 */
package com.velrania.gfPay.view.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Pages through its items, one view per item, and moves to the next page by itself every
 * auto-play interval while it is attached and not touched.
 */
public class CustomBanner<T> extends FrameLayout {

    public interface BannerAdapter<T> {
        View createView(Context context, int position);

        void bindView(Context context, View view, int position, T itemData);
    }

    public interface OnBannerClickListener<T> {
        void onBannerClick(int position, T itemData);
    }

    private ViewPager viewPager;
    private List<T> items = new ArrayList<>();
    private OnBannerClickListener<T> clickListener;
    /**
     * Milliseconds between page changes; at 0, the default, startAutoPlay posts nothing.
     */
    private long autoPlayInterval;

    private Runnable autoPlay = new Runnable() {
        @Override
        public void run() {
            // Wraps around: with 3 items, page 2 goes to (2 + 1) % 3 = 0.
            int next = (viewPager.getCurrentItem() + 1) % items.size();
            // Back to the first page without scrolling across all the others.
            viewPager.setCurrentItem(next, next != 0);
            // Reposting makes it repeat until removeCallbacks takes it off the queue.
            postDelayed(this, autoPlayInterval);
        }
    };

    public CustomBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAutoPlayInterval(long millis) {
        autoPlayInterval = millis;
    }

    /**
     * Sets how long a page change scrolls, in milliseconds.
     */
    public void setScrollDuration(final int millis) {
        try {
            // Swaps the pager's private scroller, reusing its default interpolator; if a field
            // lookup or set fails, the exception is printed and the pager keeps its normal
            // duration.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
            interpolatorField.setAccessible(true);
            field.set(viewPager, new Scroller(getContext(), (Interpolator) interpolatorField.get(null)) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int duration) {
                    // Ignores the duration the pager asks for, so every page change, tapped or
                    // automatic, takes millis.
                    super.startScroll(startX, startY, dx, dy, millis);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setData(final BannerAdapter<T> adapter, List<T> data) {
        // Later edits to the caller's list are not seen; pages and clicks read this copy.
        items = new ArrayList<>(data);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                View view = adapter.createView(getContext(), position);
                adapter.bindView(getContext(), view, position, items.get(position));
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null) {
                            // position is the index captured when the page was built, so the
                            // listener gets the item at that index in the copied list.
                            clickListener.onBannerClick(position, items.get(position));
                        }
                    }
                });
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        startAutoPlay();
    }

    public void setOnItemClickListener(OnBannerClickListener<T> listener) {
        this.clickListener = listener;
    }

    private void startAutoPlay() {
        // Removed first so repeated calls never leave two runnables queued at once.
        removeCallbacks(autoPlay);
        if (autoPlayInterval > 0 && items.size() > 1) {
            postDelayed(autoPlay, autoPlayInterval);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            // Pauses auto-play while a finger is down, so it cannot move the page during a drag.
            removeCallbacks(autoPlay);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            startAutoPlay();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAutoPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(autoPlay);
        super.onDetachedFromWindow();
    }
}
