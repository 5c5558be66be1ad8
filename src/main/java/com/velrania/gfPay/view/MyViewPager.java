/*
 * Adds nothing to ViewPager: the constructor only passes the XML context and attributes on.
 */
package com.velrania.gfPay.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager of the welcome guide.
 */
public class MyViewPager extends ViewPager {

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
