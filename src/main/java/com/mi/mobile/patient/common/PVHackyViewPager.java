/*
 * ViewPager whose touch interception catches IllegalArgumentException and
 * ArrayIndexOutOfBoundsException from the base class. It logs them and reports no interception, so
 * the event continues to the child view.
 */
package com.mi.mobile.patient.common;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

/**
 * HackyViewPager
 */
public class PVHackyViewPager extends ViewPager {

    private static final String TAG = "HackyViewPager";

    public PVHackyViewPager(Context context) {
        super(context);
    }

    public PVHackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Stays false when either exception is caught, which leaves the touch with the page's
        // child.
        boolean result = false;
        try {
            result = super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "hacky viewpager error1");
        } catch (ArrayIndexOutOfBoundsException e) {
            Log.e(TAG, "hacky viewpager error2");
        }
        return result;
    }
}
