/*
 * Vertical container that inflates the component_partner layout and keeps its scrollPartners child
 * as partnerList. Below it, it appends a 5px separator in the window background colour.
 * getSubPartners clears that list. When the API manager has no user, or the user has no client, it
 * hides the whole view and reports failure through listener, passing the current selectedPartner.
 */
package com.velrania.gfPay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.velrania.gfPay.R;
import com.velrania.gfPay.api.ApiManager;
import com.velrania.gfPay.bean.UserInfo;

/**
 * Partner Select View
 */
public class DateSelectView extends LinearLayout {
    private Context context;
    LinearLayout partnerList;
    /**
     * Starts empty, so a failure reported before any selection passes an empty string.
     */
    String selectedPartner = "";

    public DateSelectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }

    public DateSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without attaching, then added with addView so it becomes this view's first
        // child, above the separator.
        View v = inflater.inflate(R.layout.component_partner, null, false);
        partnerList = (LinearLayout) v.findViewById(R.id.scrollPartners);
        this.setOrientation(LinearLayout.VERTICAL);
        LayoutParams rootP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(rootP);
        addView(v);
        View horizontalSeperator = new View(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 5);
        horizontalSeperator.setLayoutParams(params);
        horizontalSeperator.setBackgroundColor(context.getResources().getColor(R.color.window_bg));
        addView(horizontalSeperator);
    }

    /**
     * Receives the lookup outcome, with partner carrying selectedPartner.
     */
    public abstract static class PartnerSelectListener {
        public abstract void onResult(boolean success, String partner);
    }


    PartnerSelectListener listener;

    private void getSubPartners() {
        // The list is cleared first, so it is left empty after a failed lookup.
        partnerList.removeAllViews();
        UserInfo user = ApiManager.getInstance(getContext()).getUserInfo();
        if (user == null || user.getClient() == null) {
            setVisibility(View.GONE);
            if (null != listener)
                listener.onResult(false, selectedPartner);
        }
    }
}
