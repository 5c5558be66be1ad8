/*
 * Checks three MerchantPayManager behaviours under Robolectric: the display text built from a
 * channel's fee, when an OrderPollCallback sets the manager's stopped flag and what it passes to
 * its wrapped Callback, and that a failed logo download leaves no cached file. Fee and order beans
 * are parsed from hand-written JSON with Gson.
 */
package com.velrania.gfPay.api;

import android.os.Environment;

import com.google.gson.Gson;
import com.velrania.gfPay.bean.OrderInfo;
import com.velrania.gfPay.bean.PaymentFee;
import com.velrania.gfPay.common.Callback;
import com.velrania.gfPay.image.Md5Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MerchantPayManagerTest {
    private final MerchantPayManager manager = MerchantPayManager.create(RuntimeEnvironment.getApplication());

    private PaymentFee.ChannelBean fee(String total, String surcharge, String tax) {
        // Only the fields the fee text reads are set; Gson leaves the rest at their defaults.
        String json = "{\"channels\":[{\"channel\":\"Alipay\",\"cny_total\":\"" + total + "\",\"cny_surcharge\":\""
                + surcharge + "\",\"cny_tax\":\"" + tax + "\"}]}";
        return new Gson().fromJson(json, PaymentFee.class).getChannels().get(0);
    }

    @Test
    public void feeTextSplitsTheSurchargeOff() {
        // A total of 105.50 with a 5.00 surcharge and 0.50 tax prints as 105.50 - 5.50 = 100.00,
        // plus 5.50 tagged as surcharge, so the tax is counted in the surcharge part.
        assertEquals("100.00 + 5.50(Surcharge)", manager.formatChannelFee(fee("105.50", "5.00", "0.50")));
        // With surcharge and tax both zero, only the total is printed, whether the zero is written
        // "0" or "0.00".
        assertEquals("20.00", manager.formatChannelFee(fee("20.00", "0", "0.00")));
    }

    private final List<String> results = new ArrayList<>();

    private OrderPollCallback poll() {
        // Every callback here shares the one manager, so the flag is reset in case an earlier poll
        // set it.
        manager.stopped = false;
        return new OrderPollCallback(manager, new Callback<String>() {
            @Override
            public void onSuccess(String data) {
                results.add("ok " + data);
            }

            @Override
            public void onError(String code, String errorMsg) {
                results.add("error " + code);
            }
        });
    }

    private OrderInfo order(String status, String transactionId) {
        // error_code is "E" plus the status, so an error result names the status that caused it. A
        // null transaction id is written as JSON null.
        return new Gson().fromJson("{\"order_id\":\"O1\",\"status\":\"" + status + "\",\"error_code\":\"E" + status
                + "\",\"system_transaction_id\":" + (transactionId == null ? "null" : "\"" + transactionId + "\"") + "}", OrderInfo.class);
    }

    @Test
    public void pollingStopsOnFailedOrPaidStatuses() {
        OrderPollCallback callback = poll();
        callback.onSuccess(order("2", null));
        assertFalse(manager.stopped);
        callback.onSuccess(order("5", null));
        assertFalse(manager.stopped);
        // Status 5 stops polling only once a transaction id is present, and only that case reaches
        // onSuccess with the order id.
        callback.onSuccess(order("5", "T9"));
        assertTrue(manager.stopped);

        poll().onSuccess(order("3", null));
        assertTrue(manager.stopped);
        // A request failure also stops polling, but no "error 500" reaches the results list, so it
        // is not passed to the wrapped callback.
        poll().onError("500", "down");
        assertTrue(manager.stopped);
        assertEquals("[ok O1, error E3]", results.toString());
    }

    @Test
    public void aFailedLogoDownloadLeavesNothingCached() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The file URI points into the cache directory at a file that is never created, so the
        // download must fail.
        String url = new File(RuntimeEnvironment.getApplication().getCacheDir(), "missing-logo.png").toURI().toString();
        manager.downloadQrImage(url, null);
        // Joining every thread whose class is nested in MerchantPayManager makes the check below
        // wait until the download has ended.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().startsWith(MerchantPayManager.class.getName() + "$")) thread.join();
        }
        assertFalse(new File(Environment.getExternalStorageDirectory(), "examplepay/" + Md5Utils.md5(url)).exists());
    }
}
