/*
 * Checks the My tab and the pages reached from it, including merchant details, bank, surcharge,
 * pay settings, settings, about, the walkthrough and the rows hidden by role. Most tests sign in
 * through myPage, which waits for the tab bar and the merchant id line, then tap rows and compare
 * the name of the newest fragment or the screen text with the view tags. Switches report their
 * state as the tag "0" or "1". Server effects are read from the JSON client object while holding
 * the server's monitor. await with a condition is used wherever a page must first load data, and
 * fixed host.run pauses are used elsewhere.
 */
package com.velrania.gfPay.settings;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.velrania.gfPay.JobTest;
import com.velrania.gfPay.MainActivity;
import com.velrania.gfPay.R;
import com.velrania.gfPay.bean.Action;
import com.velrania.gfPay.event.MessageEvent;
import com.velrania.gfPay.image.ConfigUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Locale;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The my page, its merchant pages and the settings. */
public class MySettingsJobTest extends JobTest {

    private void shows(String text) {
        // Fails with the whole screen dump as its message when the text has not appeared by the
        // time await gives up.
        assertTrue(screen(), await(() -> screen().contains(text)));
    }

    /** Signs in and opens the My tab. */
    private void myPage(String account, String password) {
        login(account, password);
        // The tab bar may not exist right after login, so its view is waited for before the click.
        await(() -> host.top().findViewById(R.id.tvTabMy) != null);
        click(R.id.tvTabMy);
        // The merchant id line shows the My page has loaded its data.
        shows("Merchant ID: MPLS");
    }

    private String page() {
        // The last fragment in the manager's list is taken as the page on top; an empty list would
        // throw IndexOutOfBoundsException.
        List<Fragment> all = ((FragmentActivity) host.top()).getSupportFragmentManager().getFragments();
        return all.get(all.size() - 1).getClass().getSimpleName();
    }

    private String client(String key) {
        synchronized (server) {
            // Reads one field of the server's merchant record as a string; a missing key ends in a
            // NullPointerException.
            return server.state().getAsJsonObject("client").get(key).getAsString();
        }
    }

    private AlertDialog dialog() {
        // The most recent AlertDialog Robolectric has seen, or null if none was shown.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void myPageShowsCurrentUsersMerchantAndOpensEachRow() {
        synchronized (server) {
            // Renaming the merchant on the server first proves the My page shows fresh data and
            // not a stale name.
            server.state().getAsJsonObject("client").addProperty("short_name", "Maple Cafe Two");
        }
        myPage("manager", "manager123");
        shows("Maple Cafe Two");
        // rows and pages are parallel arrays: tapping rows[i] must open pages[i], and each page is
        // closed again so every tap starts from the My page.
        int[] rows = {R.id.rlPartner, R.id.rlBank, R.id.rlSurcharge, R.id.rlPaySetting, R.id.rlSettings, R.id.rlAboutUs, R.id.rlQRCode, R.id.rlHelp};
        String[] pages = {"MyPartnerNewFragment", "MyBankNewFragment", "MySurchargeFragment", "MyPaySettingFragment",
                "MySettingsFragment", "AboutUsFragment", "PartnerQrCodeFragment", "CustomH5Fragment"};
        for (int i = 0; i < rows.length; i++) {
            click(rows[i]);
            assertEquals(pages[i], page());
            host.top().finish();
            host.run(300);
        }
    }

    @Test
    public void myPageOpensWithoutASignedInUser() {
        launch();
        // open(new Action(1004)) must show MyFragment even while nobody is signed in, with the
        // settings row still visible.
        open(new Action(1004));
        assertEquals("MyFragment", page());
        assertEquals(View.VISIBLE, view(R.id.rlSettings).getVisibility());
    }

    @Test
    public void rowsHiddenByRole() {
        myPage("cashier", "cashier123");
        // The cashier role hides the bank row and, inside settings, both password rows.
        assertEquals(View.GONE, view(R.id.rlBank).getVisibility());
        click(R.id.rlSettings);
        assertEquals(View.GONE, view(R.id.rlPassword).getVisibility());
        assertEquals(View.GONE, view(R.id.rlRefundPassword).getVisibility());
    }

    @Test
    public void merchantInfoShowsGroupsAndReloadsOnEvent1004() {
        myPage("manager", "manager123");
        click(R.id.rlPartner);
        shows("Maple Street Cafe Ltd");
        // The screen dump lists a group title, then each label and value indented by two spaces,
        // as in Business, Shop name, Maple Street Cafe.
        assertTrue(screen(), screen().contains("Business\n  Shop name\n  Maple Street Cafe\n"));
        synchronized (server) {
            server.state().getAsJsonObject("client").addProperty("company_name", "Maple Holdings");
        }
        // Posting MessageEvent 1004 on the default EventBus makes the page load again and pick up
        // the company name changed on the server.
        EventBus.getDefault().post(new MessageEvent(1004));
        shows("Maple Holdings");
    }

    @Test
    public void updateOneValueSavesAndMerchantInfoShowsIt() {
        myPage("manager", "manager123");
        click(R.id.rlPartner);
        shows("Business");
        RecyclerView list = view(R.id.recyclerView);
        // Scrolls to the end so the Contact phone row is laid out; only rows attached as children
        // can be searched.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        host.run(300);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_itemb_name);
            // Every attached row is checked, and the edit button of a row labelled Contact phone
            // is clicked.
            if (name != null && "Contact phone".equals(name.getText().toString())) list.getChildAt(i).findViewById(R.id.rl_edit).performClick();
        }
        host.run(1500);
        assertEquals("MyUpdateFragment", page());
        assertEquals("Contact phone", text(R.id.tv_key));
        // The edit page starts with the current value from the server record.
        assertEquals("4165550123", text(R.id.et_value));
        type(R.id.et_value, "4165550199");
        click(R.id.btnSubmit);
        await(() -> "MyPartnerNewFragment".equals(page()));
        assertEquals("Saved successfully", toast());
        assertEquals("4165550199", client("contact_phone"));
        // Back on the merchant page the list is looked up again and scrolled to the end before the
        // new number is sought.
        list = view(R.id.recyclerView);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shows("4165550199");
    }

    @Test
    public void modifyContactSavesNamePhoneAndEmail() {
        myPage("manager", "manager123");
        // Action 1023 opens the contact form, filled with the values the server holds.
        open(new Action(1023));
        assertEquals("Lena Park", text(R.id.edtContactName));
        type(R.id.edtContactName, "Ann Lee");
        type(R.id.edtContactPhone, "4165550777");
        type(R.id.edtContactEmail, "ann@maplecafe.example");
        click(R.id.btnSubmit);
        // Waits on the stored name, then checks the phone and email stored with it.
        await(() -> "Ann Lee".equals(client("contact_person")));
        assertEquals("Saved successfully", toast());
        assertEquals("4165550777", client("contact_phone"));
        assertEquals("ann@maplecafe.example", client("contact_email"));
        // Reopening after finishing shows the saved values come back from the server rather than
        // from the old form.
        host.top().finish();
        open(new Action(1023));
        assertEquals("Ann Lee", text(R.id.edtContactName));
        assertEquals("4165550777", text(R.id.edtContactPhone));
    }

    @Test
    public void formsRefuseEmptyUnchangedAndRefusedInput() {
        myPage("manager", "manager123");
        open(new Action(1023));
        // Submitting untouched values is refused first, then three empty fields are refused with
        // the contact message.
        click(R.id.btnSubmit);
        assertEquals("Nothing has changed", toast());
        type(R.id.edtContactName, "");
        type(R.id.edtContactPhone, "");
        type(R.id.edtContactEmail, "");
        click(R.id.btnSubmit);
        assertEquals("Please enter the contact information", toast());
        // An Action 2010 with an unknown label, an empty current value and a key the server lacks
        // opens the single-value form; an empty value is refused locally, and "x" is answered with
        // Nothing to change only after a wait.
        Action action = new Action(2010);
        action.arg3 = "Unknown";
        action.arg4 = "";
        action.arg5 = "no_such_key";
        open(action);
        click(R.id.btnSubmit);
        assertEquals("Please fill in this field", toast());
        type(R.id.et_value, "x");
        click(R.id.btnSubmit);
        await(() -> "Nothing to change".equals(toast()));
        assertEquals("Nothing to change", toast());
    }

    @Test
    public void bankAccountShowsTheServersEntries() {
        myPage("manager", "manager123");
        click(R.id.rlBank);
        shows("004512339");
        assertTrue(screen(), screen().contains("Bank\n  ANZ\n  Account name\n  Maple Street Cafe Ltd"));
    }

    @Test
    public void surchargeSettingsSaveSwitchesAndCustomerRate() {
        myPage("manager", "manager123");
        click(R.id.rlSurcharge);
        // Rates from the server show as label then percent, as in Alipay 1.6%.
        shows("Alipay\n  1.6%");
        assertTrue(screen(), screen().contains("Customer surcharge rate\n  1.2%"));
        // The tags are read only once the load has set them, so the taps below flip known states.
        await(() -> "0".equals(view(R.id.ivSurchargeQRCode).getTag()));
        // ivSurchargeQRCode goes from 0 to 1 and ivRequireRemark ends at 0, and the server stores
        // true and false to match.
        click(R.id.ivSurchargeQRCode);
        click(R.id.ivRequireRemark);
        await(() -> "0".equals(view(R.id.ivRequireRemark).getTag()));
        assertEquals("true", client("qrcode_surcharge"));
        assertEquals("false", client("require_remark"));
        assertEquals("1", view(R.id.ivSurchargeQRCode).getTag());
        click(R.id.rlUpdateSurcharge);
        ((EditText) dialog().findViewById(R.id.edtRate)).setText("3.5");
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.run(1500);
        assertEquals("Please enter a rate within the allowed range", toast());
        assertTrue(dialog().isShowing());
        assertEquals("3.5", ((EditText) dialog().findViewById(R.id.edtRate)).getText().toString());
        ((EditText) dialog().findViewById(R.id.edtRate)).setText("1.55");
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.run(1500);
        assertFalse(dialog().isShowing());
        shows("1.5500%");
        assertEquals("1.55", client("customer_surcharge_rate"));
    }

    @Test
    public void paySettingsSwitchCurrencyAndServerSwitches() {
        myPage("manager", "manager123");
        click(R.id.rlPaySetting);
        assertEquals("CAD", text(R.id.tv_setting_curreny));
        click(R.id.rlCurreny);
        // Confirming the currency dialog picks CNY, which is both shown and stored under
        // curreny_change.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.run(1500);
        assertEquals("CNY", text(R.id.tv_setting_curreny));
        assertEquals("CNY", ConfigUtils.getString(RuntimeEnvironment.getApplication(), "curreny_change"));
        await(() -> "0".equals(view(R.id.ivRequireCustomer).getTag()));
        click(R.id.ivRequireCustomer);
        await(() -> "1".equals(view(R.id.ivRequireCustomer).getTag()));
        assertEquals("true", client("require_custinfo"));
        assertEquals("1", view(R.id.ivRequireCustomer).getTag());
    }

    @Test
    public void paySettingsSwitchTappedAfterItsLoadFailedTurnsOnAsShown() {
        myPage("manager", "manager123");
        // With the server offline the pay settings load fails and the switch keeps its off state;
        // the server is back before the tap, so the save reaches it.
        server.offline = true;
        click(R.id.rlPaySetting);
        host.run(1500);
        server.offline = false;
        click(R.id.ivRequireCustomer); // shown off: the tap turns it on
        await(() -> "1".equals(view(R.id.ivRequireCustomer).getTag()));
        assertEquals("true", client("require_custinfo"));
    }

    @Test
    public void settingsFingerprintSwitchIsKeptPerAccountAndLogOut() {
        myPage("manager", "manager123");
        click(R.id.rlSettings);
        assertEquals("1.0", text(R.id.txtVersion));
        assertEquals(View.VISIBLE, view(R.id.rlRefundPassword).getVisibility());
        click(R.id.ivFingerPrint);
        // The switch is refused twice in order, first without the fingerprint feature, then
        // without a screen lock; it turns on only once the feature, the hardware, a secure
        // keyguard and an enrolled print are all present.
        assertEquals("This device does not support fingerprints", toast());
        assertEquals("0", view(R.id.ivFingerPrint).getTag());
        shadowOf(host.top().getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager fingerprints = Shadow.extract(host.top().getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        click(R.id.ivFingerPrint);
        assertEquals("Please set a screen lock first", toast());
        shadowOf(host.top().getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        fingerprints.setDefaultFingerprints(1);
        click(R.id.ivFingerPrint);
        assertEquals("1", view(R.id.ivFingerPrint).getTag());
        // The switch is stored per account id, A100 for manager, as "1" or "0".
        assertEquals("1", ConfigUtils.getString(host.top(), "app_finger_check_settings_A100"));
        click(R.id.ivFingerPrint);
        assertEquals("0", ConfigUtils.getString(host.top(), "app_finger_check_settings_A100"));
        // Logging out lands on MainActivity with the login button; signing in again shows the menu
        // grid.
        click(R.id.txtExitLogin);
        assertTrue(screen(), host.top() instanceof MainActivity && host.top().findViewById(R.id.btnLogin) != null);
        signIn("manager", "manager123");
        assertTrue(screen(), view(R.id.gv_menu).isShown());
    }

    @Test
    public void languageIsStoredRestartsMainActivityAndRequestsFollow() {
        myPage("manager", "manager123");
        click(R.id.rlSettings);
        assertEquals("en", deviceLanguage());
        click(R.id.rlLanguage);
        assertEquals(View.VISIBLE, view(R.id.ivSystem).getVisibility());
        // French is stored as language setting "4", MainActivity restarts with the French locale
        // and its tabs are translated, and the server later records fr for the device.
        click(R.id.rlfrench);
        assertEquals("4", ConfigUtils.getString(RuntimeEnvironment.getApplication(), "app_language_settings_"));
        assertTrue(screen(), host.top() instanceof MainActivity);
        assertEquals(Locale.FRANCE, host.top().getResources().getConfiguration().locale);
        assertEquals("Accueil Mon compte", text(R.id.tvTabHome) + " " + text(R.id.tvTabMy));
        await(() -> "fr".equals(deviceLanguage()));
        assertEquals("fr", deviceLanguage());
    }

    private String deviceLanguage() {
        synchronized (server) {
            JsonObject devices = server.state().getAsJsonObject("devices");
            // Reads the language of the first device key the server's keySet yields.
            return devices.getAsJsonObject(devices.keySet().iterator().next()).get("language").getAsString();
        }
    }

    @Test
    public void aboutPagesShowVersionAndQrImages() {
        myPage("manager", "manager123");
        click(R.id.rlAboutUs);
        assertEquals("1.0", text(R.id.txtVersion));
        click(R.id.rlwechat);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The WeChat row shows a dialog whose QR image has a drawable; Action 1029 then opens a
        // page labelling the version with the word Version.
        assertTrue(((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.iv_qrcode)).getDrawable() != null);
        open(new Action(1029));
        assertEquals("Version 1.0", text(R.id.txtVersion));
    }

    @Test
    public void walkthroughShowsFourPages() {
        myPage("manager", "manager123");
        click(R.id.rlSettings);
        click(R.id.rlInformation);
        ViewPager pager = view(R.id.viewpager);
        assertEquals(4, pager.getAdapter().getCount());
        assertTrue(((ImageView) pager.getChildAt(0)).getDrawable() != null);
    }

    @Test
    public void versionCheckOffersUpdateOnPlayBuildsWhenServerIsNewer() {
        myPage("manager", "manager123");
        click(R.id.rlSettings);
        // The package's metadata bundle is changed in place; removing CHANNEL below makes the app
        // stop offering the update.
        Bundle meta = shadowOf(host.top().getPackageManager()).getInternalMutablePackageInfo(host.top().getPackageName()).applicationInfo.metaData;
        // With the server's version equal to the app's 1.0, the check ends in a toast.
        assertEquals("This is the latest version", checkVersion());
        synchronized (server) {
            server.state().getAsJsonObject("version").addProperty("version", "1.1");
        }
        // A newer server version, 1.1, shows the update dialog, so checkVersion returns null.
        assertNull(checkVersion());
        assertTrue(dialog().isShowing());
        assertEquals("A new version is available\nFaster receipts and bug fixes.", shadowOf(dialog()).getMessage().toString());
        dialog().dismiss();
        // Without the CHANNEL entry the same newer version still reports latest, and no dialog
        // shows.
        meta.remove("CHANNEL");
        assertEquals("This is the latest version", checkVersion());
        assertFalse(dialog().isShowing());
    }

    /** Taps Version and waits for the answer: the toast shown, or null when a dialog shows instead. */
    private String checkVersion() {
        // Clears earlier toasts, so a null toast afterwards means the update dialog answered.
        ShadowToast.reset();
        click(R.id.rlVersion);
        // Waits for a toast or for a showing dialog titled Version update; && binds tighter than
        // ||, so the title check belongs only to the dialog branch.
        await(() -> toast() != null || dialog() != null && dialog().isShowing() && "Version update".equals(String.valueOf(shadowOf(dialog()).getTitle())));
        return toast();
    }
}
