/*
 * Follows notices from the server's notices array into the app. It covers the message tab's list,
 * where bold titles mark unread notices, and a notice's detail page, which adds A100 to that
 * notice's read_by. It also covers a push notification-opened broadcast that carries a notice id
 * through login to its detail. Helpers render list rows and read read_by back from the server
 * state under its lock.
 */
package com.velrania.gfPay.customer;

import com.velrania.gfPay.JobTest;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.velrania.gfPay.GenericActivity;
import com.velrania.gfPay.MainActivity;
import com.velrania.gfPay.R;
import com.velrania.gfPay.bean.Action;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The notice list (1003), a notice's detail (1021, marked read) and an opened push notification. */
public class MessageJobTest extends JobTest {

    /** Each row's title, with "*" when it shows unread (bold). */
    private String rows() {
        ListView list = view(R.id.messageList);
        StringBuilder out = new StringBuilder();
        // Only positions between the header and footer views are rendered.
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            TextView title = list.getAdapter().getView(i, null, list).findViewById(R.id.tvTitle);
            // A bold title typeface marks a row unread; a null typeface counts as not bold.
            boolean bold = title.getTypeface() != null && title.getTypeface().getStyle() == Typeface.BOLD;
            out.append(title.getText()).append(bold ? "*;" : ";");
        }
        return out.toString();
    }

    private String readBy(String noticeId) {
        synchronized (server) {
            for (Object n : server.state().getAsJsonArray("notices")) {
                JsonObject notice = (JsonObject) n;
                // read_by comes back as its JSON text, such as ["A100"].
                if (notice.get("notice_id").getAsString().equals(noticeId)) return notice.get("read_by").toString();
            }
        }
        return null;
    }

    private void broadcast(String action, String extra) {
        Intent intent = new Intent(action);
        // setPackage limits delivery to this app's receivers, and the notice id travels in the
        // push library's extra key.
        intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        intent.putExtra("cn.jpush.android.EXTRA", extra);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        host.run(1500);
    }

    @Test
    public void aNoticeReadShowsReadInTheList() {
        login("manager", "manager123");
        await(() -> host.top().findViewById(R.id.tvTabMessage) != null);
        click(R.id.tvTabMessage);
        await(() -> rows().length() > 0);
        assertEquals("Holiday hours*;New Alipay rates*;Settlement schedule;", rows());

        ListView list = view(R.id.messageList);
        // Adding the header count makes the click land on the second notice, New Alipay rates.
        list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
        await(() -> host.top() instanceof GenericActivity && "New Alipay rates".equals(text(R.id.tvTitle)));
        assertEquals("From next month the Alipay rate is 1.5%.", text(R.id.tvContent));
        // The read is stored on the server after the page shows, so the test waits for it.
        await(() -> readBy("N3002").contains("A100"));
        assertEquals("[\"A100\"]", readBy("N3002"));

        host.top().finish();
        // Back on the main page the list is redrawn, and that notice is no longer bold.
        await(() -> host.top() instanceof MainActivity && rows().equals("Holiday hours*;New Alipay rates;Settlement schedule;"));
        assertEquals("Holiday hours*;New Alipay rates;Settlement schedule;", rows());
    }

    @Test
    public void anOpenedPushShowsTheNoticeAfterLogin() {
        Activity loginPage = launch();
        // A connection broadcast changes nothing; the login page stays on top.
        broadcast("cn.jpush.android.intent.CONNECTION", null);
        assertSame(loginPage, host.top());
        broadcast("cn.jpush.android.intent.NOTIFICATION_OPENED", "N3003");
        // Opening the notification starts MainActivity with an Action for page 1000 whose obj is
        // the notice id.
        assertTrue(host.top() != loginPage && host.top() instanceof MainActivity);
        Action action = (Action) host.top().getIntent().getSerializableExtra("EXTRA_ACTION");
        assertEquals(1000, action.fragIndex);
        assertEquals("N3003", action.obj);

        // After sign-in the notice's detail opens by itself and marks the notice read.
        signIn("manager", "manager123");
        await(() -> host.top() instanceof GenericActivity && "Holiday hours".equals(text(R.id.tvTitle)));
        assertEquals("Support is closed on the public holiday.", text(R.id.tvContent));
        await(() -> readBy("N3003").contains("A100"));
        assertEquals("[\"A100\"]", readBy("N3003"));
        host.top().finish();
        host.run(1500);
        assertTrue(screen(), screen().contains("Messages"));
    }
}
