package com.velrania.gfPay.home;

import android.Manifest;
import android.app.Activity;
import android.widget.GridView;

import com.velrania.gfPay.JobTest;
import com.velrania.gfPay.R;
import com.velrania.gfPay.bean.Action;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** Waits on what the screen shows, as the server's answers take a while on a busy machine. */
abstract class HomeAreaTest extends JobTest {

    /** Signs in; waits for the home figures. */
    protected void homeAfterLogin(String account, String password) {
        login(account, password);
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
