// Stand-in for XTabLayout (com.androidkun.xtablayout, not served by any registry), written from the app's calls.
package com.androidkun.xtablayout;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;

/**
 * The design library's TabLayout does all the work: setupWithViewPager, setTabGravity, setTabMode,
 * setTabTextColors and setSelectedTabIndicatorColor are its own.
 */
public class XTabLayout extends TabLayout {

    public XTabLayout(Context context) {
        super(context);
    }

    public XTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
