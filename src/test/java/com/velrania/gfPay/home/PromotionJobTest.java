/*
 * Exercises the promotions list, an activity's detail and the custom H5 page against the stub
 * server after a manager logs in. List tests count real rows by taking the header and footer views
 * off the adapter's count. The H5 test calls the page's JavaScript interface directly through
 * page(), and reads the server's mondelay flag under its lock.
 */
package com.velrania.gfPay.home;

import android.webkit.WebView;
import android.widget.ListView;

import com.velrania.gfPay.R;
import com.velrania.gfPay.bean.Action;
import com.velrania.gfPay.fragment.CustomH5Fragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Promotions (1002), an activity's detail (1006) and the custom H5 page (1031). */
public class PromotionJobTest extends HomeAreaTest {

    @Test
    public void promotionsListOpensAnActivitysDetail() {
        homeAfterLogin("manager", "manager123");
        open(1002);
        await(() -> host.top().findViewById(R.id.promotionList) != null);
        ListView list = view(R.id.promotionList);
        // Real rows start after the header views, so the first activity sits at this position.
        int first = list.getHeaderViewsCount();
        // The adapter count includes headers and footers; two activities remain once they are
        // taken off.
        assertEquals(2, list.getAdapter().getCount() - first - list.getFooterViewsCount());
        list.performItemClick(list.getChildAt(first), first, first);
        await(() -> host.top().findViewById(R.id.activity_title) != null);
        assertEquals("Coupon week", text(R.id.activity_title));
        // The activity time shown is yesterday's date in ISO form.
        assertEquals(java.time.LocalDate.now().minusDays(1).toString(), text(R.id.activity_time));
        assertEquals("<p>Coupons are free to issue this week.</p>",
                shadowOf((WebView) view(R.id.customWebView)).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void promotionsPageThatFailedIsAskedForAgain() {
        synchronized (server) {
            // Ten copies of activity index 3 make the list need a second page; twelve rows are
            // expected once it loads.
            for (int i = 0; i < 10; i++) server.state().getAsJsonArray("activities").add(server.state().getAsJsonArray("activities").get(3).deepCopy());
        }
        homeAfterLogin("manager", "manager123");
        open(1002);
        await(() -> host.top().findViewById(R.id.promotionList) != null);
        ListView list = view(R.id.promotionList);
        // The first footer tap runs offline, so that page fails; the second tap must ask for the
        // same page again, giving exactly twelve rows.
        offline(() -> click(R.id.xlistview_footer_content));
        click(R.id.xlistview_footer_content);
        await(() -> list.getAdapter().getCount() > 12);
        assertEquals(12, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }

    @Test
    public void customPageJoinsAndLeavesTheActivity() {
        homeAfterLogin("manager", "manager123");
        Action action = new Action(1031);
        action.arg3 = server.baseUrl() + "/act/mondelay";
        action.arg4 = "Mondelay";
        open(action);
        // The title comes from arg4 and the loaded URL from arg3.
        assertEquals("Mondelay", text(R.id.customweb_title));
        assertEquals(action.arg3, shadowOf((WebView) view(R.id.customWebView)).getLastLoadedUrl());

        page("{\"type\":\"cmd_join_mondelay\"}");
        await(() -> "You have joined the activity".equals(toast()));
        assertEquals("You have joined the activity", toast());
        // Joining sets the client's mondelay flag on the server.
        assertEquals(true, mondelay());
        // joining twice: the server's refusal is shown
        page("{\"type\":\"cmd_join_mondelay\"}");
        // Waits for the toast to change from the join message to the server's refusal.
        await(() -> !"You have joined the activity".equals(toast()));
        assertEquals("You have already joined this activity", toast());

        page("{\"type\":\"cmd_cancel_mondelay\"}");
        // Leaving must both clear the server flag and show its toast before the check goes on.
        await(() -> !mondelay() && "You have left the activity".equals(toast()));
        assertEquals("You have left the activity", toast());
        assertEquals(false, mondelay());
    }

    /** What the page's script calls: window.android.appCmd(cmd). */
    private void page(String cmd) {
        host.run(500);
        ((CustomH5Fragment.JsBridge) shadowOf((WebView) view(R.id.customWebView)).getJavascriptInterface("android")).appCmd(cmd);
    }

    private boolean mondelay() {
        synchronized (server) {
            // Read under the server's lock, as every other access to its state in these tests is.
            return server.state().getAsJsonObject("client").get("mondelay").getAsBoolean();
        }
    }
}
