/*
 * Shows one customer and lets the merchant save a remark name for them. onCreateView inflates the
 * layout, reads the customer id from the Action argument, shows the loading dialog and calls
 * loadCustomer. The save button calls saveRemark, which sends the trimmed remark and, on success,
 * reloads the customer so the displayed name comes from the server. Both paths share customerId
 * and a single loading dialog that each reply dismisses.
 */
package com.velrania.gfPay.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.velrania.gfPay.R;
import com.velrania.gfPay.api.CustomerService;
import com.velrania.gfPay.bean.Action;
import com.velrania.gfPay.bean.CustomerInfo;
import com.velrania.gfPay.common.Callback;
import com.velrania.gfPay.image.UiUtils;

/**
 * 顾客详情: one customer (id in arg3) and its remark name. A saved remark is shown by loading the
 * customer again.
 */
public class CustomerProfileDetailFragment extends BaseFragment {

    private View rootView;
    private EditText remarkEdit;
    /**
     * Stays empty when the argument has no arg3, in which case the fetch is made with an empty id.
     */
    private String customerId = "";

    /**
     * Does not show the loading dialog itself; callers do, and both reply branches dismiss it.
     */
    private void loadCustomer() {
        CustomerService.getInstance(getContext()).fetchCustomer(customerId, new Callback<CustomerInfo>() {
            @Override
            public void onSuccess(CustomerInfo result) {
                dismissDialog();
                // Rendering is delegated to CustomerProfileFragment.showCustomer with this page's
                // root view.
                CustomerProfileFragment.showCustomer(rootView, result);
            }

            @Override
            public void onError(String code, String message) {
                dismissDialog();
                UiUtils.showToast(getContext(), message);
            }
        });
    }

    private void saveRemark() {
        showLoading();
        CustomerService.getInstance(getContext()).updateRemark(customerId, remarkEdit.getText().toString().trim(), new Callback<String>() {
            @Override
            public void onSuccess(String result) {
                // The dialog stays open here, and loadCustomer's reply dismisses it once the
                // refresh returns.
                UiUtils.showToast(getContext(), R.string.my_partner_contact_modify_success);
                loadCustomer();
            }

            @Override
            public void onError(String code, String message) {
                dismissDialog();
                UiUtils.showToast(getContext(), message);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_customer_profile_detail, container, false);
        setupToolbar(rootView);
        remarkEdit = (EditText) rootView.findViewById(R.id.edtRemark);
        rootView.findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveRemark();
            }
        });

        Action action = (Action) getSerializableArgument();
        if (action != null && action.arg3 != null) {
            customerId = action.arg3;
        }

        showLoading();
        loadCustomer();
        return rootView;
    }
}
