/*
 * setup stores the listener and the starting client id, then builds the row from the given list or
 * from fetchSubPartners. showPartners rebuilds the inner LinearLayout with one TextView per
 * partner, tagged with its client id. select recolours the items by comparing those tags.
 * selectedClientId is shared between the two, and calling setup again replaces both the listener
 * and the items.
 */
package com.velrania.gfPay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrania.gfPay.R;
import com.velrania.gfPay.api.ApiManager;
import com.velrania.gfPay.bean.SubPartner;
import com.velrania.gfPay.common.Callback;

import java.util.List;

/**
 * Row of the merchant's partners. Tapping one marks it and reports its client id. The view hides
 * itself when there are no partners.
 */
public class PartnerView extends HorizontalScrollView {

    public interface OnPartnerSelectedListener {
        void onPartnerSelected(String clientId);
    }

    private LinearLayout partnerList;
    /**
     * Client id of the marked partner; it can stay null until showPartners resolves it.
     */
    private String selectedClientId;
    private OnPartnerSelectedListener listener;

    public PartnerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        partnerList = new LinearLayout(context);
        addView(partnerList);
    }

    /**
     * A null partners list is fetched from the server, and a null selectedClientId means the
     * current client. With notifyNow the starting selection is reported at once.
     */
    public void setup(List<SubPartner> partners, String selectedClientId, final boolean notifyNow,
                      OnPartnerSelectedListener listener) {
        this.listener = listener;
        // getCurrentClientId may also return null; showPartners then falls back to the first
        // partner.
        this.selectedClientId = selectedClientId != null ? selectedClientId
                : ApiManager.getInstance(getContext()).getCurrentClientId();
        if (partners != null) {
            showPartners(partners, notifyNow);
            return;
        }
        ApiManager.getInstance(getContext()).fetchSubPartners(new Callback<List<SubPartner>>() {
            @Override
            public void onSuccess(List<SubPartner> result) {
                showPartners(result, notifyNow);
            }

            @Override
            public void onError(String code, String msg) {
                // A failed fetch only hides the row: items from an earlier setup stay, and the
                // listener is not called even with notifyNow.
                setVisibility(GONE);
            }
        });
    }

    private void showPartners(List<SubPartner> partners, boolean notifyNow) {
        // Clearing first makes a repeated setup replace the items instead of appending to them.
        partnerList.removeAllViews();
        if (partners == null || partners.isEmpty()) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        // 12dp converted to pixels, e.g. 24 px at density 2.0.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        for (final SubPartner partner : partners) {
            TextView item = new TextView(getContext());
            item.setText(partner.getShort_name());
            // The tag lets findViewWithTag and select match an item by client id.
            item.setTag(partner.getClientId());
            item.setGravity(Gravity.CENTER);
            item.setPadding(padding, padding, padding, padding);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item is marked before the listener runs; tapping the partner that is
                    // already selected still reports it.
                    select(partner.getClientId());
                    if (listener != null) {
                        listener.onPartnerSelected(partner.getClientId());
                    }
                }
            });
            partnerList.addView(item);
        }
        // Without a match for the starting client, the first partner is selected.
        if (partnerList.findViewWithTag(selectedClientId) == null) {
            selectedClientId = partners.get(0).getClientId();
        }
        select(selectedClientId);
        // Reports the resolved id, which may be the first partner rather than the one passed to
        // setup.
        if (notifyNow && listener != null) {
            listener.onPartnerSelected(selectedClientId);
        }
    }

    private void select(String clientId) {
        selectedClientId = clientId;
        for (int i = 0; i < partnerList.getChildCount(); i++) {
            TextView item = (TextView) partnerList.getChildAt(i);
            // A null clientId marks no item; every item gets the non-selected colour.
            boolean selected = clientId != null && clientId.equals(item.getTag());
            item.setTextColor(getResources().getColor(selected ? R.color.theme_color : R.color.generic_name_color));
        }
    }
}
