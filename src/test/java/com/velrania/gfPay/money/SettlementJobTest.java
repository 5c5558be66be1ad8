/*
 * Tests the settlement list (page 1017, what 1), its filter by partner and by date, and a
 * settlement's detail page with one tab per channel, all against the stub server. openList logs in
 * and returns the list once it has rows. Tests add settlements under the server's lock, then
 * refresh, page or filter. Detail tests read the tab fragments from the detail fragment's child
 * manager, keyed by their "channel" argument, and one rebuilds the activity from saved state.
 */
package com.velrania.gfPay.money;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.velrania.gfPay.GenericActivity;
import com.velrania.gfPay.R;
import com.velrania.gfPay.api.SettlementManager;
import com.velrania.gfPay.bean.Action;
import com.velrania.gfPay.fragment.SettlementDetailFragment;
import com.velrania.gfPay.fragment.SettlementDetailItemFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import androidx.test.platform.app.InstrumentationRegistry;
import stubs.host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The settlement list (1017), its filter (2020) and a settlement's detail (1034). */
public class SettlementJobTest extends MoneyPages {

    private RecyclerView openList() {
        login("manager", "manager123");
        open(action(1017, 1));
        await(() -> host.top().findViewById(R.id.recyclerView) != null && ((RecyclerView) view(R.id.recyclerView)).getAdapter().getItemCount() > 0);
        return view(R.id.recyclerView);
    }

    @Test
    public void listFilteredByPartnerReloadsFromPageOne() {
        RecyclerView list = openList();
        // The seeded data gives three settlements.
        assertEquals(3, list.getAdapter().getItemCount());
        assertTrue(screen(), screen().contains("$92.23"));

        click(R.id.txtfilter);
        GridView partners = view(R.id.gvPartners);
        assertTrue(screen(), screen().contains("Maple Street North"));
        partners.performItemClick(partners.getChildAt(1), 1, 0); // Maple Street North, after the merchant
        click(R.id.btnOK);
        await(() -> list.getAdapter().getItemCount() == 1);
        // The settlement manager keeps the picked partner's client id "1002" after OK.
        assertEquals("1002", SettlementManager.getInstance(host.top()).getClientIds());
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(screen(), screen().contains("$23.42") && !screen().contains("$92.23"));
    }

    @Test
    public void refreshLoadMoreAndDateFilter() {
        RecyclerView list = openList();
        assertEquals(3, list.getAdapter().getItemCount());
        synchronized (server) {
            for (int i = 0; i < 10; i++) {
                // Ten copies of the first settlement, ids S70 to S79, dated 2020-01-01 to
                // 2020-01-10: thirteen settlements in all.
                JsonObject copy = server.state().getAsJsonArray("settlements").get(0).getAsJsonObject().deepCopy();
                copy.addProperty("clear_detail_id", "S7" + i);
                copy.addProperty("clear_date", String.format("2020-01-%02d", i + 1));
                server.state().getAsJsonArray("settlements").add(copy);
            }
        }
        SmartRefreshLayout pull = view(R.id.srTransaction);
        pull.autoRefresh(); // page 1 again: ten rows of thirteen
        await(() -> list.getAdapter().getItemCount() == 10);
        assertEquals(10, list.getAdapter().getItemCount());
        offline(pull::autoLoadMore); // page 2 fails, then comes on the next pull
        assertEquals(10, list.getAdapter().getItemCount());
        pull.autoLoadMore();
        await(() -> list.getAdapter().getItemCount() == 13);
        assertEquals(13, list.getAdapter().getItemCount());

        // a range with no settlement: the empty view replaces the list
        click(R.id.txtfilter);
        // Months are zero-based as in DatePickerDialog: 0 is January, 11 December.
        pickDate(R.id.btnBegin, 2019, 0, 1);
        pickDate(R.id.btnEnd, 2019, 11, 31);
        assertEquals("2019-01-01", text(R.id.btnBegin));
        click(R.id.btnOK);
        // The nested scroll view holds the empty view; the refresh layout is hidden while it
        // shows.
        await(() -> view(R.id.nestedScrollView).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, view(R.id.nestedScrollView).getVisibility());
        assertEquals(View.GONE, view(R.id.srTransaction).getVisibility());

        // the saved range is shown again; a range holding the copies lists them alone
        click(R.id.txtfilter);
        assertEquals("2019-12-31", text(R.id.btnEnd));
        // Begin stays 2019-01-01 and end becomes 2020-01-05, so the copies dated the 1st to the
        // 5th give five rows.
        pickDate(R.id.btnEnd, 2020, 0, 5);
        click(R.id.btnOK);
        await(() -> view(R.id.srTransaction).getVisibility() == View.VISIBLE);
        assertEquals(5, list.getAdapter().getItemCount());
    }

    private void pickDate(int button, int year, int month, int day) {
        click(button);
        // The latest dialog is the picker the button opened; setting a date and pressing its
        // positive button writes the date on the button.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(300);
    }

    @Test
    public void detailHasOneTabPerChannelWithItsRowsAndTotals() {
        RecyclerView list = openList();
        list.getChildAt(1).performClick(); // S6002
        await(() -> host.top().findViewById(R.id.tv_Net_Amount) != null);
        Map<String, View> pages = new HashMap<>();
        // The detail fragment is first in the activity's manager; the tab pages live in its child
        // manager.
        Fragment detail = ((FragmentActivity) host.top()).getSupportFragmentManager().getFragments().get(0);
        for (Fragment f : detail.getChildFragmentManager().getFragments()) {
            if (f instanceof SettlementDetailItemFragment) pages.put(f.getArguments().getString("channel"), f.getView());
        }
        // One page per channel argument, three in all.
        assertEquals(pages.keySet().toString(), 3, pages.size());
        // ALL: the list row's totals, every row; a channel: the server's totals, its own rows
        String all = texts(pages.get("ALL")), alipay = texts(pages.get("Alipay")), wechat = texts(pages.get("Wechat"));
        assertTrue(all, all.startsWith("Total charge\n$1.82\nNet amount\n$92.23\nCredit\nR1016\n"));
        assertTrue(alipay, alipay.startsWith("Total charge\n$0.32\nNet amount\n$19.67\nCredit\nR1015\n"));
        assertFalse(alipay, alipay.contains("R1016") || alipay.contains("Debit"));
        // rows under the Credit and Debit headers; a header with no rows after it is left out
        assertEquals(5, rows(pages.get("ALL")));
        assertEquals(2, rows(pages.get("Alipay")));
        assertEquals(4, rows(pages.get("Wechat")));
        assertTrue(wechat, wechat.contains("$72.56") && wechat.contains("R1016") && !wechat.contains("R1015"));

        // the tab bar: a tap on a title turns the pager to it
        ViewPager pager = view(R.id.viewpager);
        TextView wechatTitle = null;
        // Among the tab bar's touchable views, the title with this text is kept; tapping it moves
        // the pager to the third page, index 2.
        for (View v : view(R.id.bar).getTouchables()) if ("Wechat".equals(((TextView) v).getText().toString())) wechatTitle = (TextView) v;
        wechatTitle.performClick();
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void detailRestoredShowsItsTabsAgain() {
        RecyclerView list = openList();
        list.getChildAt(1).performClick(); // S6002
        await(() -> host.top().findViewById(R.id.tv_Net_Amount) != null);
        // the page's state saved, and a new activity made from it, as Android does after ending the app
        Bundle state = new Bundle();
        // The page's state is saved into a bundle, and a new GenericActivity is built with the
        // same intent and set up from it.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(host.top(), state);
        FragmentActivity restored = Robolectric.buildActivity(GenericActivity.class, host.top().getIntent()).setup(state).get();
        await(() -> restored.findViewById(R.id.tv_Net_Amount) != null);
        // Host.screen indents values, hence the two spaces before the amount.
        assertTrue(Host.screen(restored), Host.screen(restored).contains("Total charge\n  $1.82"));
    }

    private static int rows(View page) {
        // The number of items in the page's list, headers included.
        return ((RecyclerView) page.findViewById(R.id.recyclerView)).getAdapter().getItemCount();
    }

    @Test
    public void detailThatFailsToLoadShowsTheFailureView() {
        Action action = action(1034, 3);
        // A settlement id the server does not hold, with an empty obj.
        action.arg3 = "S9999";
        action.obj = "";
        login("manager", "manager123");
        open(action);
        await(() -> screen().contains("Loading failed"));
        assertTrue(screen(), screen().contains("Loading failed"));
        // The failure view appears inside the detail fragment, which is still the page's first
        // fragment.
        assertTrue(((FragmentActivity) host.top()).getSupportFragmentManager().getFragments().get(0) instanceof SettlementDetailFragment);
    }
}
