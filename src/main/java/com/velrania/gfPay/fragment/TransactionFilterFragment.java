/*
 * Edits the filters of the transaction list. onCreateView builds radio buttons for channel, status
 * and gateway, plus partner when the account has sub-partners. It then reads the current filter
 * from TransactionManager to pre-check buttons and show dates. The date pickers change only the
 * local begin and end times; nothing reaches TransactionManager until OK writes every value at
 * once, while Reset clears it there. Both then post the reload event and close the activity, so
 * leaving any other way discards the edits.
 */
package com.velrania.gfPay.fragment;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.velrania.gfPay.R;
import com.velrania.gfPay.api.ApiManager;
import com.velrania.gfPay.api.TransactionManager;
import com.velrania.gfPay.bean.SubPartner;
import com.velrania.gfPay.event.MessageEvent;
import com.velrania.gfPay.image.StringUtils2;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.List;

/**
 * Edits the transaction filters (dates, channel, status, gateway, partner) held by
 * TransactionManager. Confirm and reset both end with event 1006, which reloads the list.
 */
public class TransactionFilterFragment extends BaseFragment {
    /**
     * Each values array is matched by index to its labels array, and the two must stay the same
     * length. The value goes into the button's tag and is what the filter stores.
     */
    private static final String[] CHANNELS = {"ALL", "Alipay", "Wechat"};
    private static final int[] CHANNEL_LABELS = {R.string.pg2_all, R.string.pg2_channel_alipay, R.string.pg2_channel_wechat};
    private static final String[] STATUSES = {"ALL", "PAID", "REFUNDED"};
    private static final int[] STATUS_LABELS = {R.string.pg2_all, R.string.pg2_status_paid, R.string.pg2_status_refunded};
    private static final String[] GATEWAYS = {"ALL", "QRCODE", "MICROPAY", "BILL"};
    private static final int[] GATEWAY_LABELS = {R.string.pg2_all, R.string.pg2_gateway_qrcode, R.string.pg2_gateway_micropay, R.string.pg2_gateway_bill};

    private Button beginButton;
    private Button endButton;
    private RadioGroup channelGroup;
    private RadioGroup statusGroup;
    private RadioGroup gatewayGroup;
    private RadioGroup partnerGroup;

    private Calendar beginCalendar = Calendar.getInstance();
    private Calendar endCalendar = Calendar.getInstance();
    /**
     * Local copies of the chosen dates; zero or less means no date was chosen.
     */
    private long beginMillis;
    private long endMillis;

    /**
     * RadioGroup gives each added button a generated id, which check and checkedValue rely on to
     * find it.
     */
    private void addOption(RadioGroup group, String value, String label) {
        RadioButton button = new RadioButton(getContext());
        button.setText(label);
        button.setTag(value);
        group.addView(button);
    }

    private void addOptions(RadioGroup group, String[] values, int[] labels) {
        for (int i = 0; i < values.length; i++) {
            addOption(group, values[i], getString(labels[i]));
        }
    }

    /**
     * Checks the button whose tag equals value; if none matches, nothing in the group is checked.
     * value must not be null, because equals is called on it.
     */
    private void check(RadioGroup group, String value) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (value.equals(group.getChildAt(i).getTag())) {
                group.check(group.getChildAt(i).getId());
            }
        }
    }

    /**
     * With nothing checked the id is -1, findViewById finds no view, and the fallback is returned.
     * For example, the hidden partner group yields "".
     */
    private String checkedValue(RadioGroup group, String fallback) {
        View checked = group.findViewById(group.getCheckedRadioButtonId());
        return checked == null ? fallback : (String) checked.getTag();
    }

    /**
     * A time of zero or less means no date was chosen; the query then uses today.
     */
    private void updateDateButtons() {
        if (beginMillis > 0) {
            beginButton.setText(StringUtils2.formatDate(beginMillis, "yyyy-MM-dd"));
        } else {
            beginButton.setText(R.string.start_date);
        }
        if (endMillis > 0) {
            endButton.setText(StringUtils2.formatDate(endMillis, "yyyy-MM-dd"));
        } else {
            endButton.setText(R.string.end_date);
        }
    }

    private void showDatePicker(final boolean isBegin) {
        // The picker opens on the calendar's date, which stays today until a date is picked on
        // this page, even when a saved time was loaded into beginMillis or endMillis.
        final Calendar calendar = isBegin ? beginCalendar : endCalendar;
        new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                calendar.set(year, month, dayOfMonth);
                if (isBegin) {
                    // Only the local time changes here; TransactionManager is updated when OK is
                    // pressed.
                    beginMillis = calendar.getTimeInMillis();
                } else {
                    endMillis = calendar.getTimeInMillis();
                }
                updateDateButtons();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE)).show();
    }

    private void finishWithReload() {
        // The event is posted before the activity closes, so the page that shows the list can
        // reload with the new filter.
        EventBus.getDefault().post(new MessageEvent(1006));
        getActivity().finish();
    }

    private void submitFilter() {
        TransactionManager manager = TransactionManager.getInstance(getContext());
        // Times are copied as they are, so a date that was never chosen stays zero or less,
        // meaning no date.
        manager.setBeginTime(beginMillis);
        manager.setEndTime(endMillis);
        manager.setChannel(checkedValue(channelGroup, "ALL"));
        manager.setStatus(checkedValue(statusGroup, "ALL"));
        manager.setGateway(checkedValue(gatewayGroup, "ALL"));
        // The partner fallback is empty, the same value as the "all" partner button and as the
        // hidden partner row.
        manager.setAppClientIds(checkedValue(partnerGroup, ""));
        finishWithReload();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_transaction_filter, container, false);
        setupToolbar(view);

        beginButton = (Button) view.findViewById(R.id.btnBegin);
        endButton = (Button) view.findViewById(R.id.btnEnd);
        channelGroup = (RadioGroup) view.findViewById(R.id.rgChannel);
        statusGroup = (RadioGroup) view.findViewById(R.id.rgStatus);
        gatewayGroup = (RadioGroup) view.findViewById(R.id.rgGateway);
        partnerGroup = (RadioGroup) view.findViewById(R.id.rgPartner);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btnBegin:
                        showDatePicker(true);
                        break;
                    case R.id.btnEnd:
                        showDatePicker(false);
                        break;
                    case R.id.btnOK:
                        submitFilter();
                        break;
                    case R.id.btnReset:
                        // Reset leaves the local fields alone; it clears the manager's filter,
                        // then reloads and closes the same way OK does.
                        TransactionManager.getInstance(getContext()).reset();
                        finishWithReload();
                        break;
                }
            }
        };
        beginButton.setOnClickListener(clickListener);
        endButton.setOnClickListener(clickListener);
        view.findViewById(R.id.btnOK).setOnClickListener(clickListener);
        view.findViewById(R.id.btnReset).setOnClickListener(clickListener);

        addOptions(channelGroup, CHANNELS, CHANNEL_LABELS);
        addOptions(statusGroup, STATUSES, STATUS_LABELS);
        addOptions(gatewayGroup, GATEWAYS, GATEWAY_LABELS);
        // Without sub-partners the partner row is hidden and its group stays empty.
        List<SubPartner> partners = ApiManager.getInstance(getContext()).getSubPartners();
        if (partners == null || partners.isEmpty()) {
            view.findViewById(R.id.llPartner).setVisibility(View.GONE);
        } else {
            // The "all" option uses the empty value, so submitFilter stores "" when it is chosen.
            addOption(partnerGroup, "", getString(R.string.pg2_all));
            for (SubPartner partner : partners) {
                addOption(partnerGroup, partner.getClientId(), partner.getShort_name());
            }
        }

        // Must come after the options are added, because check searches the group's existing
        // children.
        TransactionManager manager = TransactionManager.getInstance(getContext());
        beginMillis = manager.getBeginTime();
        endMillis = manager.getEndTime();
        check(channelGroup, manager.getChannel());
        check(statusGroup, manager.getStatus());
        check(gatewayGroup, manager.getGateway());
        check(partnerGroup, manager.getAppClientIds());
        // Writes the loaded times onto the buttons; until this runs the buttons show the layout's
        // text.
        updateDateButtons();
        return view;
    }
}
