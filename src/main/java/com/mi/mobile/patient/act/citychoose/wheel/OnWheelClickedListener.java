package com.mi.mobile.patient.act.citychoose.wheel;

import com.mi.library.wheel.WheelView;

/**
 * Notified when a wheel item is tapped, with that item's index.
 */
public interface OnWheelClickedListener {

    /**
     * Callback method to be invoked when current item clicked
     *
     * @param wheel the wheel view whose state has changed
     * @param itemIndex the index of clicked item
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}
