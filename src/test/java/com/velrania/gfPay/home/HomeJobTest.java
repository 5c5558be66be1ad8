/*
 * Checks the home page after sign-in against the fake server: the trading figures, balance and
 * rates, the banners, and the pages the menu grid opens. It also covers the partner row that
 * switches merchant, pull-to-refresh picking up new theme icons, and what a cashier role and the
 * server's retail_view flag hide or refuse. Pages are told apart with pageId, and changing values
 * are waited on with await.
 */
package com.velrania.gfPay.home;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.velrania.gfPay.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The home page (2011) on the main page. */
public class HomeJobTest extends HomeAreaTest {

    @Test
    public void homeShowsTheDaysFiguresAndOpensABanner() {
        homeAfterLogin("manager", "manager123");
        assertEquals("101.44 3 3", text(R.id.tvTradeAmount) + " " + text(R.id.tvTradeCount) + " " + text(R.id.tvTradeCustomers));
        assertEquals("184.22 3 3", text(R.id.tvTradeAmountToday) + " " + text(R.id.tvTradeCountToday) + " " + text(R.id.tvTradeCustomers2));
        assertEquals("$397.28", text(R.id.txtBalance));
        assertEquals("5.2012 5.1987", text(R.id.tvTodayRateWechat) + " " + text(R.id.tvTodayRateAlipay));
        // The banner pager is layoutBanner's first child and holds two banners.
        ViewPager banners = (ViewPager) ((ViewGroup) view(R.id.layoutBanner)).getChildAt(0);
        assertEquals(2, banners.getAdapter().getCount());
        // Offline, a banner tap shows the failure view. Back online, tapping that view retries and
        // opens the promotion as page 1006.
        server.offline = true;
        banners.getChildAt(0).performClick();
        await(() -> host.top().findViewById(R.id.tv_failure_tips) != null);
        server.offline = false;
        click(R.id.tv_failure_tips);
        await(() -> screen().contains("Spring promotion"));
        assertEquals("Spring promotion", text(R.id.activity_title));
        assertEquals(1006, pageId(host.top()));
    }

    @Test
    public void menuGridOpensEachPage() {
        homeAfterLogin("manager", "manager123");
        allowMedia();
        Activity home = host.top();
        StringBuilder opened = new StringBuilder();
        // Opens the first eight entries one at a time, closing each page before the next tap.
        for (int i = 0; i < 8; i++) {
            opened.append(pageId(tapMenu(i))).append(' ');
            host.top().finish();
            host.run(300);
        }
        // QRCodeActivity is shown as minus its action_type: 3 scan refund, 1 QR login
        assertEquals("1017 1012 1015 -3 1013 1014 -1 3000 ", opened.toString());
        // Each opened page was closed, so home is on top again.
        assertEquals(home, host.top());
    }

    /** The partner row's names, the highlighted one in brackets. */
    private String partnerRow() {
        ViewGroup partners = (ViewGroup) ((ViewGroup) view(R.id.partner)).getChildAt(0);
        StringBuilder row = new StringBuilder();
        for (int i = 0; i < partners.getChildCount(); i++) {
            TextView item = (TextView) partners.getChildAt(i);
            // An entry counts as selected when its text colour equals the theme colour.
            boolean selected = item.getCurrentTextColor() == item.getResources().getColor(R.color.theme_color);
            row.append(selected ? "[" + item.getText() + "] " : item.getText() + " ");
        }
        return row.toString().trim();
    }

    @Test
    public void merchantIsHighlightedAtStartAndATapBringsBackItsOwnFigures() {
        homeAfterLogin("manager", "manager123");
        await(() -> partnerRow().startsWith("[Maple Street Cafe]"));
        assertEquals("[Maple Street Cafe] Maple Street North Maple Harbour Kiosk", partnerRow());
        ViewGroup partners = (ViewGroup) ((ViewGroup) view(R.id.partner)).getChildAt(0);
        partners.getChildAt(1).performClick();
        // North's 12.00 and the cafe's own 89.44 add up to the 101.44 shown after login, so the
        // login figures differ from what tapping the cafe brings back.
        await(() -> text(R.id.tvTradeAmount).equals("12.00"));
        partners.getChildAt(0).performClick();
        await(() -> text(R.id.tvTradeAmount).equals("89.44"));
        assertEquals("[Maple Street Cafe] Maple Street North Maple Harbour Kiosk", partnerRow());
        assertEquals("89.44 2 2", text(R.id.tvTradeAmount) + " " + text(R.id.tvTradeCount) + " " + text(R.id.tvTradeCustomers));
    }

    @Test
    public void merchantSwitchAndPullToRefreshReloadFiguresAndTheme() {
        homeAfterLogin("manager", "manager123");
        ViewGroup partners = (ViewGroup) ((ViewGroup) view(R.id.partner)).getChildAt(0);
        partners.getChildAt(1).performClick(); // Maple Street North, 1002
        await(() -> text(R.id.tvTradeAmount).equals("12.00"));
        assertEquals("12.00 1 1", text(R.id.tvTradeAmount) + " " + text(R.id.tvTradeCount) + " " + text(R.id.tvTradeCustomers));
        assertEquals("0.00 0", text(R.id.tvTradeAmountToday) + " " + text(R.id.tvTradeCountToday));
        // North has no trade today, and its balance is negative, printed as $-0.19.
        assertEquals("$-0.19", text(R.id.txtBalance));

        synchronized (server) {
            // Theme icon URLs are changed on the server, so the refresh below can be seen to load
            // them.
            server.state().getAsJsonObject("theme").addProperty("payment", "https://img.example/theme-pay.png");
            server.state().getAsJsonObject("theme").addProperty("settlement", "https://img.example/theme-settle.png");
        }
        ((SmartRefreshLayout) view(R.id.srHome)).autoRefresh();
        SimpleDraweeView payIcon = view(R.id.sv_menu_ic_pay);
        // The loaded URL is looked for in the text of the view's controller.
        await(() -> String.valueOf(payIcon.getController()).contains("theme-pay.png"));
        assertTrue(String.valueOf(payIcon.getController()).contains("theme-pay.png"));
        ViewGroup grid = view(R.id.gv_menu);
        // The settlement icon can sit in any grid cell, so every child's icon is checked.
        assertTrue(await(() -> {
            for (int i = 0; i < grid.getChildCount(); i++) {
                if (String.valueOf(((SimpleDraweeView) grid.getChildAt(i).findViewById(R.id.iv_menu_ic)).getController()).contains("theme-settle.png")) return true;
            }
            return false;
        }));
        // The refresh keeps the chosen merchant, so its 12.00 stays.
        assertEquals("12.00", text(R.id.tvTradeAmount));
    }

    @Test
    public void cashierRoleAndPayFlagLimitThePages() {
        synchronized (server) {
            // retail_view is set before login, so the session starts with it.
            server.state().addProperty("retail_view", "true");
        }
        homeAfterLogin("cashier", "cashier123");
        allowMedia();
        // A cashier sees neither the today block nor the yesterday block.
        assertEquals(View.GONE, view(R.id.llToday).getVisibility());
        assertEquals(View.GONE, view(R.id.llYesterday).getVisibility());
        Activity home = host.top();
        // Entries 0, 2, 4 and 5 stay on home and show the role toast, while entry 1 still opens
        // page 1012.
        for (int i : new int[]{0, 2, 4, 5}) {
            assertEquals(home, tapMenu(i));
            assertEquals("Your role has no permission for this", toast());
        }
        assertEquals(1012, pageId(tapMenu(1)));
        host.top().finish();
        host.run(300);
        // the server's retail_view "true" turns the pay features off
        click(R.id.ll_menu_pay);
        assertEquals("You have no permission to view this", toast());
        // Entry 3 gets the same toast as the pay button.
        assertEquals(home, tapMenu(3));
        assertEquals("You have no permission to view this", toast());
    }
}
