/*
 * Tests the account records page and withdrawals against the stub server's seeded rewards,
 * withdrawal logs and partner bank accounts. openAccount logs in, opens page 1015 with what 3, and
 * waits until both the cashback and the cash-draw list have rows. pickPartner picks a row in the
 * partner popup and waits for the totals line, which joins balance, accumulated income and amount
 * already extracted. List counts include the pull lists' header and footer rows. Server state is
 * changed or read only under its lock.
 */
package com.velrania.gfPay.money;

import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.gson.JsonObject;
import com.velrania.gfPay.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account records (1015) with the partner popup, and a withdrawal (1016). */
public class AccountJobTest extends MoneyPages {

    private void openAccount() {
        login("manager", "manager123");
        open(action(1015, 3));
        await(() -> count(R.id.cashDrawList) > 0 && count(R.id.cashBackList) > 0);
    }

    private int count(int list) {
        // Zero while the list is not on screen yet, so await can poll before the page is built.
        return host.top().findViewById(list) == null ? 0 : ((ListView) view(list)).getAdapter().getCount();
    }

    private String totals() {
        // For the whole seeded account this reads "1.74 2.74 1.00".
        return text(R.id.txtBalance) + " " + text(R.id.txtAccumulatedIncome) + " " + text(R.id.txtAlreadyExtracted);
    }

    /** Picks a row of the partner popup (the merchant first, then its sub partners); waits for its totals. */
    private void pickPartner(int position, String totals) {
        click(R.id.cmd);
        // The popup is the application's latest; its list shows the merchant and then its two sub
        // partners.
        ListView partners = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lvPartner);
        assertEquals("Maple Street Cafe\nMaple Street North\nMaple Harbour Kiosk\n", texts(partners));
        // The row at position is clicked with id 0, then the totals line must match the expected
        // text.
        partners.performItemClick(partners.getChildAt(position), position, 0);
        await(() -> totals().equals(totals));
    }

    /** The visible texts of a list's rows (header and footer of the pull list included). */
    private String rows(int list) {
        return texts(view(list));
    }

    @Test
    public void totalsAndBothListsFollowThePartnerPicked() {
        openAccount();
        assertEquals("1.74 2.74 1.00", totals());
        // The last two are the pull list's header and footer.
        assertEquals(6 + 6 + 2, count(R.id.cashBackList)); // six rewards on six days, each under its day
        assertTrue(rows(R.id.cashBackList), rows(R.id.cashBackList).contains("R1005"));
        // One withdrawal, plus header and footer.
        assertEquals(1 + 2, count(R.id.cashDrawList));
        assertTrue(rows(R.id.cashDrawList), rows(R.id.cashDrawList).contains("1.00"));

        pickPartner(1, "0.15 0.15 0.00"); // Maple Street North, 1002
        assertEquals("0.15 0.15 0.00", totals());
        String cashback = rows(R.id.cashBackList);
        assertTrue(cashback, cashback.contains("R1017") && !cashback.contains("R1005") && cashback.contains("1 orders, 0.15"));
        // The empty view beside the cash list is shown because this partner has no withdrawals.
        assertEquals(View.VISIBLE, ((View) view(R.id.cashDrawList).getParent()).findViewById(R.id.emptyView).getVisibility());
    }

    @Test
    public void cashbackRecordsLoadMoreKeepsTheDayHeader() {
        synchronized (server) {
            for (int i = 0; i < 10; i++) {
                // Each copy of reward 0 gets a time from 2020-01-02 10:00 to 10:09; index 6 + i is
                // the copy just added, after the six seeded rewards.
                server.state().getAsJsonArray("rewards").add(server.state().getAsJsonArray("rewards").get(0).deepCopy());
                server.state().getAsJsonArray("rewards").get(6 + i).getAsJsonObject().addProperty("trade_time", "2020-01-02 10:0" + i + ":00");
            }
        }
        openAccount();
        // Six seeded rewards with six day headers, four copies under one new header, then header
        // and footer: 19.
        assertEquals(6 + 6 + 4 + 1 + 2, count(R.id.cashBackList)); // page 1: the ten newest under their days
        ListView list = view(R.id.cashBackList);
        // The footer is the adapter's last item; a fresh view of it is built and its content
        // clicked to ask for the next page.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.xlistview_footer_content).performClick();
        await(() -> count(R.id.cashBackList) > 19);
        // Nineteen plus the six remaining copies.
        assertEquals(19 + 6, count(R.id.cashBackList)); // page 2: same day, no new header
    }

    @Test
    public void bothListsAskAgainForAPageThatFailedToLoad() {
        synchronized (server) {
            for (int i = 0; i < 10; i++) {
                server.state().getAsJsonArray("rewards").add(server.state().getAsJsonArray("rewards").get(0).deepCopy());
                server.state().getAsJsonArray("draw_logs").add(server.state().getAsJsonArray("draw_logs").get(0).deepCopy());
            }
        }
        openAccount();
        // The counts before any further page is loaded.
        int cashback = count(R.id.cashBackList), cash = count(R.id.cashDrawList);
        for (int list : new int[]{R.id.cashBackList, R.id.cashDrawList}) {
            // For each list, the first load-more runs offline and fails; the second must fetch the
            // same page.
            offline(() -> loadMore(list));
            loadMore(list);
        }
        await(() -> count(R.id.cashBackList) > cashback && count(R.id.cashDrawList) > cash);
        assertEquals(cashback + 6, count(R.id.cashBackList)); // page 2: six more rewards of the same day
        // One more withdrawal row.
        assertEquals(cash + 1, count(R.id.cashDrawList));
    }

    private void loadMore(int id) {
        ListView list = view(id);
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.xlistview_footer_content).performClick();
        // The request gets 1500 of host time before the next step.
        host.run(1500);
    }

    @Test
    public void withdrawalFromTheMerchantsOwnBalanceAppearsInTheCashList() {
        openAccount();
        pickPartner(0, "1.59 2.59 1.00"); // the merchant itself, 1001
        click(R.id.ivWithdraw);
        // The withdrawal screen is ready once it shows the merchant's bank account number.
        await(() -> screen().contains("004512339"));
        assertTrue(screen(), screen().contains("ANZ") && screen().contains("Maple Street Cafe Ltd") && screen().contains("013-006"));
        // 0.10 from a balance of 1.59: balance becomes 1.49, income stays 2.59, extracted goes
        // from 1.00 to 1.10.
        type(R.id.edtAmount, "0.10");
        click(R.id.btnWithdraw);
        // Two withdrawals plus header and footer make four rows.
        await(() -> count(R.id.cashDrawList) == 4);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.pg2_withdraw_success), toast());
        assertEquals("1.49 2.59 1.10", totals());
        assertTrue(rows(R.id.cashDrawList), rows(R.id.cashDrawList).contains("0.10"));
        synchronized (server) {
            // The new log follows the seeded one; its client, amount, operator and short name are
            // checked.
            JsonObject log = server.state().getAsJsonArray("draw_logs").get(1).getAsJsonObject();
            assertEquals("1001 0.10 A100 ANZ", log.get("client_id").getAsString() + " " + log.get("amount").getAsString() + " "
                    + log.get("operator_id").getAsString() + " " + log.get("short_name").getAsString());
        }
    }

    @Test
    public void withdrawalNeedsAnAmountWithinTheBalance() {
        openAccount();
        click(R.id.ivWithdraw); // no partner picked: the partners after the merchant to choose from
        await(() -> screen().contains("118822007")); // the first one's own bank account
        assertTrue(screen(), screen().contains("CBA") && screen().contains("Maple Street North Inc") && screen().contains("062-000"));
        RadioGroup choices = view(R.id.rgPartners);
        assertEquals("Maple Street North Maple Harbour Kiosk", ((RadioButton) choices.getChildAt(0)).getText() + " "
                + ((RadioButton) choices.getChildAt(1)).getText());
        // With no amount typed the app refuses locally and shows its own prompt.
        click(R.id.btnWithdraw);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.coupon_input_amount), toast());
        type(R.id.edtAmount, "5");
        click(R.id.btnWithdraw);
        // 5 is above the first partner's balance of 0.15; the server's refusal is shown and the
        // form stays open.
        await(() -> toast().startsWith("The amount"));
        assertEquals("The amount exceeds the balance 0.15", toast());
        assertTrue(screen(), screen().contains("118822007"));
        synchronized (server) {
            // Only the seeded log remains, so no withdrawal was recorded.
            assertEquals(1, server.state().getAsJsonArray("draw_logs").size());
        }
    }

    @Test
    public void partnerWithoutABankAccountGetsTheServersError() {
        openAccount();
        click(R.id.ivWithdraw);
        await(() -> screen().contains("118822007"));
        ((RadioGroup) view(R.id.rgPartners)).getChildAt(1).performClick(); // Maple Harbour Kiosk, 1003
        // Choosing this partner makes the app ask for its bank account, which the server refuses.
        await(() -> "Bank account not found: 1003".equals(toast()));
        assertEquals("Bank account not found: 1003", toast());
    }
}
