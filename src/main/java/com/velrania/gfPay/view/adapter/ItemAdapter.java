/*
 * Lets a list show rows of mixed kinds: each AdapterItem gives its view type and builds its own
 * view, and getView either asks the item for a new view or hands it a recycled one to refill.
 */
package com.velrania.gfPay.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView/GridView adapter over AdapterItems: each item builds its own view, and recycled views
 * are handed back to the item through updateView.
 */
public class ItemAdapter extends BaseAdapter {
    private Context context;
    private int viewTypeCount;
    private List<AdapterItem> items = new ArrayList<>();

    public ItemAdapter(Context context) {
        this(context, 1);
    }

    /**
     * viewTypeCount must be above every item's getViewType.
     */
    public ItemAdapter(Context context, int viewTypeCount) {
        this.context = context;
        this.viewTypeCount = viewTypeCount;
    }

    public void setItems(List<AdapterItem> items) {
        // Copies the list, so later changes to the caller's list don't reach the adapter; neither
        // this nor addItems calls notifyDataSetChanged, so the list redraws only when the caller
        // does.
        this.items = new ArrayList<>(items);
    }

    public void addItems(List<AdapterItem> items) {
        this.items.addAll(items);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public AdapterItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return viewTypeCount;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AdapterItem item = items.get(position);
        if (convertView == null) {
            // A fresh view is returned as built, without updateView, so createView has to show the
            // data itself.
            return item.createView(context, position, item.getData());
        }
        item.updateView(context, position, convertView, item.getData());
        return convertView;
    }
}
