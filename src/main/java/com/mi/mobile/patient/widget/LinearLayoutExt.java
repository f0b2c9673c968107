/*
 * Turns touches on a LinearLayout into a double-tap callback. setTouchListener installs a private
 * touch listener that counts ACTION_DOWN events. When two downs arrive within one second, it fires
 * onDoubleClickListner once and raises the loading flag. That flag blocks further callbacks until
 * setLoading(false) clears it.
 */
package com.mi.mobile.patient.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class LinearLayoutExt extends LinearLayout {


    /**
     * Set on each accepted double tap and cleared only through setLoading, so callers must reset
     * it when their work ends.
     */
    boolean isLoading = false;// 当前是否在加载中

    int clickCount = 0;
    long firClickTime = 0;
    long secClickTime = 0;

    public LinearLayoutExt(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LinearLayoutExt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinearLayoutExt(Context context) {
        super(context);
    }

    public void setLoading(boolean loadingFlag) {
        isLoading = loadingFlag;
    }

    private OnTouchListener onTouch = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only ACTION_DOWN counts. For example, downs at 0 ms and 700 ms fire the callback,
            // while downs at 0 ms and 1500 ms do not; either way the pair is reset, so the next
            // down starts a new count.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                clickCount++;
                if (clickCount == 1) {
                    firClickTime = System.currentTimeMillis();
                } else if (clickCount == 2) {
                    secClickTime = System.currentTimeMillis();
                    if (secClickTime - firClickTime < 1000) {
                        if (!isLoading) {
                            isLoading = true;
                            listener.onDoubleClickListner();
                        }
                    }
                    clickCount = 0;
                    firClickTime = 0;
                    secClickTime = 0;
                }
            }
            // Consumes every event so this view keeps receiving the rest of each gesture.
            return true;
        }
    };

    public void setTouchListener(TouchListener mListener) {
        this.setOnTouchListener(onTouch);
        this.listener = mListener;
    }


    private TouchListener listener;

    public interface TouchListener {
        void onDoubleClickListner();
    }
}
