/*
 * Shows the merchant's information as a grouped list and reloads it when an event asks.
 * onCreateView inflates the list layout, registers with EventBus, sizes the RecyclerView and puts
 * a loading view into the content layout. It then requests the merchant info: on success the
 * inflated view replaces the loading view and the adapter gets the list, and on error a failure
 * view is shown instead. The adapter chooses a holder from each item's type: type 0 shows a group
 * title taken from itemA, and type 1 shows an entry row taken from itemB. Editable entry rows open
 * another page that carries the entry's name, value and sendkey.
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
import com.velrania.gfPay.api.ApiManager;
import com.velrania.gfPay.bean.Action;
import com.velrania.gfPay.bean.ItemObj;
import com.velrania.gfPay.bean.MerchantInfoItem;
import com.velrania.gfPay.common.Callback;
import com.velrania.gfPay.event.MessageEvent;
import com.velrania.gfPay.image.StringUtils2;
import com.velrania.gfPay.image.UiUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MyPartnerNewFragment extends BaseFragment {
    View inflatedView;
    private RecyclerView recyclerView;
    private MerchantInfoAdapter adapter;

    /**
     * Both callbacks clear contentLayout before adding, so the loading view, the failure view or
     * the earlier list is replaced rather than stacked. The adapter must already exist, so
     * setupRecyclerView has to run before the first call. The method is called from onCreateView
     * and again for each event with code 1004.
     */
    private void loadMerchantInfo() {
        StringUtils2.log("------>getMerchantInfo:");
        ApiManager.getInstance(getContext()).getMerchantInfo(new Callback<List<ItemObj<MerchantInfoItem, MerchantInfoItem.GroupArrayBean>>>() {
            @Override
            public void onError(String code, String message) {
                contentLayout.removeAllViews();
                contentLayout.addView(createFailureView());
            }

            @Override
            public void onSuccess(List<ItemObj<MerchantInfoItem, MerchantInfoItem.GroupArrayBean>> list) {
                contentLayout.removeAllViews();
                contentLayout.addView(inflatedView);
                // setItems only swaps the list reference and does not notify the RecyclerView, so
                // notifyDataSetChanged is needed to redraw.
                adapter.setItems(list);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 初始化 RecyclerView
     */
    private void setupRecyclerView(){
        // The list height is the screen height minus 73 dp. For example, if 73 dp comes to 219 px
        // on a 1920 px screen, the RecyclerView is 1701 px tall.
        int screenHeight = UiUtils.getScreenHeight(getContext());
        int actionHeight = UiUtils.dpToPx(getContext(), 73);
        int height = screenHeight - actionHeight;

        recyclerView = (RecyclerView) inflatedView.findViewById(R.id.recyclerView);
        // The layout params read from the inflated layout are changed in place, and the new height
        // takes effect at the next layout pass.
        recyclerView.getLayoutParams().height = height;
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        adapter = new MerchantInfoAdapter(getContext());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This view is not returned. It is kept so loadMerchantInfo can swap it into the content
        // layout once data arrives.
        inflatedView = inflater.inflate(R.layout.fragment_my_partner_new, container, false);
        // Registration here is paired with unregister in onDestroyView, so each recreated view
        // registers once again.
        EventBus.getDefault().register(this);

        setupToolbar(inflatedView);
        setupRecyclerView();

        // The loading view stays until one of loadMerchantInfo's callbacks clears the content
        // layout.
        getContentLayout().addView(createLoadingView());
        loadMerchantInfo();

        return getContentLayout();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus delivers every posted object here on the main thread. Only a MessageEvent with code
     * 1004 triggers a reload, and everything else is ignored.
     */
    public void onEventMainThread(Object o) {
        if (o instanceof MessageEvent) {
            if (((MessageEvent) o).code == 1004) {
                loadMerchantInfo();
            }
        }
    }

    // -------------------------- Adapter 及 ViewHolder --------------------------

    public class MerchantInfoAdapter extends RecyclerView.Adapter<BaseItemHolder> {
        /**
         * The list starts empty so getItemCount returns 0 before any data arrives. setItems later
         * replaces it with the server's list.
         */
        private List<ItemObj<MerchantInfoItem, MerchantInfoItem.GroupArrayBean>> items = new ArrayList<>();
        private LayoutInflater inflater;

        public MerchantInfoAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void setItems(List<ItemObj<MerchantInfoItem, MerchantInfoItem.GroupArrayBean>> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The item's type field becomes the view type, and onCreateViewHolder handles only 0
            // and 1.
            return items.get(position).type;
        }

        @Override
        public BaseItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            BaseItemHolder holder = null;

            // Type 0 builds a title holder and type 1 builds an entry holder.
            switch (viewType) {
                case 0:
                    View titleView = inflater.inflate(R.layout.list_item_merchant_info_title, parent, false);
                    holder = new GroupTitleHolder(titleView);
                    break;

                case 1:
                    View contentView = inflater.inflate(R.layout.list_item_merchant_info, parent, false);
                    holder = new MerchantInfoHolder(contentView);
                    break;
                default:
                    break;
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(BaseItemHolder holder, int position) {
            // Each holder casts the slot that matches its type (itemA for titles, itemB for
            // entries), so an item's type must agree with which slot is filled.
            holder.bind(items.get(position));
        }
    }

    /**
     * A shared bind on the raw ItemObj lets the adapter bind any row without knowing which holder
     * subclass it has.
     */
    public abstract class BaseItemHolder extends RecyclerView.ViewHolder {
        public BaseItemHolder(View itemView) {
            super(itemView);
        }

        public abstract void bind(ItemObj item);
    }

    /**
     * 标题本身为 TITLE 类型的 item
     */
    public class GroupTitleHolder extends BaseItemHolder {
        private TextView titleText;

        public GroupTitleHolder(View itemView) {
            super(itemView);

            titleText = (TextView) itemView.findViewById(R.id.tv_title);
        }

        @Override
        public void bind(ItemObj item) {
            // Title rows show only the group name held in itemA.
            MerchantInfoItem groupItem = (MerchantInfoItem) item.itemA;
            titleText.setText(groupItem.getGroupname());
        }
    }

    /**
     * 标题后的分类信息 ITEMB 类型item
     */
    public class MerchantInfoHolder extends BaseItemHolder {

        private LinearLayout readOnlyLayout;
        private RelativeLayout editLayout;
        private TextView nameText;
        private TextView valueText;
        private TextView editNameText;
        private TextView editValueText;

        public MerchantInfoHolder(View itemView) {
            super(itemView);

            readOnlyLayout = (LinearLayout) itemView.findViewById(R.id.rl_no_edit);
            editLayout = (RelativeLayout) itemView.findViewById(R.id.rl_edit);
            nameText = (TextView) itemView.findViewById(R.id.tv_item_name);
            valueText = (TextView) itemView.findViewById(R.id.tv_item_value);
            editNameText = (TextView) itemView.findViewById(R.id.tv_itemb_name);
            editValueText = (TextView) itemView.findViewById(R.id.tv_itemb_value);
        }

        @Override
        public void bind(ItemObj item) {
            // isIsEditable decides which of the row's two layouts is shown.
            MerchantInfoItem.GroupArrayBean groupArray = (MerchantInfoItem.GroupArrayBean) item.itemB;

            if (groupArray.isIsEditable()) {
                // Both visibilities are set on every bind because holders are recycled, and a
                // reused row would otherwise keep the layout of the row it last showed.
                editLayout.setVisibility(View.VISIBLE);
                readOnlyLayout.setVisibility(View.GONE);

                editNameText.setText(groupArray.getName());
                editValueText.setText(groupArray.getValue());
                // The listener is set again on every bind, so it captures the entry currently
                // bound to this holder.
                editLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The page is opened as action 2010 with what = 1, and arg3, arg4 and arg5
                        // carry the entry's name, value and sendkey.
                        Action action = new Action(2010);
                        action.what = 1;
                        action.arg3 = groupArray.getName();
                        action.arg4 = groupArray.getValue();
                        action.arg5 = groupArray.getSendkey();
                        openPageWithTitle(action, R.string.my_partner_contact_title);
                    }
                });

            } else {
                editLayout.setVisibility(View.GONE);
                readOnlyLayout.setVisibility(View.VISIBLE);
                nameText.setText(groupArray.getName());
                valueText.setText(groupArray.getValue());
            }
        }
    }
}
