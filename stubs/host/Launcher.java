/*
 * Host side (stand-in of the Android device): starts the payment server stand-in, points the app
 * at it (gfpay.server), launches the app under Robolectric and prints each screen it shows.
 * Run: mvn -q test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false [-Dlaunch.seconds=10]
 *      [-Dlaunch.swipes=N]: the user swipes N times (e.g. through the first-run guide) after start.
 */
package stubs.host;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void run() throws Exception {
        StubServer server = StubServer.start(Integer.getInteger("server.port", 0), "stubs/server/seed.json");
        System.setProperty("gfpay.server", server.baseUrl());
        System.out.println("payment server stand-in at " + server.baseUrl());
        try {
            Host host = new Host();
            String shown = show(null, host.launch());
            shown = show(shown, host.run(1500));
            for (int i = Integer.getInteger("launch.swipes", 0); i > 0; i--) {
                host.swipeLeft();
                shown = show(shown, host.top());
            }
            long seconds = Long.getLong("launch.seconds", 10);
            for (int i = 0; i < seconds * 2; i++) {
                shown = show(shown, host.run(500));
            }
        } finally {
            server.stop();
        }
    }

    private String show(String shown, Activity activity) {
        String screen = Host.screen(activity);
        if (!screen.equals(shown)) System.out.print(screen);
        return screen;
    }
}
