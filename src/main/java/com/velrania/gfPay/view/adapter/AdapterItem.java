package com.velrania.gfPay.view.adapter;

import android.content.Context;
import android.view.View;

/**
 * One row of an ItemAdapter: keeps the row's data and builds or refreshes the row's view.
 */
public abstract class AdapterItem {
    private Object data;

    public AdapterItem(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }

    /**
     * Row type, from 0 to the adapter's type count minus one. Rows of one type share recycled views.
     */
    public int getViewType() {
        return 0;
    }

    /**
     * Builds a new view for this row.
     */
    public abstract View createView(Context context, int position, Object data);

    /**
     * Fills a recycled view of the same type, built earlier by createView, with this row's data.
     */
    public abstract void updateView(Context context, int position, View view, Object data);
}
