package com.velrania.gfPay.money;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrania.gfPay.JobTest;
import com.velrania.gfPay.R;
import com.velrania.gfPay.bean.Action;

import java.util.function.BooleanSupplier;

/** What the money pages' tests share. */
abstract class MoneyPages extends JobTest {

    /** Runs the host, in real time too, until the condition holds (server answers come on their own thread). */
    protected void await(BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            host.run(100);
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        host.run(300);
    }

    /** Signs in as the manager once the captcha is on screen. */
    protected void signIn() {
        launch();
        await(() -> ((ImageView) view(R.id.verifyImg)).getDrawable() != null);
        type(R.id.tiAccount, "manager");
        type(R.id.tiPassword, "manager123");
        type(R.id.verifyText, server.lastCaptchaCode());
        click(R.id.btnLogin);
        await(() -> "Logged in".equals(toast()));
    }

    protected static Action action(int id, int what) {
        Action action = new Action(id);
        action.what = what;
        return action;
    }

    /** The texts shown inside a view, one a line. */
    protected static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder out = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        return out.toString();
    }
}
