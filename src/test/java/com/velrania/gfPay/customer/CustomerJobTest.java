/*
 * Drives the customer pages through JobTest's host: the customer list with its visit-count, amount
 * and sort filters, a customer's page where a remark is saved, and the keyword search grid. Rows
 * are read back by rendering each adapter position and taking its txtNickName text. Once a remark
 * is set, that text is the remark, as the "Regular, oat latte" row shows.
 */
package com.velrania.gfPay.customer;

import com.velrania.gfPay.JobTest;

import android.widget.AdapterView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.velrania.gfPay.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The customer list with its filters and sort (1041), a customer's remark (1042), search (1043). */
public class CustomerJobTest extends JobTest {

    /** The names the list or grid shows, in order. */
    private String names(int listId) {
        AdapterView<?> list = view(listId);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            // Each position is rendered afresh. Positions without a txtNickName view add nothing,
            // and every name found ends with ";".
            TextView name = list.getAdapter().getView(i, null, list).findViewById(R.id.txtNickName);
            if (name != null) out.append(name.getText()).append(';');
        }
        return out.toString();
    }

    private void awaitNames(int listId, String names) {
        // Waits for the expected names and then asserts, so a timeout reports the names actually
        // shown.
        await(() -> names.equals(names(listId)));
        assertEquals(names, names(listId));
    }

    private void clickRow(int listId, String name) {
        AdapterView<?> list = view(listId);
        for (int i = 0; i < list.getCount(); i++) {
            TextView text = list.getAdapter().getView(i, null, list).findViewById(R.id.txtNickName);
            // Every matching row is clicked, not just the first.
            if (text != null && name.contentEquals(text.getText())) list.performItemClick(null, i, 0);
        }
        host.run(1500);
    }

    private String remark(String customerId) {
        synchronized (server) {
            for (Object c : server.state().getAsJsonArray("customers")) {
                JsonObject customer = (JsonObject) c;
                if (customer.get("customer_id").getAsString().equals(customerId)) return customer.get("name_remark").getAsString();
            }
        }
        // Returns null when no customer has that id.
        return null;
    }

    @Test
    public void listFiltersSortsAndResets() {
        login("manager", "manager123");
        open(1041);
        awaitNames(R.id.lvCustomers, "Mia Wang;Regular, oat latte;Wei Zhang;Jun Chen;Hao Li;");
        // A cap of 3 visits with ascending sort leaves three customers. A lower amount bound of
        // 100 then keeps only Mia Wang.
        type(R.id.edtTimesEnd, "3");
        click(R.id.rbAsc);
        click(R.id.btnOK);
        awaitNames(R.id.lvCustomers, "Hao Li;Jun Chen;Mia Wang;");
        type(R.id.edtAmountBegin, "100");
        click(R.id.btnOK);
        awaitNames(R.id.lvCustomers, "Mia Wang;");

        // Reset brings back the full list, empties both fields and selects descending sort again.
        click(R.id.btnReset);
        awaitNames(R.id.lvCustomers, "Mia Wang;Regular, oat latte;Wei Zhang;Jun Chen;Hao Li;");
        assertEquals("", text(R.id.edtTimesEnd) + text(R.id.edtAmountBegin));
        assertEquals(R.id.rbDesc, ((RadioGroup) view(R.id.rgSort)).getCheckedRadioButtonId());
    }

    @Test
    public void detailShowsTheSavedRemark() {
        login("manager", "manager123");
        open(1041);
        awaitNames(R.id.lvCustomers, "Mia Wang;Regular, oat latte;Wei Zhang;Jun Chen;Hao Li;");
        clickRow(R.id.lvCustomers, "Wei Zhang");
        await(() -> "Wei Zhang".equals(text(R.id.txtNickName)));
        // The remark is typed with spaces around it; both the page and the server's name_remark
        // end up trimmed.
        type(R.id.edtRemark, " Likes green tea ");
        click(R.id.btnSave);
        await(() -> "Likes green tea".equals(text(R.id.txtNickName)));
        assertEquals("Likes green tea", text(R.id.txtNickName));
        assertEquals("Likes green tea", remark("C9001"));
    }

    @Test
    public void searchShowsTheGridAndOpensACustomer() {
        login("manager", "manager123");
        open(1041);
        click(R.id.txtSearch);
        // An empty keyword is refused with a toast.
        click(R.id.cmd);
        assertEquals("Please enter a keyword", toast());

        // "amy" and later "oat latte" both find the customer shown as "Regular, oat latte", so the
        // search matches the remark and at least one field the row does not show.
        type(R.id.edtKeyword, "amy");
        click(R.id.cmd);
        awaitNames(R.id.gvCustomers, "Regular, oat latte;");
        type(R.id.edtKeyword, "nobody");
        click(R.id.cmd);
        await(() -> screen().contains("No data"));
        assertTrue(screen(), screen().contains("No data"));

        type(R.id.edtKeyword, "oat latte");
        click(R.id.cmd);
        awaitNames(R.id.gvCustomers, "Regular, oat latte;");
        clickRow(R.id.gvCustomers, "Regular, oat latte");
        await(() -> host.top().findViewById(R.id.btnSave) != null);
        assertEquals("Regular, oat latte", text(R.id.txtNickName));
    }

    @Test
    public void refusedSearchShowsTheFailureView() {
        // launch() leaves the app signed out and the search page is opened directly. Its search is
        // refused, and the failure view with retry text is shown.
        launch();
        open(1043);
        type(R.id.edtKeyword, "amy");
        click(R.id.cmd);
        await(() -> screen().contains("Loading failed"));
        assertTrue(screen(), screen().contains("Loading failed, tap to retry"));
    }
}
