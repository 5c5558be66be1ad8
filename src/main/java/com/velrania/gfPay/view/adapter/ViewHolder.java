package com.velrania.gfPay.view.adapter;

import android.view.View;

/**
 * Keeps a row's child views, set as the row view's tag, so rebinding needs no findViewById.
 */
public class ViewHolder {
    private View[] views;

    public ViewHolder(View... views) {
        this.views = views;
    }

    public View[] getViews() {
        return views;
    }
}
