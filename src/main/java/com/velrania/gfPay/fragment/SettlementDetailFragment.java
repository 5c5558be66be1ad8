/*
 * Shows one settlement's breakdown as a tab per payment channel, with an ALL tab first.
 * onCreateView reads the order number, gross amount and total charge from the Action argument,
 * shows a loading view and calls loadDetail. loadDetail fetches the detail as JSON; on success it
 * swaps rootView into the content layout and hands the parsed SettlementDetail to populateTabs.
 * populateTabs builds the channel list, one shared list of credit and debit rows, and one
 * SettlementDetailItemFragment per channel. It then sizes the tab strip to the screen width.
 */
package com.velrania.gfPay.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velrania.gfPay.R;
import com.velrania.gfPay.api.SettlementManager;
import com.velrania.gfPay.bean.Action;
import com.velrania.gfPay.bean.SettlementDetail;
import com.velrania.gfPay.bean.SettlementDetailWarp;
import com.velrania.gfPay.common.Callback;
import com.velrania.gfPay.view.bar.NavitationFollowScrollLayout;
import com.velrania.gfPay.view.bar.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SettlementDetailFragment extends BaseFragment {
    private View rootView;
    private String[] tabTitles = new String[0];
    private ViewPagerAdapter pagerAdapter;
    private List<BaseFragment> pageFragments;
    private ViewPager viewPager;
    private NavitationFollowScrollLayout tabLayout;
    private String orderNo;
    private String grossAmount;
    private String totalCharge;
    /**
     * Index 0 is always the ALL entry built from the arguments, and the server's channels follow
     * in their returned order.
     */
    private List<SettlementDetail.ChannelsBean.Channel> channels;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_settlementdetail_new, container, false);
        setupToolbar(rootView);
        getContentLayout().addView(createLoadingView());

        // The Action argument must be present. Its obj must be non-null because toString is called
        // on it.
        Action action = (Action) getSerializableArgument();
        orderNo = action.arg3;
        grossAmount = action.arg4;
        totalCharge = action.arg5;
        String batchId = action.obj.toString();
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        tabLayout = (NavitationFollowScrollLayout) rootView.findViewById(R.id.bar);
        loadDetail();
        // Returns the content layout, not rootView. rootView is only added once loadDetail
        // succeeds.
        return getContentLayout();
    }

    /**
     * A request error or a JSON parse failure replaces the content with the failure view.
     */
    private void loadDetail() {
        final SettlementManager manager = SettlementManager.getInstance(getContext());
        manager.fetchSettlementDetail(orderNo, new Callback<String>() {
            @Override
            public void onError(String errCode, String errMsg) {
                getContentLayout().removeAllViews();
                getContentLayout().addView(createFailureView());
            }

            @Override
            public void onSuccess(String returnData) {
                getContentLayout().removeAllViews();
                getContentLayout().addView(rootView);
                JSONObject obj;
                try {
                    obj = new JSONObject(returnData);
                    SettlementDetail item = new SettlementDetail(obj);
                    populateTabs(item);
                } catch (JSONException e) {
                    e.printStackTrace();
                    getContentLayout().removeAllViews();
                    getContentLayout().addView(createFailureView());
                }
            }
        });

    }

    private void populateTabs(SettlementDetail item) {
        // Stops if the fragment is detached, because getString, getChildFragmentManager and the
        // display metrics below all need an activity.
        if (getActivity() == null) {
            return;
        }
        channels = new ArrayList<>();
        // The ALL tab shows the amounts passed in the Action, not values from the response.
        SettlementDetail.ChannelsBean.Channel allChannel = new SettlementDetail.ChannelsBean.Channel();
        allChannel.setChannel("ALL");
        allChannel.setGross_amount(grossAmount);
        allChannel.setTotal_charge(totalCharge);
        channels.add(allChannel);
        if (item.getChannelList() != null && !item.getChannelList().isEmpty()) {
            for (SettlementDetail.ChannelsBean.Channel channelItem : item.getChannelList()) {
                channels.add(channelItem);
            }

        }
        tabTitles = new String[channels.size()];
        pageFragments = new ArrayList<BaseFragment>();


        // Rows are ordered as the credit header (tag "1"), the credit entries, the debit header
        // (tag "2"), then the debit entries. The same list goes to every tab's fragment.
        List<SettlementDetailWarp> detailRows=new ArrayList<SettlementDetailWarp>();

        SettlementDetailWarp header=new SettlementDetailWarp("1",getString(R.string.settlement_tip_type_credit));
        detailRows.add(header);

        for (int i=0;item!=null&&i<item.getCredit().size();i++)
            detailRows.add(new SettlementDetailWarp(item.getCredit().get(i)));

        header=new SettlementDetailWarp("2",getString(R.string.settlement_tip_type_debit));
        detailRows.add(header);
        for (int i=0;item.getDebit()!=null&&i<item.getDebit().size();i++)
            detailRows.add(new SettlementDetailWarp(item.getDebit().get(i)));

        for (int i = 0; i < channels.size(); i++) {
            SettlementDetail.ChannelsBean.Channel channelInfo = channels.get(i);
            tabTitles[i] = channelInfo.getChannel();
            // Each page gets the shared rows, its own channel entry and the order number, and its
            // tab title is the channel name.
            pageFragments.add(SettlementDetailItemFragment.newInstance(
                    channelInfo.getChannel(), detailRows, channelInfo, orderNo));
        }
        pagerAdapter = new ViewPagerAdapter(getChildFragmentManager(), pageFragments);
        viewPager.setAdapter(pagerAdapter);

        // Keeps up to three pages on each side of the current one alive, so switching tabs does
        // not rebuild them.
        viewPager.setOffscreenPageLimit(3);
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // For example, on a screen 1080 pixels wide, 2 tabs get 540 each and 5 tabs get 270 each,
        // so only four tabs fit on screen at once.
        int width = metrics.widthPixels;
        // tab width: full screen for one tab, then split across up to four visible tabs
        if (pageFragments.size() == 1) {
        } else if (pageFragments.size() == 2) {
            width = width / 2;
        } else if (pageFragments.size() == 3) {
            width = width / 3;
        } else if (pageFragments.size() >= 4) {
            width = width / 4;
        }
        System.out.println("----->width:" + metrics.widthPixels + ":" + width);

        // Passes the titles, the pager and the computed per-tab width to the tab strip.
        tabLayout.setViewPager(getContext(), tabTitles, viewPager,
                R.color.generic_name_color, R.color.theme_color, 12, 12, 0,
                true, R.color.theme_color, 0, 15, 0, width);
        tabLayout.setBottomLine(getActivity(), 0, R.color.theme_color);
        // Only when there is more than one tab does the indicator line get a non-zero value; a
        // lone ALL tab gets 0.
        if (pageFragments.size() > 1) {
            tabLayout.setIndicatorLine(getActivity(), 6, R.color.theme_color);
        } else {
            tabLayout.setIndicatorLine(getActivity(), 0, R.color.theme_color);
        }
    }
}
