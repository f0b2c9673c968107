/*
 * Integer codes for filtering fund projects: all, in progress or finished.
 */
package com.mi.mobile.patient.act.search;

public class FundFilterType {
	public final static int FILTER_TYPE_ALL = 0;//全部项目
	public final static int FILTER_TYPE_IN_PROGRESS = 1;//进行中的项目
	public final static int FILTER_TYPE_FINISHED = 2;//结束的项目
}
