/*
 * A missing letter counts as "#", and equal letters return 0 before the "@" and "#" rules apply.
 * Otherwise String.compareTo orders by char code, so "a" sorts after "Z".
 */
package com.mi.mobile.patient.sliderbar;

import java.util.Comparator;

/**
 * 根据拼音首字母排序：字母升序，"@" 排最前，"#" 排最后
 */
public class PinyinComparator implements Comparator<SortModel> {

	@Override
	public int compare(SortModel o1, SortModel o2) {
		String l1 = o1.getSortLetters() == null ? "#" : o1.getSortLetters();
		String l2 = o2.getSortLetters() == null ? "#" : o2.getSortLetters();
		if (l1.equals(l2)) {
			return 0;
		}
		if (l1.equals("@") || l2.equals("#")) {
			return -1;
		}
		if (l1.equals("#") || l2.equals("@")) {
			return 1;
		}
		return l1.compareTo(l2);
	}
}
