/*
 * Shows account totals (balance, accumulated income, amount withdrawn) for a chosen sub-partner,
 * with two tabbed child pages for cashback records and withdrawal records. onCreateView registers
 * with EventBus, builds both child fragments, wires the pager and tabs, then starts
 * loadAccountInfo and loadPartners. partnerClientId is the shared filter: it starts empty, changes
 * when a partner is picked in the popup list, and refreshData pushes it to the totals request and
 * to both child pages. A MessageEvent with code 1005 also triggers refreshData. Withdrawal opens
 * action 1016, passing the selected partner, the user's own client id, or a partner list.
 */
package com.velrania.gfPay.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velrania.gfPay.R;
import com.velrania.gfPay.api.AccountApi;
import com.velrania.gfPay.api.ApiManager;
import com.velrania.gfPay.bean.AccountInfo;
import com.velrania.gfPay.bean.Action;
import com.velrania.gfPay.bean.SubPartner;
import com.velrania.gfPay.bean.UserInfo;
import com.velrania.gfPay.common.AppConfig;
import com.velrania.gfPay.common.Callback;
import com.velrania.gfPay.event.MessageEvent;
import com.velrania.gfPay.image.StringUtils2;
import com.velrania.gfPay.image.UiUtils;
import com.velrania.gfPay.view.PartnerPopupWindow;
import com.velrania.gfPay.view.adapter.AdapterItem;
import com.velrania.gfPay.view.adapter.ItemAdapter;
import com.velrania.gfPay.view.adapter.ViewHolder;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class AccountRecordFragment extends BaseFragment {

    private TextView balanceView;
    private TextView incomeView;
    private TextView extractedView;
    private ViewPager viewPager;
    private List<BaseFragment> fragments;
    /**
     * Empty means no partner filter; it is sent with every totals request and handed to both child
     * pages.
     */
    private String partnerClientId = "";
    /**
     * Null until the partner request succeeds with a non-empty result; the first entry is marked
     * selected on load.
     */
    private List<SubPartner> partners;
    private ImageView cmdView;
    /**
     * Created on the first open and reused for every later open.
     */
    private PartnerPopupWindow partnerPopup;

    /**
     * Shows a loading dialog and requests totals for the current partnerClientId, dismissing the
     * dialog on either outcome. On error all three totals read 0.00, so stale figures from an
     * earlier partner are not left on screen.
     */
    private void loadAccountInfo() {
        final Dialog dialog = UiUtils.showLoadingDialog(getContext());
        AccountApi.getInstance(getContext()).fetchAccountInfo(partnerClientId, new Callback<AccountInfo>() {
            @Override
            public void onError(String errorCode, String message) {
                dialog.dismiss();
                balanceView.setText("0.00");
                incomeView.setText("0.00");
                extractedView.setText("0.00");
            }

            @Override
            public void onSuccess(AccountInfo result) {
                dialog.dismiss();
                // Each amount is formatted with the currency looked up from the context.
                balanceView.setText(StringUtils2.formatAmount(StringUtils2.getCurrency(getContext()), result.getBalanceAmount()));
                incomeView.setText(StringUtils2.formatAmount(StringUtils2.getCurrency(getContext()), result.getTotalAmount()));
                extractedView.setText(StringUtils2.formatAmount(StringUtils2.getCurrency(getContext()), result.getDrawAmount()));
            }
        });
    }

    /**
     * On error any earlier list is emptied and the partner selector hidden; a null or empty result
     * also hides it. On success the result is copied into a new list and its first partner marked
     * selected, while partnerClientId stays empty until a row is tapped.
     */
    private void loadPartners() {
        ApiManager.getInstance(getContext()).fetchSubPartners(new Callback<List<SubPartner>>() {
            @Override
            public void onError(String errorCode, String message) {
                if (partners != null) {
                    partners.clear();
                }
                cmdView.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(List<SubPartner> result) {
                if (result == null || result.isEmpty()) {
                    cmdView.setVisibility(View.GONE);
                } else {
                    partners = new ArrayList<>();
                    partners.addAll(result);
                    SubPartner partner = partners.get(0);
                    partner.setSelected(true);
                }
            }
        });
    }


    /**
     * Gives both tabs a custom view whose TextView tag holds the pager index as a string, "0" for
     * cashback and "1" for withdrawal; selectTab reads that tag back to move the pager.
     */
    private void setupTabs(TabLayout tabLayout) {
        View tabCashback = LayoutInflater.from(getContext()).inflate(R.layout.tab_item, null);
        View tabWithdrawal = LayoutInflater.from(getContext()).inflate(R.layout.tab_item, null);
        TextView cashback = tabCashback.findViewById(R.id.tab);
        TextView withdrawal = tabWithdrawal.findViewById(R.id.tab);
        cashback.setText(getResources().getString(R.string.account_tab_cashback));
        withdrawal.setText(getResources().getString(R.string.account_tab_withdrawal));
        cashback.setTag("0");
        withdrawal.setTag("1");

        tabLayout.getTabAt(0).setCustomView(tabCashback);
        tabLayout.getTabAt(1).setCustomView(tabWithdrawal);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                selectTab(tab, false);
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectTab(tab, true);
            }
        });
        // Colors the first tab as selected right away, since the listener only reacts to later
        // changes.
        selectTab(tabLayout.getTabAt(0), true);
    }

    /**
     * Reloads the totals and passes the current filter to both child pages; onCreateView must
     * already have filled fragments with exactly these two entries.
     */
    private void refreshData() {
        loadAccountInfo();
        fragments.get(0).onFilterChanged(this.partnerClientId);
        fragments.get(1).onFilterChanged(this.partnerClientId);
    }

    /**
     * Expects the custom view to be a LinearLayout whose first child is the tab's TextView. It is
     * called for both the unselected and the selected tab, each time setting the pager to that
     * tab's tag index (tag "1" moves to page 1). The text takes the theme color only when
     * selected.
     */
    private void selectTab(TabLayout.Tab tab, boolean selected) {
        LinearLayout parent = (LinearLayout) tab.getCustomView();
        TextView textView = (TextView) parent.getChildAt(0);
        String tag = textView.getTag().toString();
        viewPager.setCurrentItem(Integer.valueOf(tag));
        textView.setTextColor(selected ? getResources().getColor(R.color.theme_color) : getResources().getColor(R.color.generic_name_color));
    }


    /**
     * One listener shared by the back button, balance text, withdraw icon and partner selector;
     * the balance text and the withdraw icon both start a withdrawal.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    getActivity().finish();
                    break;
                case R.id.ivWithdraw:
                case R.id.txtBalance:
                    startWithdraw();
                    break;
                case R.id.cmd:
                    showPartnerPopup(v);
                    break;
            }
        }
    };

    /**
     * With no partners loaded it shows a toast instead of the popup.
     */
    private void showPartnerPopup(View v) {
        if (partners == null || partners.isEmpty()) {
            UiUtils.showToast(getContext(), R.string.account_parter_need);
            return;
        }
        if (partnerPopup == null) {
            View content = getLayoutInflater().inflate(R.layout.popup_partenr, null);
            ListView list = content.findViewById(R.id.lvPartner);
            setupPartnerList(list);
            // The popup is full width, and its height is 90% of the screen, e.g. a 1920 px screen
            // gives (int)(0.9 × 1920) = 1728.
            partnerPopup = UiUtils.createPopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, (int) (0.9F * UiUtils.getScreenHeight(getContext())));
            partnerPopup.initWindow();
            // Any touch that reaches the content view dismisses the popup; returning false leaves
            // the event unconsumed.
            content.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    partnerPopup.dismiss();
                    return false;
                }
            });
        }
        partnerPopup.showAsDropDown(v);
    }


    /**
     * Builds one adapter item per partner, in list order, so a row's position is also its index in
     * partners.
     */
    private void setupPartnerList(ListView lvPartner) {
        final ItemAdapter adapter = new ItemAdapter(getContext());
        lvPartner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clearing every flag before setting the tapped one keeps exactly one partner
                // marked selected.
                SubPartner sp = partners.get(position);
                for (SubPartner partner : partners) {
                    partner.setSelected(false);
                }
                sp.setSelected(true);
                adapter.notifyDataSetChanged();
                // The tapped partner's client id becomes the filter, then refreshData reloads the
                // totals and both pages before the popup closes.
                partnerClientId = sp.getClientId();
                refreshData();
                if (partnerPopup != null && partnerPopup.isShowing()) {
                    partnerPopup.dismiss();
                }
            }
        });
        List<AdapterItem> items = new ArrayList<>();
        for (SubPartner partner : partners) {
            AdapterItem item = new AdapterItem(partner) {
                @Override
                public View createView(Context context, int position, Object item) {
                    View view = LayoutInflater.from(context).inflate(R.layout.list_item_partner_simple, null, false);
                    TextView txtName = view.findViewById(R.id.txtName);
                    view.setTag(new ViewHolder(txtName));
                    bindView(context, position, view, item);
                    return view;
                }

                @Override
                public void updateView(Context context, int position, View view, Object item) {
                    bindView(context, position, view, item);
                }

                // Both createView and updateView use this method, so reused rows also get their
                // name and selection color refreshed; the holder's first view is the name text.
                public void bindView(Context context, int position, View view, Object item) {
                    ViewHolder holder = (ViewHolder) view.getTag();
                    View[] views = holder.getViews();
                    TextView txtName = (TextView) views[0];
                    SubPartner partner = (SubPartner) item;
                    txtName.setText(partner.getShort_name());
                    txtName.setTextColor(partner.isSelected() ? getResources().getColor(R.color.theme_color) : getResources().getColor(R.color.generic_name_color));

                }
            };
            items.add(item);
        }
        adapter.setItems(items);
        lvPartner.setAdapter(adapter);
    }

    /**
     * Outside debugMode it shows only a no-permission toast. With no partners, arg3 is the user's
     * own client id, or a toast appears if there is no user or client. Otherwise arg3 is
     * partnerClientId.
     */
    private void startWithdraw() {
        if(!AppConfig.debugMode){
            UiUtils.showToast(getContext(),R.string.view_without_permission);
            return;
        }
        if (partners == null || partners.isEmpty()) {
            UserInfo user = ApiManager.getInstance(getContext()).getUserInfo();
            if (user == null || user.getClient() == null) {
                UiUtils.showToast(getContext(),R.string.account_parter_need);
            } else {
                Action action = new Action(1016);
                action.what = 1;
                action.arg3 = String.valueOf(user.getClient().getClient_id());
                openPageWithTitle(action, R.string.account_title_withdraw);
            }

        } else {
            Action action = new Action(1016);
            action.what = 1;
            action.arg3 = partnerClientId;
            // Without a selected partner, pass every partner except the first
            if (TextUtils.isEmpty(partnerClientId)) {
                // The copy keeps partners itself intact; for example, [A, B, C] gives [B, C].
                List<SubPartner> sublist = new ArrayList<>();
                sublist.addAll(partners);
                sublist.remove(0);
                action.obj = sublist;
            }
            openPageWithTitle(action, R.string.account_title_withdraw);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_account_money, container, false);
        View layout_top = layout.findViewById(R.id.layout_top);
        UiUtils.fitStatusBar(getContext(), layout_top);
        // Paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);
        balanceView = layout.findViewById(R.id.txtBalance);
        incomeView = layout.findViewById(R.id.txtAccumulatedIncome);
        extractedView = layout.findViewById(R.id.txtAlreadyExtracted);
        fragments = new ArrayList<>();
        // Both children are created with partnerClientId, which is still empty at this point.
        fragments.add(CashbackRecordFragment.newInstance(partnerClientId));
        fragments.add(CashListFragment.newInstance(partnerClientId));
        viewPager = (ViewPager) layout.findViewById(R.id.viewpager);
        // A limit of 3 exceeds the two pages, so neither page is dropped when it is off screen.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(new SampleFragmentPagerAdapter(getChildFragmentManager(), getContext()));
        TabLayout tabLayout = (TabLayout) layout.findViewById(R.id.sliding_tabs);
        tabLayout.setupWithViewPager(viewPager);
        // Must follow setupWithViewPager, which creates the two tabs that setupTabs customizes.
        setupTabs(tabLayout);
        cmdView = layout.findViewById(R.id.cmd);

        layout.findViewById(R.id.back).setOnClickListener(clickListener);
        layout.findViewById(R.id.txtBalance).setOnClickListener(clickListener);
        layout.findViewById(R.id.ivWithdraw).setOnClickListener(clickListener);
        cmdView.setOnClickListener(clickListener);
        // Totals load with no partner filter; the partner request starts right after.
        loadAccountInfo();
        loadPartners();
        return layout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this method by name on the main thread; only a MessageEvent with code 1005
     * refreshes anything.
     */
    public void onEventMainThread(Object event) {
        if (event instanceof MessageEvent) {
            int code = ((MessageEvent) event).code;
            if (code == 1005) {
                refreshData();
            }
        }
    }

    /**
     * Pages come from the fragments list in order and the count is fixed at 2, so index 0 is
     * cashback and 1 is withdrawal, matching the tab tags.
     */
    public class SampleFragmentPagerAdapter extends FragmentPagerAdapter {

        public SampleFragmentPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public BaseFragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0 ? getResources().getString(R.string.account_tab_cashback) : getResources().getString(R.string.account_tab_withdrawal);
        }
    }

}
