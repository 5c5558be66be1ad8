/*
 * Lets the user pick a settlement date range and one sub-partner, then saves the choice and closes
 * the screen. onCreateView finds the views, loads the saved begin date, end date and client ids
 * from SettlementManager, builds the partner grid and labels the date buttons. Date pickers update
 * beginMillis and endMillis, and grid clicks update selectedPartner. The OK button writes all
 * three back to SettlementManager, posts a MessageEvent with code 1020 on EventBus and finishes
 * the activity. SettlementListAlphaFragment reacts to that code by reloading its first page.
 */
package com.velrania.gfPay.fragment;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrania.gfPay.R;
import com.velrania.gfPay.api.ApiManager;
import com.velrania.gfPay.api.SettlementManager;
import com.velrania.gfPay.bean.ListItem;
import com.velrania.gfPay.bean.SubPartner;
import com.velrania.gfPay.event.MessageEvent;
import com.velrania.gfPay.image.StringUtils2;
import com.velrania.gfPay.view.adapter.AdapterItem;
import com.velrania.gfPay.view.adapter.ItemAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class SettlementFilterFragment extends BaseFragment {
    Button beginButton;
    Button endButton;
    Button okButton;

    /**
     * Both calendars start at the current time when the fragment is created and change only when a
     * date is picked. They set the date that each picker opens on.
     */
    Calendar beginCalendar = Calendar.getInstance();
    Calendar endCalendar = Calendar.getInstance();

    private GridView partnerGrid;
    private LinearLayout partnerContainer;

    /**
     * Selected range in epoch milliseconds. A value of zero or less counts as unset and shows the
     * placeholder label.
     */
    private long beginMillis;
    private long endMillis;
    /**
     * Name of the selected partner, compared with ListItem.name. It holds a single value, so only
     * one partner can be selected.
     */
    private String selectedPartner = "";

    /**
     * Shared by the three buttons. The switch on view id picks the action, and any other id is
     * ignored.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            switch (viewId) {
                case R.id.btnBegin:
                    showDatePicker(true);
                    break;
                case R.id.btnEnd:
                    showDatePicker(false);
                    break;
                case R.id.btnOK:
                    submitFilter();
                    break;
            }
        }
    };

    private void updateDateButtons() {
        // Only the unset branches set a text colour. The set branches leave the button's current
        // colour as it is.
        if (beginMillis > 0) {
            beginButton.setText(StringUtils2.formatDate(beginMillis, "yyyy-MM-dd"));
        } else {
            beginButton.setText(R.string.start_date);
            beginButton.setTextColor(getResources().getColor(R.color.generic_summary_color));
        }

        if (endMillis > 0) {
            endButton.setText(StringUtils2.formatDate(endMillis, "yyyy-MM-dd"));
        } else {
            endButton.setText(R.string.end_date);
            endButton.setTextColor(getResources().getColor(R.color.generic_summary_color));
        }
    }

    private void loadFilterSettings() {
        // Must run before setupPartnerGrid and updateDateButtons, which read these fields.
        beginMillis = SettlementManager.getInstance(getContext()).getBeginDate();
        endMillis = SettlementManager.getInstance(getContext()).getEndDate();
        selectedPartner = SettlementManager.getInstance(getContext()).getClientIds();
    }

    private void setupPartnerGrid() {
        List<SubPartner> partners = ApiManager.getInstance(getContext()).getSubPartners();
        // With no sub-partners the whole partner section is hidden, and selectedPartner keeps the
        // saved value.
        if (partners == null || partners.isEmpty()) {
            partnerContainer.setVisibility(View.GONE);
            partnerGrid.setVisibility(View.GONE);
            return;
        }

        final List<ListItem> listItems = new ArrayList<>();

        for (SubPartner partner : partners) {
            // Each ListItem is built from the partner's client id and short name. The grid cell
            // shows ListItem.value, while selection compares ListItem.name.
            ListItem item = new ListItem(partner.getClientId(), partner.getShort_name());
            listItems.add(item);
        }

        final ItemAdapter adapter = new ItemAdapter(getContext());
        List<AdapterItem> aListItems = new ArrayList<>();
        for (ListItem item : listItems) {
            // The item whose name equals the saved selection is marked before the grid is first
            // drawn.
            if (item.name.equals(selectedPartner)) {
                item.selected = true;
            }
            // Each PartnerFilterItem is built around the same ListItem object that the click
            // handler changes, so notifyDataSetChanged repaints the new selection.
            aListItems.add(new PartnerFilterItem(item));
        }
        adapter.setItems(aListItems);
        partnerGrid.setAdapter(adapter);

        partnerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Single choice: every flag is cleared, then only the clicked one is set. position
                // indexes listItems directly because aListItems was built in the same order, one
                // wrapper per item.
                for (ListItem listItem : listItems) {
                    listItem.selected = false;
                }
                listItems.get(position).selected = true;
                selectedPartner = listItems.get(position).name;
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void submitFilter() {
        // Values are saved before the event is posted, so they are already stored when subscribers
        // handle code 1020.
        SettlementManager.getInstance(getContext()).setBeginDate(beginMillis);
        SettlementManager.getInstance(getContext()).setEndDate(endMillis);
        SettlementManager.getInstance(getContext()).setClientIds(selectedPartner);

        MessageEvent event = new MessageEvent(1020);
        EventBus.getDefault().post(event);
        // finish closes the hosting activity, not just this fragment.
        getActivity().finish();
    }

    private void showDatePicker(final boolean isBegin) {
        final Calendar displayCalendar = isBegin ? beginCalendar : endCalendar;
        DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                if (isBegin) {
                    // Calendar.set(year, month, day) keeps the calendar's time of day, so the
                    // stored millis carry that time rather than midnight. DatePicker months are
                    // zero-based like Calendar's, so month passes through unchanged.
                    beginCalendar.set(year, month, dayOfMonth);
                    beginButton.setText(StringUtils2.formatDate(beginCalendar.getTimeInMillis(), "yyyy-MM-dd"));
                    beginMillis = beginCalendar.getTimeInMillis();
                } else {
                    endCalendar.set(year, month, dayOfMonth);
                    endButton.setText(StringUtils2.formatDate(endCalendar.getTimeInMillis(), "yyyy-MM-dd"));
                    endMillis = endCalendar.getTimeInMillis();
                }
            }
        };
        // Changes the process-wide default Locale to the resources' locale before the dialog is
        // built.
        Locale.setDefault(getResources().getConfiguration().locale);
        // The initial year, month and day come from the chosen calendar, not from beginMillis or
        // endMillis.
        DatePickerDialog dialog = new DatePickerDialog(getContext(),
                DatePickerDialog.THEME_HOLO_LIGHT, onDateSetListener,
                displayCalendar.get(Calendar.YEAR),
                displayCalendar.get(Calendar.MONTH),
                displayCalendar.get(Calendar.DATE));
        dialog.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settlement_filter, container, false);
        setupToolbar(view);

        partnerGrid = (GridView) view.findViewById(R.id.gvPartners);
        partnerContainer = (LinearLayout) view.findViewById(R.id.llPartner);

        beginButton = (Button) view.findViewById(R.id.btnBegin);
        beginButton.setOnClickListener(clickListener);
        endButton = (Button) view.findViewById(R.id.btnEnd);
        endButton.setOnClickListener(clickListener);
        okButton = (Button) view.findViewById(R.id.btnOK);
        okButton.setOnClickListener(clickListener);

        // Saved values are loaded first because setupPartnerGrid and updateDateButtons both read
        // them. Every view must already be found before these three calls.
        loadFilterSettings();
        setupPartnerGrid();
        updateDateButtons();

        return view;
    }

    /**
     * Grid cell for one partner, drawn from a ListItem. Selected cells get the red background and
     * white text, the others the grey background and name colour.
     */
    public class PartnerFilterItem extends AdapterItem {
        public PartnerFilterItem(Object body) {
            super(body);
        }

        @Override
        public View createView(Context context, int position, Object item) {
            // Inflated without a parent, using the fragment's context rather than the context
            // argument.
            View view = LayoutInflater.from(SettlementFilterFragment.this.getContext()).inflate(R.layout.list_item_transaction_filter, null, false);
            TextView text = (TextView) view.findViewById(R.id.txtName);
            ListItem listItem = (ListItem) item;
            text.setText(listItem.value);
            view.setBackgroundResource(listItem.selected ? R.drawable.btn_red_radius_selected : R.drawable.btn_gray_radius_nm);
            text.setTextColor(listItem.selected ? SettlementFilterFragment.this.getResources().getColor(R.color.white) : SettlementFilterFragment.this.getResources().getColor(R.color.generic_name_color));
            return view;
        }

        @Override
        public void updateView(Context context, int position, View view, Object item) {
            // A reused view only has its background and text colour refreshed. The label text
            // stays as createView set it.
            ListItem listItem = (ListItem) item;
            view.setBackgroundResource(listItem.selected ? R.drawable.btn_red_radius_selected : R.drawable.btn_gray_radius_nm);
            TextView text = (TextView) view.findViewById(R.id.txtName);
            text.setTextColor(listItem.selected ? SettlementFilterFragment.this.getResources().getColor(R.color.white) : SettlementFilterFragment.this.getResources().getColor(R.color.generic_name_color));
        }
    }
}
