/*
 * Orders circles by comparing their names with compareTo; a null name on the left throws
 * NullPointerException.
 */
package com.mi.mobile.patient.presenter.json;

import com.mi.mobile.patient.presenter.data.CircleData;

import java.util.Comparator;

public class CircleComparator implements Comparator<CircleData> {
	@Override
	public int compare(CircleData arg0, CircleData arg1) {
		return arg0.getCircleName().compareTo(arg1.getCircleName());
	}
}
