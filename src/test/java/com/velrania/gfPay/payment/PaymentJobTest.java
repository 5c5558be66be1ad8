/*
 * Tests the payment pages against the stub server: the receipt keypad and camera scanner, the bill
 * page and its payment QR code, group bills and the partner QR code. Tests log in with camera
 * permission granted and drive the keypad through keys(). They feed QR frames to the scanner
 * through scan() and check both the screen and copies of the server's records taken by find().
 * album() catches the images the app writes to the gallery, so their bytes can be checked as JPEG.
 */
package com.velrania.gfPay.payment;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.velrania.gfPay.JobTest;
import com.velrania.gfPay.QRCodeActivity;
import com.velrania.gfPay.R;
import com.velrania.gfPay.bean.Action;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Receipt and scanner, payment QR, bill QR, group bills, partner QR code. */
public class PaymentJobTest extends JobTest {

    private void loginWithCamera() {
        // Granted before login, so the scanner finds the camera permission already there.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        login("manager", "manager123");
    }

    /** Taps keypad keys: digits, '.', '+', and '<' for delete. */
    private void keys(String keys) {
        for (char c : keys.toCharArray()) {
            int[] digits = {R.id.v0, R.id.v1, R.id.v2, R.id.v3, R.id.v4, R.id.v5, R.id.v6, R.id.v7, R.id.v8, R.id.v9};
            // A digit's key is picked by c - '0'; '.', '+' and '<' map to dot, add and delete.
            view(c == '.' ? R.id.vDot : c == '+' ? R.id.vAdd : c == '<' ? R.id.vDel : digits[c - '0']).performClick();
        }
    }

    /** Holds the code (or nothing, for null) before the scanner's camera: one NV21 preview frame. */
    private void scan(String code) throws Exception {
        assertTrue(screen(), host.top() instanceof QRCodeActivity);
        // The camera is read from the scanner's private field by reflection, so its preview
        // callback can be fired.
        Field field = QRCodeActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(host.top());
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code is drawn in a square as tall as the preview; for null "-" is encoded only to
        // keep the call valid, and every pixel comes out white.
        BitMatrix code2d = new QRCodeWriter().encode(code == null ? "-" : code, BarcodeFormat.QR_CODE, size.height, size.height);
        // NV21 holds width × height luma bytes and then half as many chroma bytes: a 640×480
        // preview needs 307200 + 153600 = 460800.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            // Only luma is written: 0 where the code has a dark module inside the square, 255
            // everywhere else, including the strip to its right.
            for (int x = 0; x < size.width; x++) frame[y * size.width + x] = (byte) (code != null && x < size.height && code2d.get(x, y) ? 0 : 255);
        }
        shadowOf(camera).invokePreviewCallback(frame);
        host.run(2500);
    }

    private Action page() {
        // The top page's Action, giving its page id and arguments.
        return (Action) host.top().getIntent().getSerializableExtra("EXTRA_ACTION");
    }

    private JsonObject find(String list, String key, String value) {
        synchronized (server) {
            for (Object o : server.state().getAsJsonArray(list)) {
                // The first record whose field equals the value is returned as a deep copy, so it
                // can be read outside the lock; null if none matches.
                if (((JsonObject) o).get(key).getAsString().equals(value)) return ((JsonObject) o).deepCopy();
            }
        }
        return null;
    }

    /** The gallery: what the app writes to its next four new images. */
    private List<ByteArrayOutputStream> album() {
        List<ByteArrayOutputStream> images = new ArrayList<>();
        for (int i = 1; i <= 4; i++) {
            images.add(new ByteArrayOutputStream());
            // The shadow resolver hands out these streams for image ids 1 to 4, in that order.
            shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerOutputStream(
                    Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + i), images.get(i - 1));
        }
        return images;
    }

    private boolean jpeg(byte[] image) {
        // Every JPEG starts with the bytes FF D8.
        return image.length > 2 && (image[0] & 0xff) == 0xff && (image[1] & 0xff) == 0xd8;
    }

    private String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Taps the home menu entry with this label. */
    private void menu(int label) {
        AdapterView<?> grid = view(R.id.gv_menu);
        // Every entry with a matching label is clicked; none clicks nothing, and the host still
        // runs 1500.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (((TextView) grid.getChildAt(i).findViewById(R.id.text_menu_name)).getText().toString().equals(string(label))) {
                grid.performItemClick(grid.getChildAt(i), i, i);
            }
        }
        host.run(1500);
    }

    private void confirm() {
        // Presses the positive button of the latest alert dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(500);
    }

    @Test
    public void receiptScansThePayCodeAndOpensThePaidOrder() throws Exception {
        loginWithCamera();
        open(1007);
        keys("12.5");
        type(R.id.edtRemark, "Table 7");
        click(R.id.vScan);
        scan("134567890123456789");
        // Polls in 200 steps for up to 15 seconds of wall time until the order page, 1011, is on
        // top.
        for (long end = System.currentTimeMillis() + 15000; page().fragIndex != 1011 && System.currentTimeMillis() < end; ) host.run(200);
        assertEquals(1011, page().fragIndex);
        assertEquals("R1021", page().arg3);
        host.run(2000);
        assertTrue(screen(), screen().contains("R1021"));
        JsonObject order = find("orders", "order_id", "R1021");
        // The server's record of the new order R1021 holds the amount, surcharge, currency,
        // channel and remark shown below.
        assertEquals("5", order.get("status").getAsString());
        assertEquals("12.50 0.15 CAD Wechat Table 7", order.get("amount").getAsString() + " " + order.get("surcharge").getAsString() + " "
                + order.get("currency").getAsString() + " " + order.get("channel").getAsString() + " " + order.get("remark").getAsString());
    }

    @Test
    public void receiptKeypadFeeCurrencyAndRefusals() throws Exception {
        loginWithCamera();
        open(1007);
        click(R.id.vScan);
        // A scan with a zero amount is refused before the scanner opens.
        assertEquals(string(R.string.payment_zero_price_error), toast());
        keys("12.5+7.123");
        // The third decimal is ignored: 12.5 + 7.12 = 19.62.
        assertEquals("12.5+7.12 19.62", text(R.id.tvInput) + " " + text(R.id.tvResult));
        // Nine deletes clear the input.
        keys("<<<<<<<<<");
        // The second dot in 12.5 is ignored: 3 + 12.5 = 15.50.
        keys("3+12.5.");
        assertEquals("3+12.5 15.50", text(R.id.tvInput) + " " + text(R.id.tvResult));
        keys("<<");
        // Two deletes drop "5" and "."; 3 + 12 shows as 15 with no decimals.
        assertEquals("3+12 15", text(R.id.tvInput) + " " + text(R.id.tvResult));
        keys(".5");
        click(R.id.detail);
        ListView fees = ShadowDialog.getLatestDialog().findViewById(R.id.cny_amounts);
        // The fee dialog's first row shows the converted price plus its surcharge.
        assertEquals("80.58 + 1.07(Surcharge)", ((Map<?, ?>) fees.getAdapter().getItem(0)).get("price"));
        ShadowDialog.getLatestDialog().dismiss();
        click(R.id.ll_exchange);
        confirm();
        // After the confirmed switch the total keeps its value under the other currency's symbol.
        assertEquals("¥ 15.50", text(R.id.tvcurrency) + " " + text(R.id.tvResult));
        click(R.id.vScan);
        // A frame with no code leaves the scanner open.
        scan(null);
        assertTrue(host.top() instanceof QRCodeActivity);
        scan("281234567890123456");
        // With no remark typed this code is refused, and no order R1021 is made.
        assertEquals("A remark is required", toast());
        assertEquals(null, find("orders", "order_id", "R1021"));
    }

    @Test
    public void scannerHandsEachCodeToItsCaller() throws Exception {
        loginWithCamera();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        menu(R.string.user_login_by_qr_code_login);
        scan("QL4711");
        assertEquals(1039 + " QL4711", page().fragIndex + " " + page().arg3);
        // Finishing the page returns to home for the next menu entry.
        host.top().finish();
        host.run(500);
        menu(R.string.home_Scan_Refund);
        scan("R1006");
        assertEquals(1011 + " R1006", page().fragIndex + " " + page().arg3);
        open(1018);
        click(R.id.layout_scan);
        scan("rp:coupon/G880001");
        // A coupon code opens page 4003 with the card's details.
        assertEquals(4003, page().fragIndex);
        assertTrue(screen(), screen().contains("Maple gift card 50"));
    }

    /** Types a bill on the bill page (1033) and generates its code; the payment QR page (1008) shows it. */
    private void generateBill() {
        open(1033);
        click(R.id.btn_generate_code);
        assertEquals(string(R.string.payment_zero_price_error), toast());
        // 5.5 + 7 gives the bill's 12.50.
        keys("5.5+7");
        type(R.id.edtRemark, "Table 9");
        click(R.id.ivAvailDate);
        ListView terms = ShadowDialog.getLatestDialog().findViewById(R.id.lvTerms);
        assertEquals("3 hours", terms.getAdapter().getItem(1));
        // Row 1, "3 hours", is stored on the bill as "3h".
        terms.performItemClick(null, 1, 1);
        click(R.id.iv_show_pre);
        // The pre-authorisation check is ticked in the popup and confirmed, so the bill stores
        // true.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.iv_pre_check).performClick();
        confirm();
        click(R.id.btn_generate_code);
        host.run(1500);
    }

    @Test
    public void billPageCreatesTheBillAndShowsItsCode() throws Exception {
        loginWithCamera();
        generateBill();
        JsonObject bill = find("bills", "bill_id", "B5002");
        assertEquals("12.50 3h true Table 9", bill.get("amount").getAsString() + " " + bill.get("expire").getAsString() + " "
                + bill.get("pre_authorization").getAsString() + " " + bill.get("remark").getAsString());
        assertEquals(1008, page().fragIndex);
        assertEquals("$12.50 Remark: Table 9", text(R.id.qr_total_amount) + " " + text(R.id.payRemark));
        Bitmap qr = ((BitmapDrawable) ((ImageView) view(R.id.qr_imageView)).getDrawable()).getBitmap();
        // The QR bitmap is read back with the ZXing reader and must decode to the bill's URL.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        assertEquals("https://pay.example/bill/B5002", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText());
    }

    @Test
    public void paymentCodeIsSavedAndShared() throws Exception {
        loginWithCamera();
        generateBill();
        // The album is set up before saving, so the saved image lands in stream 0.
        List<ByteArrayOutputStream> album = album();
        click(R.id.layout_save);
        assertEquals(string(R.string.payment_save_qrcode_ok), toast());
        assertTrue(jpeg(album.get(0).toByteArray()));
        click(R.id.layout_share);
        ShadowDialog.getLatestDialog().findViewById(R.id.rlShareLinks).performClick();
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The link share sends text with the merchant, the amount and the bill's URL.
        assertEquals("Maple Street Cafe asks you to pay $12.50\nhttps://pay.example/bill/B5002", link.getStringExtra(Intent.EXTRA_TEXT));
        click(R.id.layout_share);
        ShadowDialog.getLatestDialog().findViewById(R.id.rlShareEmail).performClick();
        Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The e-mail share writes a second image and attaches its URI; the QR share then writes a
        // third.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/2", String.valueOf(mail.getParcelableExtra(Intent.EXTRA_STREAM)));
        assertTrue(jpeg(album.get(1).toByteArray()));
        click(R.id.layout_share);
        ShadowDialog.getLatestDialog().findViewById(R.id.rlShareQRCode).performClick();
        Intent image = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/3", String.valueOf(image.getParcelableExtra(Intent.EXTRA_STREAM)));
        assertTrue(jpeg(album.get(2).toByteArray()));
    }

    @Test
    public void groupBillIsListedWithItsOrdersAndClosed() {
        loginWithCamera();
        open(1044);
        assertTrue(screen(), screen().contains("Open"));
        ListView bills = view(R.id.lvBills);
        // Position 1 of the bills list opens group bill page 1045.
        bills.performItemClick(null, 1, 1);
        host.run(2000);
        assertEquals(1045, page().fragIndex);
        // The order row shows its id, the server's creation time, the amount and the next order
        // id.
        assertTrue(screen(), screen().contains("R1013\n  " + find("orders", "order_id", "R1013").get("create_time").getAsString() + "\n  8.80\n  R1017"));
        click(R.id.btnClose);
        assertEquals("closed", find("bills", "bill_id", "B5001").get("status").getAsString());
        // After closing, the status reads Closed and the close button is gone.
        assertEquals("Closed " + View.GONE, text(R.id.txtStatus) + " " + view(R.id.btnClose).getVisibility());
        host.top().finish();
        host.run(1000);
        assertTrue(screen(), screen().contains("Closed"));
        Action more = new Action(1046);
        more.arg3 = "B5001";
        open(more);
        ListView orders = view(R.id.lvOrders);
        // Two of the adapter's items are not orders, leaving two orders.
        assertEquals(2, orders.getAdapter().getCount() - 2);
        // Position 2 opens the order page for R1017.
        orders.performItemClick(null, 2, 2);
        host.run(1500);
        assertEquals(1011 + " R1017", page().fragIndex + " " + page().arg3);
    }

    @Test
    public void partnerCodeIsFetchedCachedAndSaved() throws Exception {
        loginWithCamera();
        open(1012);
        assertTrue(((ImageView) view(R.id.ivQRCode)).getDrawable() instanceof BitmapDrawable);
        File cached = new File(Environment.getExternalStorageDirectory(), "demowallet/partner_qr_code_MPLS_A100_CAD_1.jpg");
        // The fetched code is cached as a JPEG under external storage.
        assertTrue(jpeg(Files.readAllBytes(cached.toPath())));
        List<ByteArrayOutputStream> album = album();
        click(R.id.txtSave);
        assertEquals(string(R.string.payment_save_qrcode_ok), toast());
        assertTrue(jpeg(album.get(0).toByteArray()));
        click(R.id.tv_unionpay);
        // Switching channels caches a second file whose name ends in 0, and the filter stays
        // hidden.
        assertTrue(new File(cached.getParent(), "partner_qr_code_MPLS_A100_CAD_0.jpg").exists());
        assertFalse(view(R.id.txtfilter).getVisibility() == View.VISIBLE);
    }
}
