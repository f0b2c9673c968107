// Stand-in for the maker's UI library (com.mi.library): one piece of text to turn into a link.
package com.mi.library.linkbuilder;

public class LinkModel {

	public interface OnClickListener {
		void onClick(String clickedText);
	}

	public interface OnLongClickListener {
		void onLongClick(String clickedText);
	}

	private String mText;
	private int mTextColor;
	private OnClickListener mClickListener;
	private OnLongClickListener mLongClickListener;

	public LinkModel(String text) {
		mText = text;
	}

	public String getText() {
		return mText;
	}

	public LinkModel setTextColor(int textColor) {
		mTextColor = textColor;
		return this;
	}

	public int getTextColor() {
		return mTextColor;
	}

	public LinkModel setOnClickListener(OnClickListener listener) {
		mClickListener = listener;
		return this;
	}

	public OnClickListener getClickListener() {
		return mClickListener;
	}

	public LinkModel setOnLongClickListener(OnLongClickListener listener) {
		mLongClickListener = listener;
		return this;
	}

	public OnLongClickListener getLongClickListener() {
		return mLongClickListener;
	}
}
