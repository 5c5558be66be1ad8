package com.velrania.gfPay.customer;

import android.widget.ImageView;

import com.velrania.gfPay.JobTest;
import com.velrania.gfPay.R;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertNull;

/** Waits on what the screen shows, as the server's answers take a while on a busy machine. */
abstract class AreaTest extends JobTest {

    protected void await(BooleanSupplier shown) {
        for (int i = 0; i < 60 && !shown.getAsBoolean(); i++) host.run(250);
    }

    /** Signs in through the login page on top once its captcha is shown; leaves the login page. */
    protected void signIn(String account, String password) {
        await(() -> ((ImageView) view(R.id.verifyImg)).getDrawable() != null);
        type(R.id.tiAccount, account);
        type(R.id.tiPassword, password);
        type(R.id.verifyText, server.lastCaptchaCode());
        click(R.id.btnLogin);
        await(() -> host.top().findViewById(R.id.btnLogin) == null);
        assertNull(screen() + toast(), host.top().findViewById(R.id.btnLogin));
    }
}
