package com.velrania.gfPay.view.bar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab bar for a ViewPager: a row of titles with an indicator line under the current one. The
 * indicator follows the pager while it scrolls, and the row scrolls to keep it in view.
 */
public class NavitationFollowScrollLayout extends HorizontalScrollView {
    private LinearLayout titleLayout;
    private View indicator;
    private View bottomLine;
    private TextView[] titleViews = new TextView[0];

    private int unselectedColor;
    private int selectedColor;
    private int unselectedTextSize;
    private int selectedTextSize;
    private boolean selectedBold;
    private int tabWidth;
    /**
     * Distance from one title's left edge to the next one's: the tab width plus the divider width.
     */
    private int tabStep;

    public NavitationFollowScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        titleLayout = new LinearLayout(context);
        indicator = new View(context);
        bottomLine = new View(context);
        content.addView(titleLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0, 1));
        content.addView(indicator, new LinearLayout.LayoutParams(0, 0));
        content.addView(bottomLine, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Builds one title per entry of titles, each tabWidth px wide, with textPadding px on both
     * sides. Colours are resource ids and text sizes are in sp. Titles are parted by dividers
     * dividerWidth px wide, inset dividerMargin px at top and bottom. The indicator is inset
     * indicatorPadding px on both sides of the tab.
     */
    public void setViewPager(Context context, String[] titles, final ViewPager viewPager,
                             int unselectedColorRes, int selectedColorRes,
                             int unselectedTextSize, int selectedTextSize, int textPadding,
                             boolean selectedBold, int dividerColorRes, int dividerWidth, int dividerMargin,
                             int indicatorPadding, int tabWidth) {
        this.unselectedColor = context.getResources().getColor(unselectedColorRes);
        this.selectedColor = context.getResources().getColor(selectedColorRes);
        this.unselectedTextSize = unselectedTextSize;
        this.selectedTextSize = selectedTextSize;
        this.selectedBold = selectedBold;
        this.tabWidth = tabWidth;
        this.tabStep = tabWidth + dividerWidth;

        titleLayout.removeAllViews();
        titleViews = new TextView[titles.length];
        for (int i = 0; i < titles.length; i++) {
            if (i > 0) {
                View divider = new View(context);
                divider.setBackgroundColor(context.getResources().getColor(dividerColorRes));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dividerWidth, LinearLayout.LayoutParams.MATCH_PARENT);
                params.topMargin = dividerMargin;
                params.bottomMargin = dividerMargin;
                titleLayout.addView(divider, params);
            }
            TextView title = new TextView(context);
            title.setText(titles[i]);
            title.setGravity(Gravity.CENTER);
            title.setPadding(textPadding, 0, textPadding, 0);
            final int index = i;
            title.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(index);
                }
            });
            titleLayout.addView(title, new LinearLayout.LayoutParams(tabWidth, LinearLayout.LayoutParams.MATCH_PARENT));
            titleViews[i] = title;
        }

        LinearLayout.LayoutParams indicatorParams = (LinearLayout.LayoutParams) indicator.getLayoutParams();
        indicatorParams.width = tabWidth - 2 * indicatorPadding;
        indicatorParams.leftMargin = indicatorPadding;
        indicator.setLayoutParams(indicatorParams);

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                moveIndicator(position + positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                selectTitle(position);
            }
        });
        selectTitle(viewPager.getCurrentItem());
        moveIndicator(viewPager.getCurrentItem());
    }

    /**
     * Line along the bottom of the bar, height in px.
     */
    public void setBottomLine(Activity activity, int height, int colorRes) {
        bottomLine.getLayoutParams().height = height;
        bottomLine.setBackgroundColor(activity.getResources().getColor(colorRes));
        bottomLine.requestLayout();
    }

    /**
     * Indicator line under the current title, height in px.
     */
    public void setIndicatorLine(Activity activity, int height, int colorRes) {
        indicator.getLayoutParams().height = height;
        indicator.setBackgroundColor(activity.getResources().getColor(colorRes));
        indicator.requestLayout();
    }

    private void moveIndicator(float page) {
        float x = page * tabStep;
        indicator.setTranslationX(x);
        scrollTo((int) x - (getWidth() - tabWidth) / 2, 0);
    }

    private void selectTitle(int position) {
        for (int i = 0; i < titleViews.length; i++) {
            boolean selected = i == position;
            titleViews[i].setTextColor(selected ? selectedColor : unselectedColor);
            titleViews[i].setTextSize(selected ? selectedTextSize : unselectedTextSize);
            titleViews[i].setTypeface(null, selected && selectedBold ? Typeface.BOLD : Typeface.NORMAL);
        }
    }
}
