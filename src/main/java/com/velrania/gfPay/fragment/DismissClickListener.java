/*
 * Click listener that dismisses the dialog it was built with; AboutUsFragment attaches one to each
 * QR dialog's close icon.
 */
package com.velrania.gfPay.fragment;

import android.app.Dialog;
import android.view.View;

final class DismissClickListener implements View.OnClickListener {
    final Dialog dialog;

    DismissClickListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
    }
}
