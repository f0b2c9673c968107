// Stand-in for the maker's UI library (com.mi.library): told when the wheel's current item changes.
package com.mi.library.wheel;

public interface OnWheelChangedListener {

	void onChanged(WheelView wheel, int oldValue, int newValue);
}
