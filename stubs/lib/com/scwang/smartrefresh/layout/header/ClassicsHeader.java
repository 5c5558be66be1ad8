// Stand-in for SmartRefreshLayout 1.x's ClassicsHeader in this build: the pull indicator is not
// rebuilt, so this header is an empty view that draws nothing.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ClassicsHeader extends FrameLayout {

    public ClassicsHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
