// Stand-in for the maker's UI library (com.mi.library): builds the swipe menu of one row.
package com.mi.library.swipelist;

public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
