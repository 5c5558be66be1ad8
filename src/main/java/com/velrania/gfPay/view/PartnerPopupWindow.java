package com.velrania.gfPay.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

/**
 * Popup holding the partner list.
 */
public class PartnerPopupWindow extends PopupWindow {

    public PartnerPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
    }

    /**
     * Makes the popup take focus and close on a touch outside it or on back.
     */
    public void initWindow() {
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
