/*
 * Integer codes for filtering chat search results, plus a lookup whose switch has only a default
 * branch, so it returns "" for every code.
 */
package com.mi.mobile.patient.act.search;

/**
 * 搜索记录筛选条件
 * 
 */
public class ChatFilterType {
	public final static int FILTER_TYPE_ALL = 0;
	public final static int FILTER_TYPE_FRIEND = 1;
	public final static int FILTER_TYPE_GROUP = 2;
	public final static int FILTER_TYPE_CHATROOM = 3;
	public final static int FILTER_TYPE_DYNAMIC = 4;
	
	public static String getChatFilterDataStr(int filterType) {
		String filterStr = "";
		switch(filterType) {
		default: break;
		}

		return filterStr;
	} 
}
