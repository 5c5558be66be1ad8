/*
 * Runs a keyword search for customers and shows the matches as a grid of avatars and names.
 * onCreateView wires the back and search buttons to one shared click listener and sets up the grid
 * and its adapter once. searchCustomers then asks CustomerService for matches and, in its
 * callback, swaps the contents of resultLayout for the grid, an empty view or a failure view.
 * buildItems wraps each CustomerInfo in an AdapterItem that inflates and fills its own row.
 * Tapping a row opens another page through an Action that carries that customer's id.
 */
package com.velrania.gfPay.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.velrania.gfPay.R;
import com.velrania.gfPay.api.CustomerService;
import com.velrania.gfPay.bean.Action;
import com.velrania.gfPay.bean.CustomerInfo;
import com.velrania.gfPay.bean.CustomerList;
import com.velrania.gfPay.common.Callback;
import com.velrania.gfPay.image.ImageLoader;
import com.velrania.gfPay.image.UiUtils;
import com.velrania.gfPay.view.adapter.AdapterItem;
import com.velrania.gfPay.view.adapter.ItemAdapter;
import com.velrania.gfPay.view.adapter.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class CustomerProfileSearchFragment extends BaseFragment {

    private View rootView;
    private EditText keywordEdit;
    private LinearLayout resultLayout;
    private GridView gridView;
    private ItemAdapter adapter;


    /**
     * The adapter and the grid are created once here and reused by every search: each result
     * replaces the children of resultLayout and adds this same gridView instance back.
     */
    private void initGridView() {
        adapter = new ItemAdapter(getContext());
        gridView = (GridView) rootView.findViewById(R.id.gvCustomers);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items that are not AdapterItem instances are ignored. The data can be cast to
                // CustomerInfo because buildItems wraps every CustomerInfo it receives.
                Object itemObj = parent.getAdapter().getItem(position);
                if (itemObj instanceof AdapterItem) {
                    CustomerInfo customerInfo = (CustomerInfo) ((AdapterItem) itemObj).getData();
                    // The page to open is chosen by the Action code, and the selected customer's
                    // id travels in arg3.
                    Action action = new Action(1042);
                    action.arg3 = customerInfo.getCustomer_id();
                    openPage(action);
                }
            }
        });
    }

    private void searchCustomers() {
        String keyword = keywordEdit.getText().toString();
        // A null or empty keyword shows a hint toast and sends no request. A keyword made only of
        // spaces is not empty, so it is sent.
        if (TextUtils.isEmpty(keyword)) {
            UiUtils.showToast(getContext(), R.string.customer_profile_search_keyword);
            return;
        }

        // The loading dialog opens before the request, and both callbacks close it before they
        // change resultLayout.
        showLoading();
        CustomerService.getInstance(getContext()).searchCustomers(keyword, new Callback<CustomerList>() {
            @Override
            public void onSuccess(CustomerList result) {
                dismissDialog();
                // A null data list and an empty one are handled the same way and both show the
                // empty view.
                if (result.getData() != null && !result.getData().isEmpty()) {

                    resultLayout.removeAllViews();
                    resultLayout.addView(gridView);

                    // The adapter is given a fresh empty list before the new items are added, so
                    // each search starts from an empty item list.
                    adapter.setItems(new ArrayList<AdapterItem>());
                    adapter.addItems(buildItems(result.getData()));
                    adapter.notifyDataSetChanged();
                } else {

                    resultLayout.removeAllViews();
                    resultLayout.addView(getEmptyView());
                }
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                dismissDialog();
                // On any error the failure view replaces the previous results. errorCode and
                // errorMsg are not shown to the user.
                resultLayout.removeAllViews();
                resultLayout.addView(createFailureView());
            }
        });
    }

    /**
     * Back finishes the hosting activity and cmd starts a search. Any other view id does nothing.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int vId = v.getId();
            switch (vId) {
                case R.id.back:
                    getActivity().finish();
                    break;
                case R.id.cmd:
                    searchCustomers();
                    break;
            }
        }
    };

    /**
     * Returns one AdapterItem for each customer, in list order. createView and updateView both go
     * through fillView, so newly inflated rows and reused rows are bound the same way.
     */
    public List<AdapterItem> buildItems(final List<CustomerInfo> customers) {
        List<AdapterItem> adapterItemList = new ArrayList<>();
        for (int i = 0; i < customers.size(); i++) {
            final CustomerInfo customer = customers.get(i);
            AdapterItem adapterItem = new AdapterItem(customer) {

                @Override
                public View createView(Context context, int position, Object data) {
                    View view = LayoutInflater.from(context).inflate(R.layout.list_item_customer_profile, null, false);
                    SimpleDraweeView imgProfile = (SimpleDraweeView) view.findViewById(R.id.imgProfile);
                    TextView txtNickName = (TextView) view.findViewById(R.id.txtNickName);
                    // The ViewHolder keeps the image first and the name second, and fillView reads
                    // them back as views[0] and views[1], so the two orders must stay the same.
                    view.setTag(new ViewHolder(imgProfile, txtNickName));
                    fillView(CustomerProfileSearchFragment.this.getContext(), position, view, data);
                    return view;
                }

                @Override
                public void updateView(Context context, int position, View view, Object data) {
                    fillView(CustomerProfileSearchFragment.this.getContext(), position, view, data);
                }

                public void fillView(final Context context, int position, View view, Object data) {
                    CustomerInfo item = (CustomerInfo) data;

                    View[] views = ((ViewHolder) view.getTag()).getViews();
                    SimpleDraweeView imgProfile = (SimpleDraweeView) views[0];
                    TextView nameText = (TextView) views[1];


                    // If the display name is null or empty, the row shows the string resource from
                    // getDefaultNameRes instead.
                    if (!TextUtils.isEmpty(item.getDisplayName())) {
                        nameText.setText(item.getDisplayName());
                    } else {
                        nameText.setText(item.getDefaultNameRes());
                    }


                    // The corner radius is 3 dp converted to pixels for this device. The channel
                    // icon resource is passed along with the head image URL to loadImageFull.
                    int radiusPixels = UiUtils.dpToPx(context, 3);
                    final String url = item.getHeadimg();
                    final int backgroundResId = item.getChannelIconRes();
                    ImageLoader.getInstance(CustomerProfileSearchFragment.this.getContext()).loadImageFull(url, imgProfile, radiusPixels, backgroundResId, false);

                }
            };
            adapterItemList.add(adapterItem);
        }
        return adapterItemList;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The click listeners and field lookups must come before initGridView, because the grid is
        // then found in this rootView.
        rootView = inflater.inflate(R.layout.fragment_customer_profile_search, container, false);
        rootView.findViewById(R.id.back).setOnClickListener(clickListener);
        rootView.findViewById(R.id.cmd).setOnClickListener(clickListener);


        resultLayout = (LinearLayout) rootView.findViewById(R.id.content);
        keywordEdit = (EditText) rootView.findViewById(R.id.edtKeyword);
        // The keyboard is hidden when the screen opens, so it appears only after the user taps the
        // keyword field.
        UiUtils.setKeyboardVisible(getContext(), keywordEdit, false);

        initGridView();

        View topLayout = rootView.findViewById(R.id.layout_top);
        // The top bar is fitted to the status bar only when UiUtils reports immersive mode.
        if (UiUtils.isImmersiveMode()) {
            UiUtils.fitStatusBar(getContext(), topLayout);
        }

        return rootView;
    }
}
