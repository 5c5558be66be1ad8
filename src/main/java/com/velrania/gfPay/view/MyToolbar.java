/*
 * Inflates view_toolbar into itself and keeps its back and title views, which the setters change
 * afterwards. Tapping back closes the hosting activity.
 */
package com.velrania.gfPay.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrania.gfPay.R;

/**
 * Top bar with a back button, which finishes the activity, and a centred title.
 */
public class MyToolbar extends RelativeLayout {
    private View backView;
    private TextView titleView;

    public MyToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this view as the root attaches the layout's children here, so the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.view_toolbar, this);
        backView = findViewById(R.id.toolbar_back);
        titleView = (TextView) findViewById(R.id.toolbar_title);
        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a context that is not an Activity, such as a ContextThemeWrapper, tapping
                // back does nothing.
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });
    }

    public void setBackVisible(boolean visible) {
        backView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setTitleText(int resId) {
        titleView.setText(resId);
    }
}
