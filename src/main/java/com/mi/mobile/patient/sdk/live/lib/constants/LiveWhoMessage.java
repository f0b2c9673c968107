package com.mi.mobile.patient.sdk.live.lib.constants;

/**
 * Marks what kind of message an entry is; CAR_GIFT is a vehicle entry.
 */
public enum LiveWhoMessage {

	/*
	 * 聊天消息
	 */
	CHAT_MSG,
	/*
	 * 礼物消息
	 */
	GIF_MSG,
	/*
	 * 系统消息
	 */
	SYSTEM_MSG,
	/*
	 * 座驾
	 */
	CAR_GIFT

}
