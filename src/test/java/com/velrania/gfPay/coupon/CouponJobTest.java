/*
 * Runs the coupon pages end to end through JobTest's host and fake server: scanning a gift card
 * and paying an amount from it, writing off a typed code, the coupon info page, and the history
 * and used-coupon lists with their paging and refresh. Helpers read or change the server's JSON
 * state inside synchronized (server). Some helpers add records before a page loads; others check
 * what a write-off stored. Refused keys, codes and amounts are checked through the toast they
 * leave.
 */
package com.velrania.gfPay.coupon;

import android.Manifest;
import android.app.AlertDialog;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velrania.gfPay.GenericActivity;
import com.velrania.gfPay.JobTest;
import com.velrania.gfPay.QRCodeActivity;
import com.velrania.gfPay.R;
import com.velrania.gfPay.bean.Action;
import com.velrania.gfPay.fragment.BaseFragment;
import com.velrania.gfPay.fragment.CouponWriteOffFragment;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Coupons (entry, gift card write-off, history, write-off by code, info, used list). */
public class CouponJobTest extends JobTest {
    /**
     * Expected messages come from the app's own string resources, so they follow its texts.
     */
    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Logs in, opens the coupon entry (1018) and scans a code with the camera page it opens. */
    private void scan(String text) {
        // The camera permission is granted first, so tapping layout_scan leaves the QRCodeActivity
        // on top for the decode below.
        login("manager", "manager123");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        open(1018);
        click(R.id.layout_scan);
        ((QRCodeActivity) host.top()).onDecoded(text);
        host.run(2000);
    }

    /**
     * Presses each keypad button in order, then runs the host briefly so the amount shown can
     * update.
     */
    private void keys(int... ids) {
        for (int id : ids) view(id).performClick();
        host.run(200);
    }

    /**
     * Returns the first record in the named array whose key field equals value, or null if none
     * does. The lock is reentrant, so callers may already hold it.
     */
    private JsonObject find(String list, String key, String value) {
        synchronized (server) {
            for (JsonElement e : server.state().getAsJsonArray(list)) {
                if (e.getAsJsonObject().get(key).getAsString().equals(value)) return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Adds copies of a record, so that the list has a second page. */
    private void copies(String list, String key, String value, int n) {
        synchronized (server) {
            JsonArray array = server.state().getAsJsonArray(list);
            JsonObject first = find(list, key, value);
            // Deep copies are appended after the original, so a later change to one record leaves
            // its copies unchanged.
            for (int i = 0; i < n; i++) array.add(first.deepCopy());
        }
    }

    private String state(String list, String key, String value, String field) {
        synchronized (server) {
            return find(list, key, value).get(field).getAsString();
        }
    }

    @Test
    public void scannedGiftCardPaysAnAmountAndShowsTheResult() {
        scan("rp:coupon/G880001");
        assertTrue(screen(), screen().contains("Maple gift card 50"));
        assertEquals("50.00", text(R.id.tv_balance));
        // Keys 1, 2, 5, 0 enter 12.50, with the last two digits as cents; totalPriceMain holds
        // only the whole part, 12.
        keys(R.id.button_1, R.id.button_2, R.id.button_5, R.id.button_0);
        assertEquals("12", text(R.id.totalPriceMain));
        click(R.id.button_next);
        // Confirms the write-off in the dialog that button_next opens.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.run(2000);
        // 50.00 - 12.50 leaves 37.50, both on the result page and in the server's card record; the
        // newest history entry holds the 12.50.
        assertEquals("CAD12.50", text(R.id.tv_coupon_verifyAmount));
        assertEquals("CAD37.50", text(R.id.tv_coupon_balance));
        assertEquals("G880001", text(R.id.tv_coupon_cardno));
        assertEquals("37.50", state("geek_coupons", "cardNo", "G880001", "cardRestAmount"));
        synchronized (server) {
            JsonArray history = server.state().getAsJsonArray("coupon_history");
            assertEquals("12.50", history.get(history.size() - 1).getAsJsonObject().get("verifyAmount").getAsString());
        }
        click(R.id.btnCancel);
        assertTrue(screen(), screen().contains(str(R.string.coupon_scan)));
    }

    @Test
    public void giftCardInACurrencyWithoutCentsTakesWholeUnitsUpToItsBalance() {
        synchronized (server) {
            // A JPY copy of G880001 with a balance of 500 is added before the scan, so the card's
            // page loads it.
            JsonObject yen = find("geek_coupons", "cardNo", "G880001").deepCopy();
            yen.addProperty("cardNo", "G880009");
            yen.addProperty("currency", "JPY");
            yen.addProperty("cardRestAmount", "500");
            server.state().getAsJsonArray("geek_coupons").add(yen);
        }
        scan("rp:coupon/G880009");
        // 5 and 0 give 50 whole units. The 1 would make 501, above the 500 balance, so it is
        // refused with the tips toast and the amount stays 50.
        keys(R.id.button_5, R.id.button_0, R.id.button_1);
        assertEquals(str(R.string.coupon_input_tips), toast());
        assertEquals("50", text(R.id.totalPriceMain));
    }

    @Test
    public void historyPagesRefreshesAndOpensAnEntrysDetail() {
        // Ten copies of a G880003 entry bring history to 12 records: a first page of 10 plus 2
        // more.
        copies("coupon_history", "cardNo", "G880003", 10);
        login("manager", "manager123");
        open(1018);
        click(R.id.layout_records);
        ListView list = view(R.id.transactionList);
        assertEquals(10, list.getAdapter().getCount());
        offline(() -> ((SmartRefreshLayout) view(R.id.srTransaction)).autoLoadMore()); // page 2 fails, then comes
        // A failed load-more keeps the 10 rows already shown; the next attempt brings the other 2.
        assertEquals(10, list.getAdapter().getCount());
        ((SmartRefreshLayout) view(R.id.srTransaction)).autoLoadMore();
        host.run(1500);
        assertEquals(12, list.getAdapter().getCount());
        synchronized (server) {
            // After the first record is removed, a refresh reloads page 1 alone. The list is back
            // to 10 rows, now led by G880002.
            server.state().getAsJsonArray("coupon_history").remove(0);
        }
        ((SmartRefreshLayout) view(R.id.srTransaction)).autoRefresh();
        host.run(1500);
        assertEquals(10, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        host.run(1500);
        assertEquals("G880002", text(R.id.tv_coupon_cardno));
        assertEquals("CAD7.50", text(R.id.tv_coupon_verifyAmount));
    }

    @Test
    public void typedCodeIsWrittenOffByCode() {
        login("manager", "manager123");
        open(1018);
        click(R.id.rlInput);
        // rlInput opens a GenericActivity whose first fragment is the write-off-by-code page.
        assertTrue(((GenericActivity) host.top()).getSupportFragmentManager().getFragments().get(0) instanceof CouponWriteOffFragment);
        type(R.id.edtCouponId, "CP7001");
        click(R.id.btnSubmit);
        assertEquals(str(R.string.coupon_write_off_success), toast());
        // On success the server's record for the coupon has its used field set to 1.
        assertEquals("1", state("coupons", "coupon_log_id", "CP7001", "used"));
    }

    @Test
    public void couponInfoShowsTheCouponAndUseWritesItOff() {
        login("manager", "manager123");
        // Action 1038 carries the coupon id in arg3 and opens that coupon's info page directly.
        Action action = new Action(1038);
        action.arg3 = "CP7002";
        open(action);
        assertEquals("Free pastry", text(R.id.txtTitle));
        assertEquals("Coupon No. CP7002", text(R.id.txtNumber));
        assertEquals("With any coffee.", text(R.id.txtDescription));
        click(R.id.btnSubmit);
        assertEquals(str(R.string.coupon_write_off_success), toast());
        assertEquals("1", state("coupons", "coupon_log_id", "CP7002", "used"));
        // A second submit on the same page is refused as already used.
        click(R.id.btnSubmit);
        assertEquals("This coupon has already been used", toast());
    }

    @Test
    public void usedCouponListIsGroupedByDayAndPaged() {
        login("manager", "manager123");
        // Nine copies of CP7004 push the used-coupon list past one page of ten coupons.
        copies("coupons", "coupon_log_id", "CP7004", 9);
        open(1020);
        String shown = screen();
        assertTrue(shown, shown.contains(LocalDate.now().minusDays(2).toString()));
        assertTrue(shown, shown.contains("CP7003"));
        ListView list = view(R.id.couponList);
        // header row, 2 day rows, 10 coupons, footer
        assertEquals(14, list.getAdapter().getCount());
        offline(() -> click(R.id.xlistview_footer_content)); // page 2 fails, then comes
        assertEquals(14, list.getAdapter().getCount());
        click(R.id.xlistview_footer_content);
        // Page 2 adds a single row and no new day row.
        assertEquals(15, list.getAdapter().getCount());
        synchronized (server) {
            // CP7001 becomes used today on the server. onFilterChanged("") then makes the fragment
            // reload.
            find("coupons", "coupon_log_id", "CP7001").addProperty("used", 1);
            find("coupons", "coupon_log_id", "CP7001").addProperty("receive_time", LocalDate.now() + " 08:00:00");
        }
        ((BaseFragment) ((GenericActivity) host.top()).getSupportFragmentManager().getFragments().get(0)).onFilterChanged("");
        host.run(1500);
        // The reload returns to page 1 alone, and today's new day row keeps the count at 15.
        assertEquals(15, list.getAdapter().getCount());
        assertTrue(screen(), screen().contains(LocalDate.now().toString()));
    }

    @Test
    public void refusedCodesAndAmountsShowTheirMessages() {
        scan("rp:coupon/G880003");
        // G880003 is already used, so it is refused and the scan page stays.
        assertEquals("This coupon has already been used", toast());
        assertTrue(screen(), screen().contains(str(R.string.coupon_scan)));
        click(R.id.layout_scan);
        ((QRCodeActivity) host.top()).onDecoded("G889999");
        host.run(2000);
        assertEquals("Unknown coupon code: G889999", toast());
        click(R.id.layout_scan);
        ((QRCodeActivity) host.top()).onDecoded("rp:coupon/G880002");
        host.run(2000);
        // Next with no amount typed asks for one.
        click(R.id.button_next);
        assertEquals(str(R.string.coupon_input_amount), toast());
        // 1, 2, 5 enter 1.25. The fourth key is refused with the tips toast, and the amount stays
        // 1.25.
        keys(R.id.button_1, R.id.button_2, R.id.button_5, R.id.button_1);
        assertEquals(str(R.string.coupon_input_tips), toast());
        assertEquals("1.25", text(R.id.totalPriceMain) + "." + text(R.id.totalPriceSub));

        click(R.id.iv_back);
        click(R.id.rlInput);
        // An empty code asks for one; a used code such as CP7003 fails the write-off.
        click(R.id.btnSubmit);
        assertEquals(str(R.string.coupon_info_tip_id_input), toast());
        type(R.id.edtCouponId, "CP7003");
        click(R.id.btnSubmit);
        assertEquals(str(R.string.coupon_write_off_fail), toast());

        Action action = new Action(1038);
        action.arg3 = "CP9999";
        open(action);
        // An unknown id on the info page shows a not-found toast and leaves a page with the code
        // entry field.
        assertEquals("Coupon not found: CP9999", toast());
        assertTrue(screen(), host.top().findViewById(R.id.edtCouponId) != null);
    }
}
