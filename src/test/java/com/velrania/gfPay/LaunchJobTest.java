/*
 * Checks the app's launch paths under the JobTest harness: a fresh start opens the guide and
 * reaches the login page after three swipes, the manifest declares every permission
 * PermissionUtils asks for, and launch(), which stores the first-run flag beforehand, opens login
 * directly.
 */
package com.velrania.gfPay;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.velrania.gfPay.fragment.LoginNewFragment;
import com.velrania.gfPay.image.ConfigUtils;
import com.velrania.gfPay.image.PermissionUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Launch: the first run shows the guide, later runs go straight to the login page. */
public class LaunchJobTest extends JobTest {
    /**
     * Login counts as shown only when the activity is MainActivity and its fragment container
     * holds LoginNewFragment.
     */
    private boolean showsLogin(Activity activity) {
        return activity instanceof MainActivity && ((MainActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container) instanceof LoginNewFragment;
    }

    @Test
    public void firstRunShowsTheGuideThenTheLoginPage() {
        host.launch();
        assertTrue(host.run(1500) instanceof WelcomeGuideActivity);
        host.swipeLeft();
        host.swipeLeft();
        host.swipeLeft();
        assertTrue(screen(), showsLogin(host.top()));
        // After the guide, the first-run flag reads 0, the same value launch() stores to skip the
        // guide, and login_domain also reads 0.
        assertEquals("0", ConfigUtils.getString(RuntimeEnvironment.getApplication(), "FIRST_START_APP"));
        assertEquals("0", ConfigUtils.getString(RuntimeEnvironment.getApplication(), "login_domain"));
        // Back on the login page should finish the main activity, showing there is only one main
        // page.
        host.top().onBackPressed();
        host.run(500);
        assertTrue("one main page", host.top().isFinishing());
    }

    @Test
    public void manifestDeclaresEveryPermissionTheAppAsksFor() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        List<String> declared = Arrays.asList(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        assertTrue(declared.containsAll(Arrays.asList(PermissionUtils.mediaPermissions)));
        assertTrue(declared.containsAll(Arrays.asList(PermissionUtils.phonePermissions)));
    }

    @Test
    public void laterRunSkipsTheGuide() {
        Activity shown = launch();
        assertTrue(screen(), showsLogin(shown));
    }
}
