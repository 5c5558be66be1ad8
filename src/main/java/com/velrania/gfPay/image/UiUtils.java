package com.velrania.gfPay.image;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.velrania.gfPay.view.PartnerPopupWindow;
import com.velrania.gfPay.view.PopupDialog;

/**
 * Lets pages draw under a see-through status bar and moves their top views below it; toasts,
 * dialogs, popups, sizes and keyboard helpers.
 */
public class UiUtils {

    /**
     * True when the system can draw the layout under the status bar, so top views need the
     * status bar height added (see fitStatusBar).
     */
    public static boolean isImmersiveMode() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * Makes the status bar transparent with the layout drawn under it. lightMode gives dark
     * status bar icons for light backgrounds (Android 6 and later).
     */
    public static void setStatusBarMode(Activity activity, boolean lightMode) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            return;
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (lightMode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.getDecorView().setSystemUiVisibility(flags);
    }

    /**
     * Adds the status bar height to the view's top padding, and to its height when that is
     * fixed, so its content starts below the status bar. Call once per view.
     */
    public static void fitStatusBar(Context context, View view) {
        int statusBarHeight = 0;
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resId);
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null && lp.height > 0) {
            lp.height += statusBarHeight;
            view.setLayoutParams(lp);
        }
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + statusBarHeight,
                view.getPaddingRight(), view.getPaddingBottom());
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int messageResId) {
        Toast.makeText(context, messageResId, Toast.LENGTH_SHORT).show();
    }

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Shows a spinner dialog and returns it so the caller can dismiss it.
     */
    public static Dialog showLoadingDialog(Context context) {
        return showLoadingDialog(context, null);
    }

    public static Dialog showLoadingDialog(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.show();
        return dialog;
    }

    /**
     * Shows view under title in a dialog without buttons; a touch outside closes it.
     */
    public static PopupDialog showViewDialog(Context context, String title, View view) {
        PopupDialog dialog = new PopupDialog(context, title, view);
        dialog.show();
        return dialog;
    }

    /**
     * Shows view with an OK button that calls listener and a Cancel button that closes. OK leaves
     * the dialog open: the listener closes it once it accepts the input.
     */
    public static void showViewDialog(Context context, int titleResId, View view, final DialogInterface.OnClickListener listener) {
        final AlertDialog dialog = new AlertDialog.Builder(context).setTitle(titleResId).setView(view)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, null).show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
            }
        });
    }

    /**
     * Shows message with an OK button that calls listener and a Cancel button that closes.
     */
    public static void showConfirmDialog(Context context, int titleResId, String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context).setTitle(titleResId).setMessage(message)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, listener).show();
    }

    /**
     * Shows the new-version text and the update notes. A forced update has no Cancel button and
     * cannot be dismissed with back.
     */
    public static void showUpdateDialog(Context context, int messageResId, String content, String title,
                                        boolean force, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title)
                .setMessage(context.getString(messageResId) + "\n" + content)
                .setCancelable(!force)
                .setPositiveButton(android.R.string.ok, listener);
        if (!force) {
            builder.setNegativeButton(android.R.string.cancel, null);
        }
        builder.show();
    }

    /**
     * Shows view across the bottom of the screen.
     */
    public static Dialog showBottomDialog(Context context, View view) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
        return dialog;
    }

    /**
     * A focusable popup of the given size in pixels (or MATCH_PARENT / WRAP_CONTENT) that closes
     * on a touch outside it or on back.
     */
    public static PartnerPopupWindow createPopupWindow(View view, int width, int height) {
        PartnerPopupWindow popup = new PartnerPopupWindow(view, width, height);
        popup.initWindow();
        return popup;
    }

    public static void setKeyboardVisible(Context context, View view, boolean visible) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (visible) {
            view.requestFocus();
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Sets the list's height to the sum of its rows, so it shows every row inside a scrolling
     * parent. Call after setting the adapter.
     */
    public static void setListViewHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(0, 0);
            height += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams lp = listView.getLayoutParams();
        lp.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(lp);
    }

    /**
     * textVisible false masks the text as a password.
     */
    public static void setupEditText(EditText editText, boolean textVisible) {
        editText.setTransformationMethod(textVisible ? null : PasswordTransformationMethod.getInstance());
    }
}
