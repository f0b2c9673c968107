// Stand-in for the maker's UI library (com.mi.library): told when a wheel scroll starts and settles.
package com.mi.library.wheel;

public interface OnWheelScrollListener {

	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
