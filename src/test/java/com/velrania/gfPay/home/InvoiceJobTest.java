/*
 * Drives the invoice assistant page as a logged-in manager against the stub server. It checks the
 * totals shown for a date range and for a partner, the PDF page, saving the PDF through
 * MediaStore, and sharing or e-mailing it. openLastWeek brings most tests to the same start: page
 * 3000 with last week's totals loaded. started returns the first intent the host recorded for the
 * system. Tests that change the server's state do so under its lock before acting on the page.
 */
package com.velrania.gfPay.home;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;

import com.github.barteksc.pdfviewer.PDFView;
import com.velrania.gfPay.R;
import com.velrania.gfPay.bean.Action;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The invoice assistant (3000), its PDF preview (1032), download and e-mail. */
public class InvoiceJobTest extends HomeAreaTest {

    /**
     * The range as the saved file name shows it: eight days ago and yesterday, each in yyyyMMdd
     * form, joined by a hyphen.
     */
    private final String week = day(-8) + "-" + day(-1);

    /**
     * Today shifted by plus days in BASIC_ISO_DATE form; plus -1 gives yesterday, plus -8 the
     * start of the week range.
     */
    private static String day(int plus) {
        return LocalDate.now().plusDays(plus).format(DateTimeFormatter.BASIC_ISO_DATE);
    }

    /** From the home menu, with last week's totals shown. */
    private void openLastWeek() {
        homeAfterLogin("manager", "manager123");
        allowMedia();
        // Menu entry seven must open page 3000; waiting for a non-empty amount lets the default
        // load finish before the week button asks for another range.
        assertEquals(3000, pageId(tapMenu(7)));
        await(() -> !text(R.id.txtTradeAmount).isEmpty());
        click(R.id.btnWeek);
        await(() -> text(R.id.txtTradeAmount).equals("301.23"));
    }

    /** The device screen (a chooser) the app asked Android for. */
    private Intent started() {
        // Only the earliest recorded intent is returned, so a test that starts several sees just
        // the first.
        await(() -> !host.systemIntents.isEmpty());
        return host.systemIntents.get(0);
    }

    @Test
    public void totalsForTheRangeAndThePartner() {
        openLastWeek();
        // The trade, settle, service fee and tip amounts are joined by spaces, so one assertion
        // shows all four on failure.
        assertEquals("301.23 261.41 3.48 8.50", text(R.id.txtTradeAmount) + " " + text(R.id.txtsettleAmount) + " "
                + text(R.id.txtServicefee) + " " + text(R.id.txtTip));
        // The title shows the same range as ISO dates joined by a tilde.
        assertEquals(LocalDate.now().minusDays(8) + "~" + LocalDate.now().minusDays(1), text(R.id.tv_invoice_title));
        ((ViewGroup) ((ViewGroup) view(R.id.partner)).getChildAt(0)).getChildAt(2).performClick(); // Maple Harbour Kiosk, after the merchant
        // The wait polls for the partner's total; the assertion after it repeats the check, so a
        // timeout still reports the value shown.
        await(() -> text(R.id.txtTradeAmount).equals("75.00"));
        assertEquals("75.00", text(R.id.txtTradeAmount));
    }

    @Test
    public void pdfPageShowsTheDownloadOnceTheNetworkIsBack() {
        login("manager", "manager123");
        // The PDF page is opened directly, with the invoice file URL for the week range in arg3.
        Action pdf = new Action(1032);
        pdf.arg3 = server.baseUrl() + "/api/v1.0/retail/app/invoice/file?begin=" + day(-8) + "&end=" + day(-1);
        // While the server is offline the first open must fail: the loading dialog closes and the
        // toast is not the login success message.
        server.offline = true;
        open(pdf);
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNotEquals(RuntimeEnvironment.getApplication().getString(R.string.user_login_success), toast());
        // The failed page is closed before the second open, so view lookups reach the new page.
        host.top().finish();
        server.offline = false;
        // a mounted card: the download is kept in the app's cache folder, which does not exist yet
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        open(pdf);
        // A page count above zero means the file was downloaded and rendered; the stub's invoice
        // has one page.
        await(() -> ((PDFView) view(R.id.pdfView)).getPageCount() > 0);
        assertEquals(1, ((PDFView) view(R.id.pdfView)).getPageCount());
    }

    @Test
    public void previewSavesThePdfToDownloadsAndShowsItsPages() {
        openLastWeek();
        click(R.id.btnpreview);
        await(() -> host.top().findViewById(R.id.pdfView) != null && ((PDFView) view(R.id.pdfView)).getPageCount() > 0);
        assertEquals(1, ((PDFView) view(R.id.pdfView)).getPageCount());
        // The first insert into the content resolver is the saved PDF, named with the week range
        // and typed application/pdf.
        ContentValues saved = shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertTrue(saved.getAsString(MediaStore.MediaColumns.DISPLAY_NAME), saved.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).endsWith(" eReceipt(" + week + ")"));
        assertEquals("application/pdf", saved.getAsString(MediaStore.MediaColumns.MIME_TYPE));

        // The share button starts a chooser; the ACTION_SEND inside it points at a Downloads
        // content URI, the same store the preview saved to.
        click(R.id.iv_share);
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(String.valueOf(share.getParcelableExtra(Intent.EXTRA_STREAM)).startsWith(MediaStore.Downloads.getContentUri(MediaStore.VOLUME_EXTERNAL).toString()));
    }

    @Test
    public void emailHandsTheDownloadedFileOn() {
        openLastWeek();
        click(R.id.btnsendemail);
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri file = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(String.valueOf(file), String.valueOf(file).startsWith(MediaStore.Downloads.getContentUri(MediaStore.VOLUME_EXTERNAL).toString()));
    }

    @Test
    public void refusedRequestsShowTheirMessages() {
        openLastWeek();
        synchronized (server) {
            // With every device entry removed from the server state, both requests below are
            // refused and their messages shown as toasts.
            server.state().getAsJsonObject("devices").entrySet().clear();
        }
        click(R.id.btnCreateInvoice);
        await(() -> "Invalid signature".equals(toast()));
        assertEquals("Invalid signature", toast());
        click(R.id.btnpreview);
        await(() -> "Failed to get the invoice".equals(toast()));
        assertEquals("Failed to get the invoice", toast());
        // After both refusals the invoice page is still on top.
        assertEquals(3000, pageId(host.top()));
    }

    @Test
    public void theMenuAsksOnlyForThePermissionsThisAndroidUses() {
        homeAfterLogin("manager", "manager123");
        tapMenu(7);
        // Only the permissions in the last request are compared.
        assertEquals("[android.permission.CAMERA, android.permission.READ_MEDIA_IMAGES]",
                Arrays.toString(shadowOf(host.top()).getLastRequestedPermission().requestedPermissions));
    }
}
