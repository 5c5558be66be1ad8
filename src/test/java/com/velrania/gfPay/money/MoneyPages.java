/*
 * Helpers shared by the money pages' tests on top of JobTest: an Action with its page id and what
 * value, and the text a view shows.
 */
package com.velrania.gfPay.money;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrania.gfPay.JobTest;
import com.velrania.gfPay.bean.Action;

/** What the money pages' tests share. */
abstract class MoneyPages extends JobTest {

    protected static Action action(int id, int what) {
        Action action = new Action(id);
        action.what = what;
        return action;
    }

    /** The texts shown inside a view, one a line. */
    protected static String texts(View view) {
        // Hidden views give nothing, and neither do their children.
        if (view.getVisibility() != View.VISIBLE) return "";
        // A TextView ends the walk with its text and a newline.
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder out = new StringBuilder();
        // Other views give their children's texts depth first in child order; a view that is
        // neither a TextView nor a ViewGroup gives an empty string.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        return out.toString();
    }
}
