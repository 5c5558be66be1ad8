/*
 * Builds a dialog from the view_popup_dialog layout, puts the title in its title view and the
 * caller's view in its content frame at full width; a tap outside cancels it.
 */
package com.velrania.gfPay.view;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velrania.gfPay.R;

/**
 * Dialog with a title above a given content view.
 */
public class PopupDialog extends Dialog {

    public PopupDialog(Context context, String title, View contentView) {
        super(context);
        // Must come before setContentView; it drops the window's own title bar so only the
        // layout's title shows.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_popup_dialog);
        ((TextView) findViewById(R.id.popup_dialog_title)).setText(title);
        ((FrameLayout) findViewById(R.id.popup_dialog_content)).addView(contentView,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setCanceledOnTouchOutside(true);
    }
}
