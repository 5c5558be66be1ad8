/*
 * Shows the merchant's bank-account details as a list of rows loaded from the server. onCreateView
 * inflates the page but first shows only a loading view. loadMerchantInfo then asks ApiManager for
 * the groups: on success it swaps the loading view for the inflated page and gives the rows to the
 * adapter, and on error it shows a failure view. Each row uses the same holder, which shows either
 * a read-only layout or a tappable layout, chosen by the item's editable flag. Tapping an editable
 * row opens a page that carries the row's name, value and send key.
 */
package com.velrania.gfPay.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrania.gfPay.R;
import com.velrania.gfPay.bean.Action;
import com.velrania.gfPay.bean.MerchantInfoItem;
import com.velrania.gfPay.api.ApiManager;
import com.velrania.gfPay.common.Callback;
import com.velrania.gfPay.image.UiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 商户信息
 */

public class MyBankNewFragment extends BaseFragment {
    private MerchantAdapter adapter;
    private RecyclerView recyclerView;
    View rootView;

    /**
     * Runs asynchronously through the callback. Both branches clear the content layout first, so
     * the loading view never stays next to the result or the failure view.
     */
    private void loadMerchantInfo(){
        ApiManager.getInstance(getContext()).getBankAccountInfo(new Callback<List<MerchantInfoItem.GroupArrayBean>>() {
            @Override
            public void onSuccess(List<MerchantInfoItem.GroupArrayBean> groupArrayBeen) {
                contentLayout.removeAllViews();
                // rootView is attached only here, so the list stays hidden until data arrives.
                contentLayout.addView(rootView);
                // The adapter must already exist when this runs, which is why onCreateView calls
                // initRecyclerView before this method.
                adapter.setItems(groupArrayBeen);
            }
            @Override
            public void onError(String code, String message) {
                contentLayout.removeAllViews();
                contentLayout.addView(createFailureView());
            }
        });
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        // Sizes the list to the screen height minus 73dp. For example, on a 1920-pixel screen
        // where 73dp converts to 219 pixels, the list is 1701 pixels tall.
        int height = UiUtils.getScreenHeight(getContext()) - UiUtils.dpToPx(getContext(), 73);
        recyclerView.getLayoutParams().height = height;
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(itemAnimator);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is created empty here, before loading starts, so a success callback always
        // has an adapter to fill.
        adapter = new MerchantAdapter(getContext());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated but not returned. The fragment returns the content layout, which holds the
        // loading view until loadMerchantInfo swaps rootView in.
        rootView = inflater.inflate(R.layout.fragment_my_bank_new, container, false);
        setupToolbar(rootView);
        getContentLayout().addView(createLoadingView());
        initRecyclerView();

        loadMerchantInfo();
        return getContentLayout();
    }

    /**
     * 适配器
     * */
    public class MerchantAdapter extends RecyclerView.Adapter<MerchantViewHolder>{
        /**
         * Starts as an empty list, so getItemCount is 0 until setItems runs.
         */
        private List<MerchantInfoItem.GroupArrayBean> items = new ArrayList<>();
        private LayoutInflater inflater;

        public MerchantAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public MerchantViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = inflater.inflate(R.layout.list_item_merchant_info, parent, false);
            return new MerchantInfoViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MerchantViewHolder holder, int position) {
            holder.bind(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Stores the caller's list itself rather than a copy, and nothing here checks it. A null
         * argument would make getItemCount fail when it calls size.
         */
        public void setItems(List<MerchantInfoItem.GroupArrayBean> newItems) {
            this.items = newItems;
        }
    }

    /**
     * Inner, not static, so subclasses can call the fragment's openPageWithTitle from their click
     * handlers.
     */
    public abstract class MerchantViewHolder extends RecyclerView.ViewHolder{
        public MerchantViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void bind(MerchantInfoItem.GroupArrayBean item);
    }

    public class MerchantInfoViewHolder extends MerchantViewHolder{
        private LinearLayout noEditLayout;
        private RelativeLayout editLayout;
        private TextView itemNameView;
        private TextView itemValueView;
        private TextView itemBNameView;
        private TextView itemBValueView;

        public MerchantInfoViewHolder(View itemView) {
            super(itemView);
            noEditLayout = (LinearLayout) itemView.findViewById(R.id.rl_no_edit);
            editLayout = (RelativeLayout) itemView.findViewById(R.id.rl_edit);
            itemNameView = (TextView) itemView.findViewById(R.id.tv_item_name);
            itemValueView = (TextView) itemView.findViewById(R.id.tv_item_value);
            itemBNameView = (TextView) itemView.findViewById(R.id.tv_itemb_name);
            itemBValueView = (TextView) itemView.findViewById(R.id.tv_itemb_value);
        }

        @Override
        public void bind(MerchantInfoItem.GroupArrayBean item) {
            // 是否可编辑
            if(item.isIsEditable()){
                // Editable rows use the second pair of text views, which sit inside editLayout;
                // the first pair sits in noEditLayout.
                editLayout.setVisibility(View.VISIBLE);
                noEditLayout.setVisibility(View.GONE);
                itemBNameView.setText(item.getName());
                itemBValueView.setText(item.getValue());

                // The listener is set again on every bind, so a recycled row opens the page for
                // the item it shows now.
                editLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The opened page gets the row's name, value and send key in arg3, arg4
                        // and arg5.
                        Action action = new Action(2010);
                        action.arg3 = item.getName();
                        action.arg4 =item.getValue();
                        action.arg5 =item.getSendkey();
                        openPageWithTitle(action, R.string.my_partner_contact_title);
                    }
                });
            } else {
                // The old click listener stays on editLayout, but hiding it with GONE means it
                // cannot be tapped.
                editLayout.setVisibility(View.GONE);
                noEditLayout.setVisibility(View.VISIBLE);
                itemNameView.setText(item.getName());
                // An empty value clears the text a recycled row showed before.
                itemValueView.setText(item.getValue());
            }
        }
    }
}
