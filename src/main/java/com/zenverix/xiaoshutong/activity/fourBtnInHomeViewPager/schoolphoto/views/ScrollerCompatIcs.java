/*
 * Wraps Scroller.getCurrVelocity, which exists from API level 14, in a static helper marked
 * @TargetApi(14).
 */
package com.zenverix.xiaoshutong.activity.fourBtnInHomeViewPager.schoolphoto.views;

import android.annotation.TargetApi;
import android.widget.Scroller;

class ScrollerCompatIcs {
    @TargetApi(14)
    public static float getCurrVelocity(Scroller scroller) {
        return scroller.getCurrVelocity();
    }
}
