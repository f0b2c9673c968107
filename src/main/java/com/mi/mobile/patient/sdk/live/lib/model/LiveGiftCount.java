/*
 * Holds a gift count and its wish text, which do not change after construction;
 * LiveGiftCountAdapter shows each pair as one row.
 */
package com.mi.mobile.patient.sdk.live.lib.model;

/**
 * 礼物数量选项: a count and its wish text (e.g. 10, "十全十美").
 */
public class LiveGiftCount {
	private int count;
	private String name;

	public LiveGiftCount(int count, String name) {
		this.count = count;
		this.name = name;
	}

	public int getCount() {
		return count;
	}

	public String getName() {
		return name;
	}
}
