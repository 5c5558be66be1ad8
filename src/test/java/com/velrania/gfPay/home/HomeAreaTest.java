package com.velrania.gfPay.home;

import android.Manifest;
import android.app.Activity;
import android.widget.GridView;
import android.widget.ImageView;

import com.velrania.gfPay.JobTest;
import com.velrania.gfPay.R;
import com.velrania.gfPay.bean.Action;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;

import static org.robolectric.Shadows.shadowOf;

/** Waits on what the screen shows, as the server's answers take a while on a busy machine. */
abstract class HomeAreaTest extends JobTest {

    /** The last test's activities stay on the bus; a new bus keeps them from taking this test's events. */
    @Before
    public void newEventBus() throws Exception {
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    protected void await(BooleanSupplier shown) {
        for (int i = 0; i < 300 && !shown.getAsBoolean(); i++) {
            host.run(100);
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Signs in through the login page once its captcha is shown; waits for the home figures. */
    protected void signIn(String account, String password) {
        launch();
        await(() -> ((ImageView) view(R.id.verifyImg)).getDrawable() != null);
        type(R.id.tiAccount, account);
        type(R.id.tiPassword, password);
        type(R.id.verifyText, server.lastCaptchaCode());
        click(R.id.btnLogin);
        await(() -> host.top().findViewById(R.id.gv_menu) != null);
        await(() -> !text(R.id.tvTradeAmount).isEmpty());
    }

    /** The user has allowed the camera and media, which some menu entries ask for. */
    protected void allowMedia() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Taps the home menu grid's entry at this position; returns the page it opened. */
    protected Activity tapMenu(int position) {
        GridView grid = view(R.id.gv_menu);
        grid.performItemClick(grid.getChildAt(position), position, position);
        return host.run(1500);
    }

    protected int pageId(Activity page) {
        Action action = (Action) page.getIntent().getSerializableExtra("EXTRA_ACTION");
        return action == null ? -page.getIntent().getIntExtra("action_type", 0) : action.fragIndex;
    }
}
