/*
 * Host side (stand-in of the Android device): the application class that Robolectric starts for
 * the tests and the launcher. Fresco's native loader can't load on the JVM, so it is switched to
 * test mode before the app initialises Fresco.
 */
package stubs.host;

import com.facebook.soloader.SoLoader;
import com.velrania.gfPay.AlphaPayApplication;

import org.robolectric.shadows.ShadowChoreographer;

public class HostApplication extends AlphaPayApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        ShadowChoreographer.setPaused(true);
        super.onCreate();
    }
}
