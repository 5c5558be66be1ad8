/*
 * Checks how AppService.checkVersion reports failures when the gfpay.server system property points
 * it at the stub server or at an address where nothing listens. checkVersion gathers the
 * callback's outcome in a list and pumps the main looper until something arrives. tearDown clears
 * the property and stops any server, so one test's setup does not reach the next.
 */
package com.velrania.gfPay.http;

import android.os.Looper;

import com.velrania.gfPay.api.AppService;
import com.velrania.gfPay.bean.VersionInfo;
import com.velrania.gfPay.common.Callback;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ApiEndpointTest {
    private StubServer server;

    @After
    public void tearDown() {
        System.clearProperty("gfpay.server");
        if (server != null) server.stop();
    }

    private List<String> checkVersion() throws InterruptedException {
        // Holds "ok" on success, or the error code and then its message on failure.
        final List<String> result = new ArrayList<>();
        new AppService(RuntimeEnvironment.getApplication()).checkVersion(new Callback<VersionInfo>() {
            @Override
            public void onSuccess(VersionInfo data) {
                result.add("ok");
            }

            @Override
            public void onError(String code, String errorMsg) {
                result.add(code);
                result.add(errorMsg);
            }
        });
        // Up to 500 rounds of idling the main looper and sleeping 10 ms, about five seconds,
        // ending as soon as a callback has added something; an empty list comes back if none did.
        for (int i = 0; i < 500 && result.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result;
    }

    @Test
    public void serverErrorAnswerReachesOnFailureWithItsMessage() throws Exception {
        // The seeded server answers this call with code 401 and a non-empty message.
        server = StubServer.start(0, "stubs/server/seed.json");
        System.setProperty("gfpay.server", server.baseUrl());
        List<String> result = checkVersion();
        assertEquals("401", result.get(0));
        assertTrue(result.get(1), result.get(1).length() > 0);
    }

    @Test
    public void noServerGivesFailureMinusOne() throws Exception {
        // Nothing listens on port 1 of the local host, so the connection fails and the failure is
        // reported with code "-1".
        System.setProperty("gfpay.server", "http://127.0.0.1:1");
        assertEquals("-1", checkVersion().get(0));
    }
}
