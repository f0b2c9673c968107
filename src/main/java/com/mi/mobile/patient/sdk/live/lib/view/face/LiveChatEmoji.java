/*
 * Holds a face's drawable id together with the text code that LiveFaceConversionUtil looks for in
 * messages; neither changes after construction.
 */
package com.mi.mobile.patient.sdk.live.lib.view.face;

/**
 * 聊天表情: the drawable resource id and the code that stands for it in the text (e.g. "/f00").
 */
public class LiveChatEmoji {
	private int id;
	private String character;

	public LiveChatEmoji(int id, String character) {
		this.id = id;
		this.character = character;
	}

	public int getId() {
		return id;
	}

	public String getCharacter() {
		return character;
	}
}
