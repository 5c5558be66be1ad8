/*
 * The three main pages are hosted as child fragments and switched from three bottom tab views.
 * selectTab looks each page up by the tag built from its index, adds it if missing and otherwise
 * shows or hides it, all in one transaction. The chosen index is kept in a field, so a view
 * rebuilt for the same fragment reopens the last tab.
 */
package com.velrania.gfPay.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrania.gfPay.R;

/**
 * The main page: home (2011), messages (1003) and my page (1004) behind a bottom navigation. Each
 * page is added once and then only shown or hidden, so its view and EventBus registration stay.
 */
public class MainFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Index i serves PAGE_IDS, tabs and the tag "page_" + i alike, so the three must stay in the
     * same order.
     */
    private static final int[] PAGE_IDS = {2011, 1003, 1004};

    /**
     * Holds only the fragment from the latest getInstance call.
     */
    private static MainFragment instance;

    private TextView[] tabs;

    /**
     * Starts at 0, the home page, and is updated on each tab change.
     */
    private int selectedTab;

    /**
     * Makes a new main page, which opens on home, and keeps it as the current one.
     */
    public static MainFragment getInstance() {
        instance = new MainFragment();
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);
        tabs = new TextView[]{
                (TextView) rootView.findViewById(R.id.tvTabHome),
                (TextView) rootView.findViewById(R.id.tvTabMessage),
                (TextView) rootView.findViewById(R.id.tvTabMy)};
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        // Reapplies the kept tab. After a view rebuild, pages the child manager still holds are
        // found by tag instead of being added again.
        selectTab(selectedTab);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Compares the tapped view by identity. Tapping the current tab runs selectTab again,
        // which only shows that page again.
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] == v) {
                selectTab(i);
            }
        }
    }

    private void selectTab(int index) {
        selectedTab = index;
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (int i = 0; i < PAGE_IDS.length; i++) {
            Fragment page = fragmentManager.findFragmentByTag("page_" + i);
            if (i == index) {
                if (page == null) {
                    transaction.add(R.id.main_page_container, FragmentFactory.createFragmentById(PAGE_IDS[i]), "page_" + i);
                } else {
                    transaction.show(page);
                }
            } else if (page != null) {
                transaction.hide(page);
            }
            // The chosen tab gets the theme color and the others the summary color.
            tabs[i].setTextColor(getResources().getColor(i == index ? R.color.theme_color : R.color.generic_summary_color));
        }
        transaction.commit();
    }
}
