/*
 * Customers are shown in a paged list, filtered by amount and payment-count ranges and sorted by
 * last payment time. The filter lives in the CustomerService singleton, not in this fragment.
 * showFilter copies the stored filter into the input fields, and applyFilter copies the fields
 * back and reloads from page 1. loadCustomers fetches the page held in page and either replaces or
 * extends the adapter's rows. XListView's refresh and load-more callbacks set page, and each reply
 * reads page to decide which indicator to stop and whether to rebuild the list.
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
import android.widget.LinearLayout;
import android.widget.RadioGroup;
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
import com.velrania.gfPay.view.XListView;
import com.velrania.gfPay.view.adapter.AdapterItem;
import com.velrania.gfPay.view.adapter.ItemAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 顾客资料: the paged customer list with the amount and payment-count ranges and the sort order
 * held by CustomerService. A row opens the customer (1042), the search entry opens 1043.
 */
public class CustomerProfileFragment extends BaseFragment implements XListView.ListEventListener {

    private LinearLayout listContainer;
    private XListView listView;
    private ItemAdapter adapter;
    private EditText amountBeginEdit;
    private EditText amountEndEdit;
    private EditText timesBeginEdit;
    private EditText timesEndEdit;
    private RadioGroup sortGroup;
    /**
     * Page of the request in flight or last loaded. A value of 1 means a full reload, and higher
     * values append to the rows already shown.
     */
    private int page = 1;

    private void showFilter() {
        CustomerService service = CustomerService.getInstance(getContext());
        amountBeginEdit.setText(service.getAmountBegin());
        amountEndEdit.setText(service.getAmountEnd());
        timesBeginEdit.setText(service.getPaymentTimesBegin());
        timesEndEdit.setText(service.getPaymentTimesEnd());
        // Only the exact stored order "last_payment_time.asc" checks the ascending button. Any
        // other value, null included, shows descending.
        sortGroup.check("last_payment_time.asc".equals(service.getOrder()) ? R.id.rbAsc : R.id.rbDesc);
    }

    private void applyFilter() {
        CustomerService service = CustomerService.getInstance(getContext());
        // Texts are trimmed before they are stored, so a field holding only spaces is stored as an
        // empty string.
        service.setAmountBegin(amountBeginEdit.getText().toString().trim());
        service.setAmountEnd(amountEndEdit.getText().toString().trim());
        service.setPaymentTimesBegin(timesBeginEdit.getText().toString().trim());
        service.setPaymentTimesEnd(timesEndEdit.getText().toString().trim());
        // Any checked state other than rbAsc, including none, is stored as descending.
        service.setOrderDescending(sortGroup.getCheckedRadioButtonId() != R.id.rbAsc);
        // The loading dialog shown here is closed by finishRefresh in whichever callback the
        // reload ends with.
        showLoading();
        onRefresh();
    }

    private void finishRefresh() {
        // Stops the indicator that matches the request: page 1 came from a refresh, and a higher
        // page came from load-more.
        dismissDialog();
        if (page == 1) {
            listView.stopRefresh();
        } else {
            listView.stopLoadMore();
        }
    }

    private void loadCustomers() {
        CustomerService.getInstance(getContext()).loadCustomers(page, new Callback<CustomerList>() {
            @Override
            public void onSuccess(CustomerList result) {
                finishRefresh();
                // A missing data list is handled as an empty page, so page 1 then shows the empty
                // view and load-more is turned off.
                List<CustomerInfo> data = result.getData() != null ? result.getData() : new ArrayList<CustomerInfo>();
                if (page == 1) {
                    // On page 1 the old rows are dropped and the container swaps between the empty
                    // view and the list, so a filter that matches nothing replaces the list
                    // instead of leaving stale rows.
                    adapter.setItems(new ArrayList<AdapterItem>());
                    listContainer.removeAllViews();
                    listContainer.addView(data.isEmpty() ? getEmptyView() : listView);
                }
                adapter.addItems(buildItems(data));
                adapter.notifyDataSetChanged();
                // A page shorter than the page size of 20 is the last one.
                listView.setPullLoadEnable(data.size() >= 20);
            }

            @Override
            public void onError(String code, String message) {
                finishRefresh();
                // Steps back after a failed load-more so the next pull asks for the same page
                // again. For example, a failed page 3 leaves page at 2, and the next onLoadMore
                // requests 3. finishRefresh runs first so it still sees the failed page and stops
                // load-more rather than refresh.
                if (page > 1) {
                    page--;
                }
                UiUtils.showToast(getContext(), message);
            }
        });
    }

    private List<AdapterItem> buildItems(List<CustomerInfo> customers) {
        List<AdapterItem> items = new ArrayList<>();
        for (CustomerInfo customer : customers) {
            items.add(new AdapterItem(customer) {
                @Override
                public View createView(Context context, int position, Object data) {
                    // The row is inflated without a parent and then filled through updateView, so
                    // new and recycled rows both go through showCustomer.
                    View view = LayoutInflater.from(context).inflate(R.layout.list_item_customer_profile, null, false);
                    updateView(context, position, view, data);
                    return view;
                }

                @Override
                public void updateView(Context context, int position, View view, Object data) {
                    showCustomer(view, (CustomerInfo) data);
                }
            });
        }
        return items;
    }

    /**
     * Fills a view holding imgProfile and txtNickName; the detail page uses it too. The default
     * name shows when the display name is empty.
     */
    static void showCustomer(View view, CustomerInfo customer) {
        TextView nameText = (TextView) view.findViewById(R.id.txtNickName);
        if (!TextUtils.isEmpty(customer.getDisplayName())) {
            nameText.setText(customer.getDisplayName());
        } else {
            nameText.setText(customer.getDefaultNameRes());
        }
        Context context = view.getContext();
        ImageLoader.getInstance(context).loadImageFull(customer.getHeadimg(), (SimpleDraweeView) view.findViewById(R.id.imgProfile),
                UiUtils.dpToPx(context, 3), customer.getChannelIconRes(), false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_customer_profile, container, false);
        setupToolbar(rootView);

        listContainer = (LinearLayout) rootView.findViewById(R.id.llList);
        listView = (XListView) rootView.findViewById(R.id.lvCustomers);
        amountBeginEdit = (EditText) rootView.findViewById(R.id.edtAmountBegin);
        amountEndEdit = (EditText) rootView.findViewById(R.id.edtAmountEnd);
        timesBeginEdit = (EditText) rootView.findViewById(R.id.edtTimesBegin);
        timesEndEdit = (EditText) rootView.findViewById(R.id.edtTimesEnd);
        sortGroup = (RadioGroup) rootView.findViewById(R.id.rgSort);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.txtSearch:
                        openPage(new Action(1043));
                        break;
                    case R.id.btnOK:
                        applyFilter();
                        break;
                    case R.id.btnReset:
                        // Reset clears the stored filter, then showFilter writes the cleared
                        // values into the fields before applyFilter reads them back. Without
                        // showFilter, the old field texts would be stored again and undo the
                        // reset.
                        CustomerService.getInstance(getContext()).reset();
                        showFilter();
                        applyFilter();
                        break;
                }
            }
        };
        rootView.findViewById(R.id.txtSearch).setOnClickListener(clickListener);
        rootView.findViewById(R.id.btnOK).setOnClickListener(clickListener);
        rootView.findViewById(R.id.btnReset).setOnClickListener(clickListener);

        adapter = new ItemAdapter(getContext());
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from the adapter the list view reports, so position is read in
                // that adapter's numbering, and rows that are not AdapterItems do nothing. The
                // customer id goes in arg3 for the detail page.
                Object itemObj = parent.getAdapter().getItem(position);
                if (itemObj instanceof AdapterItem) {
                    Action action = new Action(1042);
                    action.arg3 = ((CustomerInfo) ((AdapterItem) itemObj).getData()).getCustomer_id();
                    openPageWithTitle(action, R.string.pg2_customer_detail);
                }
            }
        });

        // The fields are filled from the stored filter before the first load, which asks for page
        // 1 with the filter already held in CustomerService.
        showFilter();
        showLoading();
        loadCustomers();
        return rootView;
    }

    @Override
    public void onRefresh() {
        // A refresh always restarts from page 1, so the success path clears the rows first.
        page = 1;
        loadCustomers();
    }

    @Override
    public void onLoadMore() {
        // Advanced before the request; onError undoes it if the page fails.
        page++;
        loadCustomers();
    }
}
