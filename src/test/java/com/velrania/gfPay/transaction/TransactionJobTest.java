/*
 * Robolectric tests that drive the app's transaction, refund, refund-password and statistics pages
 * against the stub server, using the helpers that JobTest supplies (login, open, click, type,
 * view, text, screen, toast, offline, host, server). Each test logs in, opens a page by its Action
 * id, acts on views and dialogs found through Robolectric shadows, and then lets host.run advance
 * the main looper so that server answers arrive before the asserts. Results are checked on the
 * screen and in the server's JSON state, which is read while holding the lock on server. The
 * tall-screen qualifier gives the lists room to lay out the rows that openRow taps by child index.
 */
package com.velrania.gfPay.transaction;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.velrania.gfPay.JobTest;
import com.velrania.gfPay.R;
import com.velrania.gfPay.bean.Action;
import com.velrania.gfPay.event.MessageEvent;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Transactions and their filter, payment detail with refund and release, the refund password, statistics. */
@Config(qualifiers = "h1500dp")
public class TransactionJobTest extends JobTest {
    /**
     * These are the six single-digit boxes in their typing order, and refundPassword puts the i-th
     * character into box i.
     */
    private static final int[] BOXES = {R.id.edit_password1, R.id.edit_password2, R.id.edit_password3,
            R.id.edit_password4, R.id.edit_password5, R.id.edit_password6};

    /**
     * Every page a test opens is an Action with the page id and what set to 1. The page-opening
     * tests use ids such as 1010 for transactions and 1040 for per-day payments.
     */
    private Action page(int id) {
        Action action = new Action(id);
        action.what = 1;
        return action;
    }

    /**
     * Shifts today by the given number of days, so -9 means nine days ago and 1 means tomorrow. It
     * then confirms the newest date dialog and lets the reload that follows finish.
     */
    private void pickDate(int daysFromToday) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, daysFromToday);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is zero-based, which is the same base that DatePickerDialog.updateDate
        // expects.
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(1500);
    }

    private String string(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    /**
     * Returns a deep copy, so a test can edit the copy and add it back without changing the stored
     * order. The loop has no bound, so an id that is not present ends in an exception from get(i)
     * and never returns null.
     */
    private JsonObject order(String id) {
        // The lock on server is re-entrant, so tests that already hold it can still call this.
        synchronized (server) {
            for (int i = 0; ; i++) {
                JsonObject o = server.state().getAsJsonArray("orders").get(i).getAsJsonObject();
                if (o.get("order_id").getAsString().equals(id)) return o.deepCopy();
            }
        }
    }

    private RecyclerView list() {
        return view(R.id.recyclerView);
    }

    /** Taps a row of the transaction list, which opens the order's detail page (1011). */
    private void openRow(int position) {
        // getChildAt counts only the rows that are laid out, and heading rows count too. That is
        // why position 2 is R1002 and position 1 is R1004.
        list().getChildAt(position).performClick();
        host.run(1500);
    }

    /** Taps the refund (or release) button and types the password into the six boxes of its dialog. */
    private Dialog refundPassword(String password) {
        click(R.id.cmd);
        Dialog dialog = ShadowDialog.getLatestDialog();
        refundPassword(dialog, password);
        return dialog;
    }

    private void refundPassword(Dialog dialog, String password) {
        // The password needs at least six characters, or substring throws. Any characters after
        // the sixth are ignored.
        for (int i = 0; i < 6; i++) ((TextView) dialog.findViewById(BOXES[i])).setText(password.substring(i, i + 1));
        host.run(1500);
    }

    /** Types the amount into the refund dialog (or taps its full-amount button when null) and confirms. */
    private void refund(String amount) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A null amount taps the full-amount shortcut instead of typing into the field.
        if (amount == null) dialog.findViewById(R.id.txtRefundCmd).performClick();
        else ((TextView) dialog.findViewById(R.id.edtRefund)).setText(amount);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(2000);
    }

    private void choose(int group, String value) {
        RadioGroup radios = view(group);
        // Every child whose tag equals the value is clicked. If no tag matches, nothing changes,
        // and the value must not be null.
        for (int i = 0; i < radios.getChildCount(); i++) if (value.equals(radios.getChildAt(i).getTag())) radios.getChildAt(i).performClick();
    }

    @Test
    public void transactionsAreGroupedByDayFilteredAndReset() {
        login("manager", "manager123");
        open(page(1010));
        assertEquals("184.22", text(R.id.tv_trandingamount));
        assertEquals("3 " + string(R.string.transaction_orders), text(R.id.tv_transaction_num));
        assertTrue(screen(), screen().contains(string(R.string.transaction_date_total_payment, "184.22", 3)));
        // The list has four items for three orders: one more item than there are orders.
        assertEquals(4, list().getAdapter().getItemCount());

        click(R.id.txtfilter);
        click(R.id.btnBegin);
        pickDate(-9);
        choose(R.id.rgChannel, "Alipay");
        choose(R.id.rgStatus, "REFUNDED");
        choose(R.id.rgGateway, "MICROPAY");
        // The filter keeps ten days of Alipay scanned-code refunds.
        click(R.id.btnOK);
        // only R1006's refund of yesterday is an Alipay refund of a scanned pay code in ten days
        assertEquals(2, list().getAdapter().getItemCount());
        assertTrue(screen(), screen().contains(string(R.string.transaction_date_total_refund, "15.00", 1)));
        assertTrue(screen(), screen().contains("-15.00"));
        assertEquals("686.02", text(R.id.tv_trandingamount));

        click(R.id.txtfilter);
        click(R.id.btnReset);
        // Reset brings back the unfiltered list, and the status group goes back to ALL, which is
        // checked next.
        assertEquals(4, list().getAdapter().getItemCount());
        click(R.id.txtfilter);
        RadioGroup status = view(R.id.rgStatus);
        assertEquals("ALL", status.findViewById(status.getCheckedRadioButtonId()).getTag());
    }

    @Test
    public void aFailedLoadMoreIsAskedForAgain() {
        login("manager", "manager123");
        // 20 more payments today, and one a day 10 to 40 days ago
        synchronized (server) {
            JsonObject paid = order("R1001");
            // Index i below 20 stays today. Index i from 20 to 50 becomes i-10 days ago, so i=20
            // gives 10 days and i=50 gives 40 days, one copy per day.
            for (int i = 0; i < 51; i++) {
                paid.addProperty("order_id", "R3" + i);
                paid.addProperty("confirm_time", java.time.LocalDate.now().minusDays(i < 20 ? 0 : i - 10) + " 10:00:00");
                server.state().getAsJsonArray("orders").add(paid.deepCopy());
            }
        }
        open(page(1010));
        SmartRefreshLayout refresh = view(R.id.srTransaction);
        // Today now has 3+20=23 payments. The first page shows 20 of them plus the one extra item,
        // which makes 21.
        assertEquals(21, list().getAdapter().getItemCount());
        // The load-more started while the server is offline adds nothing, so the next autoLoadMore
        // can still start.
        offline(() -> assertTrue(refresh.autoLoadMore()));
        assertTrue(refresh.autoLoadMore());
        host.run(1500);
        // the second page: today's other three payments
        assertEquals(24, list().getAdapter().getItemCount());

        // payments per day, 21 days a window: the failed window (days 21 to 41) is asked for again
        open(page(1040));
        ListView days = view(R.id.analyzeList);
        // The two items not counted here are the list's own extra rows. With no payments four days
        // ago, the first 21-day window holds 20 days.
        assertEquals(20, days.getAdapter().getCount() - 2); // none 4 days ago
        offline(() -> view(R.id.xlistview_footer_content).performClick());
        view(R.id.xlistview_footer_content).performClick();
        host.run(1500);
        // The retried window adds another 20 days, which shows the failed window was asked for
        // again and not skipped.
        assertEquals(40, days.getAdapter().getCount() - 2);
    }

    @Test
    public void refreshLoadMoreAndEventsReloadTheList() {
        login("manager", "manager123");
        open(page(1010));
        synchronized (server) {
            JsonObject paid = order("R1001");
            // These extra copies keep R1001's date, so the refresh below should count 23 orders
            // today.
            for (int i = 0; i < 20; i++) {
                paid.addProperty("order_id", "R2" + i);
                server.state().getAsJsonArray("orders").add(paid.deepCopy());
            }
        }
        SmartRefreshLayout refresh = view(R.id.srTransaction);
        assertTrue(refresh.autoRefresh());
        host.run(1500);
        assertEquals("23 " + string(R.string.transaction_orders), text(R.id.tv_transaction_num));
        assertEquals(21, list().getAdapter().getItemCount());
        assertTrue(refresh.autoLoadMore());
        host.run(1500);
        assertEquals(24, list().getAdapter().getItemCount());

        int count = 23;
        // Before each event the last order is removed. Each of the three events then reloads from
        // the first page, so the count goes 23, 22, 21, 20 while the list stays at 21 items.
        for (int code : new int[]{1003, 1006, 1015}) {
            synchronized (server) {
                server.state().getAsJsonArray("orders").remove(server.state().getAsJsonArray("orders").size() - 1);
            }
            EventBus.getDefault().post(new MessageEvent(code));
            host.run(1500);
            assertEquals(--count + " " + string(R.string.transaction_orders), text(R.id.tv_transaction_num));
            assertEquals(21, list().getAdapter().getItemCount());
        }
    }

    @Test
    public void refundPartlyThenFullyFromTheList() {
        login("manager", "manager123");
        open(page(1010));
        openRow(2);
        assertEquals("R1002", text(R.id.txtOrderId));
        assertEquals(string(R.string.order_refund), text(R.id.cmd));
        // The password comes first, and only then does the amount dialog open.
        refundPassword("123456");
        refund("10.00");
        assertEquals("6", order("R1002").get("status").getAsString());
        assertEquals("Partially refunded", text(R.id.txtTitle));
        assertTrue(screen(), screen().contains("Lena Park"));

        // The second refund takes the remaining 35.50, so the order's refunds add up to
        // 10.00+35.50=45.50 and the status moves from 6 to 7.
        click(R.id.cmd);
        refund(null);
        JsonObject o = order("R1002");
        assertEquals("7", o.get("status").getAsString());
        assertEquals("35.50", o.getAsJsonArray("refund_logs").get(1).getAsJsonObject().get("amount").getAsString());
        assertEquals("Refunded", text(R.id.txtTitle));

        // Finishing the detail page lets Host.settle close it and resume the list below.
        host.top().finish();
        host.run(1500);
        // event 1003 reloaded the list beneath
        assertTrue(screen(), screen().contains(string(R.string.transaction_date_total_refund, "45.50", 2)));
        assertEquals("45.50", text(R.id.tv_refund));
    }

    @Test
    public void refundRefusesAWrongPasswordAndTooMuchOrNoAmount() {
        login("manager", "manager123");
        open(page(1010));
        openRow(2);
        // A wrong password clears the boxes, and the same dialog is then used again with the right
        // one.
        Dialog dialog = refundPassword("654321");
        assertEquals("Incorrect refund password", toast());
        assertEquals("", ((TextView) dialog.findViewById(R.id.edit_password6)).getText().toString());
        refundPassword(dialog, "123456");
        // 45.51 is one cent more than the order's 45.50, so the amount is refused. The dialog
        // stays open with its field cleared.
        refund("45.51");
        assertEquals(string(R.string.order_refund_amount_more), toast());
        AlertDialog amountDialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(amountDialog.isShowing());
        assertEquals("", ((TextView) amountDialog.findViewById(R.id.edtRefund)).getText().toString());
        refund("");
        assertEquals(string(R.string.order_refund_amount_need), toast());
        // After all three refusals the server still shows status 5 and no refund logs.
        assertEquals("5", order("R1002").get("status").getAsString());
        assertEquals(0, order("R1002").getAsJsonArray("refund_logs").size());
    }

    @Test
    public void preAuthorisationIsReleased() {
        login("manager", "manager123");
        open(page(1010));
        openRow(1);
        assertEquals("R1004", text(R.id.txtOrderId));
        assertEquals(string(R.string.transaction_detail_release_order), text(R.id.cmd));
        // A pre-authorisation needs only the password and no amount dialog.
        refundPassword("123456");
        assertEquals("4", order("R1004").get("status").getAsString());
        assertEquals("Pre-authorisation released", text(R.id.txtTitle));
        assertFalse(view(R.id.cmd).isShown());
        // After the release, the header total falls from 184.22 to 64.22.
        host.top().finish();
        host.run(1500);
        // event 1015 reloaded the list: the released order is no longer a payment
        assertEquals("64.22", text(R.id.tv_trandingamount));
    }

    @Test
    public void refundPasswordIsVerifiedThenReset() {
        login("manager", "manager123");
        // Page 1026 checks the current refund password first and then opens the form for the new
        // one.
        open(page(1026));
        click(R.id.rlRefundPassword);
        type(R.id.edtRefundPwd, "123456");
        click(R.id.btnSubmit);
        type(R.id.edtNewPwd, "111111");
        type(R.id.edtPwdCheck, "111111");
        click(R.id.btnSubmit);
        assertEquals(string(R.string.my_settings_pwd_modify_success), toast());
        synchronized (server) {
            // The test reads the first user in the seed, which is checked to hold the new
            // password.
            assertEquals("111111", server.state().getAsJsonArray("users").get(0).getAsJsonObject().get("refund_password").getAsString());
        }
    }

    @Test
    public void refundPasswordPagesRefuseAnEmptyOrWrongPasswordAndAMismatch() {
        login("manager", "manager123");
        // Page 3003 checks the current password. Page 3004 takes the already checked password in
        // arg3 and sets a new one.
        open(page(3003));
        click(R.id.btnSubmit);
        assertEquals(string(R.string.my_settings_change_pwd_tip4), toast());
        type(R.id.edtRefundPwd, "000000");
        click(R.id.btnSubmit);
        assertEquals("Incorrect refund password", toast());

        Action reset = page(3004);
        reset.arg3 = "123456";
        open(reset);
        click(R.id.btnSubmit);
        assertEquals(string(R.string.my_settings_pwd_new), toast());
        type(R.id.edtNewPwd, "111111");
        type(R.id.edtPwdCheck, "111112");
        click(R.id.btnSubmit);
        assertEquals(string(R.string.my_settings_pwd_check_fail), toast());
        type(R.id.edtNewPwd, "1111");
        type(R.id.edtPwdCheck, "1111");
        click(R.id.btnSubmit);
        assertEquals("The refund password must be 6 digits", toast());
    }

    @Test
    public void statisticsOfTradeCustomersAndPayments() {
        login("manager", "manager123");
        open(page(1013));
        // The default period holds 12 trades worth 533.38, and picking today as the begin date
        // narrows this to today's 3 trades worth 184.22.
        assertEquals("533.38", text(R.id.txtTradeAmount));
        assertEquals("12", text(R.id.txtTradeCount));
        assertEquals("5", text(R.id.txtCustomers));
        assertEquals("5.2012", text(R.id.txtWechatRate));
        click(R.id.btnBegin);
        pickDate(0);
        assertEquals("184.22", text(R.id.txtTradeAmount));
        assertEquals("3", text(R.id.txtTradeCount));

        // Dates on these pages are shown as MM-dd, with each day's total on the line below.
        String today = new SimpleDateFormat("MM-dd").format(new Date());
        open(page(1014));
        assertEquals(6, ((ListView) view(R.id.lvRecords)).getCount());
        assertTrue(screen(), screen().contains(today + "\n  184.22\n"));
        assertTrue(screen(), screen().contains("94.06"));

        open(page(1040));
        assertTrue(screen(), screen().contains(today + "\n  184.22\n"));
        assertTrue(screen(), screen().contains("101.44"));
    }

    @Test
    public void customerStatisticsOfAnEmptyPeriodSayNoData() {
        login("manager", "manager123");
        open(page(1014));
        click(R.id.btnBegin);
        // A begin date of tomorrow leaves no trades, so the no-data toast appears and the list is
        // empty.
        pickDate(1);
        assertEquals(string(R.string.statistic_filter_no_data), toast());
        assertEquals(0, ((ListView) view(R.id.lvRecords)).getCount());
    }

    @Test
    public void aTicketThatCannotBeFetchedSaysSo() {
        login("manager", "manager123");
        open(page(1010));
        openRow(2);
        // The server goes offline only after the detail page has loaded, so only the ticket
        // request fails.
        server.offline = true;
        click(R.id.tv_ticket);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pre_ticket).performClick();
        // The failure reaches the toast at some later point, so the test polls for it instead of
        // running a fixed time.
        await(() -> string(R.string.invoice_assistant_error).equals(toast()));
        assertEquals(string(R.string.invoice_assistant_error), toast());
    }
}
