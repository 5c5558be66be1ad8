package com.velrania.gfPay;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrania.gfPay.bean.Action;
import com.velrania.gfPay.common.AppConfig;
import com.velrania.gfPay.http.request.ApiEndpoint;
import com.velrania.gfPay.image.ConfigUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;
import stubs.host.Host;
import stubs.server.StubServer;

import static org.junit.Assert.assertNotNull;

/**
 * A job as a user does it: the app under the Robolectric host, talking to the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
    protected StubServer server;
    protected Host host = new Host();

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0, "stubs/server/seed.json");
        System.setProperty("gfpay.server", server.baseUrl());
        // the app's singletons outlive one test in Robolectric's class loader
        for (String name : new String[]{"api.ApiManager", "api.AppService", "api.AccountApi", "api.CouponApi",
                "api.CustomerService", "api.InvoiceService", "api.MessageService", "api.SettlementManager",
                "api.TransactionManager", "fragment.MainFragment"}) {
            resetStatics(Class.forName("com.velrania.gfPay." + name));
        }
        AppConfig.registerInfo = null;
        ApiEndpoint.accountKey = "";
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    private static void resetStatics(Class<?> type) throws IllegalAccessException {
        for (Field field : type.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                    && field.getType() == type) {
                field.setAccessible(true);
                field.set(null, null);
            }
        }
    }

    @After
    public void stopServer() {
        host.closeAll();
        System.clearProperty("gfpay.server");
        server.stop();
    }

    /** Starts the app past its first-run guide; it shows the login page. */
    protected Activity launch() {
        ConfigUtils.putString(RuntimeEnvironment.getApplication(), "FIRST_START_APP", "0");
        host.launch();
        return host.run(2000);
    }

    /**
     * Runs the app until done, for up to 30 s of real time (the server's answers come in real
     * time); tells whether it is done.
     */
    protected boolean await(BooleanSupplier done) {
        for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            host.run(100);
        }
        boolean shown = done.getAsBoolean();
        host.run(300);
        return shown;
    }

    /** Launches and signs in through the login page, as the user types it. */
    protected Activity login(String account, String password) {
        launch();
        signIn(account, password);
        return host.top();
    }

    /** Signs in on the login page on top, once its captcha picture has come; leaves that page. */
    protected void signIn(String account, String password) {
        await(() -> ((ImageView) view(R.id.verifyImg)).getDrawable() != null);
        type(R.id.tiAccount, account);
        type(R.id.tiPassword, password);
        type(R.id.verifyText, server.lastCaptchaCode());
        click(R.id.btnLogin);
        await(() -> host.top().findViewById(R.id.btnLogin) == null);
        host.run(1000);
    }

    /** Opens a page the way the app does: GenericActivity with the page's Action. */
    protected Activity open(Action action) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GenericActivity.class);
        intent.putExtra("EXTRA_ACTION", action);
        host.start(intent);
        return host.run(1500);
    }

    protected Activity open(int id) {
        return open(new Action(id));
    }

    protected <T extends View> T view(int id) {
        T view = host.top().findViewById(id);
        assertNotNull("no view " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id), view);
        return view;
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    protected void type(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    protected Activity click(int id) {
        view(id).performClick();
        return host.run(1500);
    }

    protected String screen() {
        return Host.screen(host.top());
    }

    /** Does a step while the network is lost; waits for the failure's message. */
    protected void offline(Runnable step) {
        ShadowToast.reset();
        server.offline = true;
        step.run();
        await(() -> ShadowToast.shownToastCount() > 0);
        server.offline = false;
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
