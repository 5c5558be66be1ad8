/*
 * Drives the app end to end through the JobTest helpers for clicking, typing, reading toasts and
 * dumping the screen, then checks both what the app shows and what the in-process server recorded.
 * Server state is a JSON tree, and every helper here reads it only while holding the server's
 * monitor. Each test starts from launch() or login(). The private helpers bundle steps that
 * several tests repeat: loginPage, captcha, fingerprintPage, scanAndConfirm. A login code is taken
 * from the server's last issued captcha, so captcha() or lastCaptchaCode() must be read after the
 * picture has loaded and before typing.
 */
package com.velrania.gfPay.session;

import android.Manifest;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.velrania.gfPay.CertificateConfig;
import com.velrania.gfPay.JobTest;
import com.velrania.gfPay.MainActivity;
import com.velrania.gfPay.QRCodeActivity;
import com.velrania.gfPay.R;
import com.velrania.gfPay.StartActivity;
import com.velrania.gfPay.api.ApiManager;
import com.velrania.gfPay.bean.Action;
import com.velrania.gfPay.common.AppConfig;
import com.velrania.gfPay.fragment.FingerPrintFragment;
import com.velrania.gfPay.fragment.LoginNewFragment;
import com.velrania.gfPay.fragment.MainFragment;
import com.velrania.gfPay.fragment.QRCodeLoginFragment;
import com.velrania.gfPay.http.request.ApiEndpoint;
import com.velrania.gfPay.image.ConfigUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Region, log in, fingerprint login, QR login confirm, log out and change password. */
public class SessionJobTest extends JobTest {
    /**
     * The application context, used for preference lookups, system services and string resources
     * without going through whichever activity is on top.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** The user closes the app (back) and starts it again from its icon. */
    private Activity relaunch() {
        // Finishing the top activity before launch() mimics a fresh start, so the start screen
        // reads the stored region and session again; the returned activity is whatever run(1500)
        // reports on top after that wait.
        host.top().finish();
        host.launch();
        return host.run(1500);
    }

    private Fragment page() {
        // Resolves the fragment held in fragment_container of the top activity; if the top
        // activity is not a FragmentActivity the cast throws ClassCastException.
        return ((FragmentActivity) host.top()).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private String user(String name, String key) {
        synchronized (server) {
            // Scans the users array in order and returns the requested field of the first user
            // whose username matches, or null when none matches; a key missing from a matching
            // user ends in a NullPointerException.
            for (Object u : server.state().getAsJsonArray("users")) {
                if (((JsonObject) u).get("username").getAsString().equals(name)) return ((JsonObject) u).get(key).getAsString();
            }
        }
        return null;
    }

    /** The account signed in on the server for the app's device. */
    private String serverAccount() {
        synchronized (server) {
            // Device records are keyed by the device id with each '-' replaced by '_', so an id
            // ab-12 is looked up as ab_12; an empty account string means no one is signed in on
            // that device, as logOutEndsTheSession checks.
            return server.state().getAsJsonObject("devices").getAsJsonObject(AppConfig.getDevId().replace('-', '_')).get("account").getAsString();
        }
    }

    private void loginPage(String account, String password, String code) {
        // All three fields are filled and the button pressed even when a value is empty, so the
        // app's own empty-field checks produce the toasts the tests read.
        type(R.id.tiAccount, account);
        type(R.id.tiPassword, password);
        type(R.id.verifyText, code);
        click(R.id.btnLogin);
        // Waits out the login round trip so the toast and the next page are settled before callers
        // assert.
        host.run(1000);
    }

    /** The code drawn in the captcha picture, once the picture shows. */
    private String captcha() {
        // Polls at most 20 times at 500 ms steps, about 10 s in all, until the captcha picture has
        // a drawable; if it never loads, the server's last code is returned anyway.
        for (int i = 0; i < 20 && ((ImageView) view(R.id.verifyImg)).getDrawable() == null; i++) host.run(500);
        return server.lastCaptchaCode();
    }

    private String string(int id) {
        return app.getString(id);
    }

    @Test
    public void regionIsPickedAndRestoredAtTheNextLaunch() {
        // Signing in first stores a session, so the relaunch lands on StartActivity where the
        // region can be picked.
        login("manager", "manager123");
        assertTrue(screen(), relaunch() instanceof StartActivity);
        // Picking the US region stores login_domain "1" and switches the API base URL and the
        // certificate file at the same time.
        click(R.id.tv_login_type_usa);
        assertEquals("1", ConfigUtils.getString(app, "login_domain"));
        assertEquals("https://checkout-us.example", ApiEndpoint.baseUrl);
        assertEquals("alphapay.com.der", CertificateConfig.certificateFile);
        assertTrue(click(R.id.txtStart) instanceof MainActivity);
        assertTrue(screen(), page() instanceof MainFragment);

        // Blanking the three static fields proves that the next launch rebuilds them from the
        // stored login_domain instead of keeping values left in memory.
        AppConfig.baseUrl = ApiEndpoint.baseUrl = CertificateConfig.certificateFile = "";
        relaunch();
        assertEquals("https://checkout-us.example", AppConfig.baseUrl);
        assertEquals("alphapay.com.der", CertificateConfig.certificateFile);
        assertEquals("1", ConfigUtils.getString(app, "login_domain"));
        // Switching back to Canada stores "0" and restores that region's endpoint and certificate.
        click(R.id.iv_login_type_canada);
        assertEquals("0", ConfigUtils.getString(app, "login_domain"));
        assertEquals("https://checkout-ca.example", AppConfig.baseUrl);
        assertEquals("alphapay_certificate_new.der", CertificateConfig.certificateFile);
    }

    @Test
    public void loginShowsTheMainPage() {
        launch();
        // The first code is kept so the tap on the picture can be shown to fetch a different one.
        String first = captcha();
        assertNotNull(((ImageView) view(R.id.verifyImg)).getDrawable());
        click(R.id.verifyImg);
        assertNotEquals(first, server.lastCaptchaCode());
        // the device registered before the first captcha; its headers sign every request
        assertNotNull(AppConfig.registerInfo);
        assertTrue(ConfigUtils.getString(app, "user_register_info_").contains(AppConfig.getDevId()));
        // Uses the newest code, because the tap above replaced the first one.
        loginPage("manager", "manager123", server.lastCaptchaCode());
        assertEquals(string(R.string.user_login_success), toast());
        assertTrue(screen(), page() instanceof MainFragment);
        // A100 is the account id the server holds for the manager user; serverAccount then
        // confirms the server tied this device to that user.
        assertEquals("A100", ApiManager.getInstance(app).getAccountId());
        assertEquals("manager", serverAccount());
    }

    @Test
    public void loginRefusesEmptyFieldsAndAWrongPassword() {
        launch();
        // Each empty field is refused with its own message, checked in account, password, code
        // order.
        loginPage("", "manager123", "1234");
        assertEquals(string(R.string.user_login_need_account), toast());
        loginPage("manager", "", "1234");
        assertEquals(string(R.string.user_login_need_pwd), toast());
        loginPage("manager", "manager123", "");
        assertEquals(string(R.string.user_login_need_vcode), toast());
        String code = captcha();
        // A wrong password with a valid code is refused by the server, which also issues a fresh
        // captcha, so the old code no longer works.
        loginPage("manager", "wrong", code);
        assertEquals("Incorrect username or password", toast());
        assertNotEquals(code, server.lastCaptchaCode());
        assertTrue(page() instanceof LoginNewFragment);
        assertFalse(ApiManager.getInstance(app).isLoggedIn());
        // Open account starts a page whose Action extra carries the sign-up address in arg3.
        click(R.id.btnOpenAccount);
        assertEquals("https://www.merchant-portal.example/apply/", ((Action) host.top().getIntent().getSerializableExtra("EXTRA_ACTION")).arg3);
    }

    /** The fingerprint reader: Robolectric's fingerprint shadow, on a device with a screen lock. */
    private ShadowFingerprintManager reader() {
        // Fingerprint login needs the feature flag, a secure keyguard, detected hardware and
        // enrolled prints, and each is set here before the app checks them.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
        ShadowFingerprintManager reader = Shadow.extract(app.getSystemService(FingerprintManager.class));
        reader.setIsHardwareDetected(true);
        reader.setHasEnrolledFingerprints(true);
        return reader;
    }

    /** Signs in, switches fingerprint login on in the settings and starts the app again. */
    private ShadowFingerprintManager fingerprintPage() {
        ShadowFingerprintManager reader = reader();
        login("manager", "manager123");
        // The page open(1026) shows must hold ivFingerPrint; the switch is stored per account id,
        // here under app_finger_check_settings_A100.
        open(1026);
        click(R.id.ivFingerPrint);
        // The toast is used as the assertion message, so if the switch stays off the failure shows
        // the app's refusal text.
        assertEquals(toast(), "1", ConfigUtils.getString(app, "app_finger_check_settings_A100"));
        // The settings page is closed and given time first; relaunch then finishes the page
        // underneath and starts the app again.
        host.top().finish();
        host.run(500);
        relaunch();
        // With the switch stored, tapping start leads to the fingerprint page instead of the
        // password form.
        click(R.id.txtStart);
        assertTrue(screen(), page() instanceof FingerPrintFragment);
        return reader;
    }

    @Test
    public void fingerprintLogsIn() {
        // A successful read signs in and records the last fingerprint login time for the user.
        fingerprintPage().authenticationSucceeds();
        host.run(1000);
        assertTrue(screen(), page() instanceof MainFragment);
        assertNotNull(ConfigUtils.getString(app, "app_finger_print_time_last_time_manager"));
    }

    @Test
    public void fingerprintFailureAsksAgainAndPasswordLoginIsOffered() {
        // A failed read keeps the fingerprint page and shows the failure toast; txtChange is the
        // way out to the password form.
        fingerprintPage().authenticationFails();
        host.run(500);
        assertEquals(string(R.string.my_settings_finger_unlock_fail), toast());
        assertTrue(page() instanceof FingerPrintFragment);
        click(R.id.txtChange);
        assertTrue(screen(), page() instanceof LoginNewFragment);
    }

    /** Scans a web page's login code and confirms it; returns the confirm page. */
    private Activity scanAndConfirm(String scanned) {
        // The camera permission is granted before the scanner starts, and the text is passed
        // straight to onDecoded; with action_type 1 it leads to QRCodeLoginFragment, as the
        // assertion below checks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Intent scan = new Intent(app, QRCodeActivity.class).putExtra("action_type", 1);
        ((QRCodeActivity) host.start(scan)).onDecoded(scanned);
        Activity confirm = host.run(1500);
        assertTrue(screen(), page() instanceof QRCodeLoginFragment);
        click(R.id.btnSubmit);
        // The activity captured before the submit is returned, so callers can check whether the
        // server's answer finished it.
        return confirm;
    }

    /** The web-login code's record on the server (its username is empty while it waits). */
    private String webLogin(String code) {
        // Returns the username bound to the code: "" while it waits, null when the server has no
        // such code.
        synchronized (server) {
            for (Object l : server.state().getAsJsonArray("qr_logins")) {
                if (((JsonObject) l).get("code").getAsString().equals(code)) return ((JsonObject) l).get("username").getAsString();
            }
        }
        return null;
    }

    @Test
    public void scannedWebLoginIsConfirmed() {
        login("manager", "manager123");
        // WL7788 starts unclaimed, with an empty username.
        assertEquals("", webLogin("WL7788"));
        Activity confirm = scanAndConfirm("https://portal.example/qr_login/WL7788");
        assertEquals(string(R.string.user_login_success), toast());
        // A confirmed login closes the confirm page and binds the code to the user who scanned it.
        assertTrue(confirm.isFinishing());
        assertEquals("manager", webLogin("WL7788"));
    }

    @Test
    public void usedOrUnknownWebLoginCodeIsRefused() {
        login("manager", "manager123");
        // The first scan of WL7789 succeeds, so the second must be refused as used; the refused
        // page stays open and is finished by hand before the next scan.
        assertTrue(scanAndConfirm("https://portal.example/qr_login/WL7789").isFinishing());
        Activity again = scanAndConfirm("https://portal.example/qr_login/WL7789");
        assertEquals("This login code is unknown or has already been used", toast());
        assertFalse(again.isFinishing());
        again.finish();
        host.run(300);
        Activity unknown = scanAndConfirm("https://portal.example/qr_login/WL0000");
        assertEquals("This login code is unknown or has already been used", toast());
        assertFalse(unknown.isFinishing());
        // An unknown code leaves no record behind on the server.
        assertNull(webLogin("WL0000"));
    }

    @Test
    public void logOutEndsTheSession() {
        login("manager", "manager123");
        open(1026);
        // Logging out returns to the password form and clears both the local session and the
        // server's account for the device.
        click(R.id.txtExitLogin);
        assertTrue(screen(), page() instanceof LoginNewFragment);
        assertFalse(ApiManager.getInstance(app).isLoggedIn());
        assertEquals("", serverAccount());
    }

    @Test
    public void changedPasswordWorksAtTheNextLogin() {
        login("manager", "manager123");
        open(1026);
        // Old, new and repeated new passwords are typed before submitting; on success the server
        // stores the new password and the app signs out.
        click(R.id.rlPassword);
        type(R.id.edtOldPwd, "manager123");
        type(R.id.edtNewPwd, "maple2024");
        type(R.id.edtPwdCheck, "maple2024");
        click(R.id.btnSubmit);
        host.run(1000);
        assertEquals("maple2024", user("manager", "password"));
        assertTrue(screen(), page() instanceof LoginNewFragment);
        assertEquals("", serverAccount());
        // The old password is refused after the change, and the next attempt reuses the captcha
        // that refusal issued.
        loginPage("manager", "manager123", captcha());
        assertEquals("Incorrect username or password", toast());
        loginPage("manager", "maple2024", server.lastCaptchaCode());
        assertTrue(screen(), page() instanceof MainFragment);
    }

    @Test
    public void changePasswordChecksItsFields() {
        login("manager", "manager123");
        // open(1027) shows the same password form directly, without passing through the settings
        // page.
        open(1027);
        click(R.id.btnSubmit);
        assertEquals(string(R.string.my_settings_pwd_old), toast());
        type(R.id.edtOldPwd, "manager123");
        type(R.id.edtNewPwd, "maple2024");
        type(R.id.edtPwdCheck, "maple2025");
        click(R.id.btnSubmit);
        assertEquals(string(R.string.my_settings_pwd_check_fail), toast());
        // Only the old password and the repeat are retyped; the new field keeps maple2024, so the
        // repeat now matches and the old password is the one left to fail.
        type(R.id.edtOldPwd, "wrong");
        type(R.id.edtPwdCheck, "maple2024");
        click(R.id.btnSubmit);
        assertEquals("Incorrect old password", toast());
        // A refused change leaves the stored password as it was.
        assertEquals("manager123", user("manager", "password"));
    }
}
