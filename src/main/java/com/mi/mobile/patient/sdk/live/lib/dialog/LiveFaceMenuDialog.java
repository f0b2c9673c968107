/*
 * In onCreate, builds a LiveFaceRelativeLayout wired to the constructor's listener and fills it
 * from LiveFaceConversionUtil, which loads the face table on first use. The window is then
 * stretched to full width, pinned to the bottom and lifted by offsetY. Background dimming is
 * removed.
 */
package com.mi.mobile.patient.sdk.live.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.mi.mobile.patient.R;
import com.mi.mobile.patient.sdk.live.lib.view.face.LiveFaceConversionUtil;
import com.mi.mobile.patient.sdk.live.lib.view.face.LiveFaceRelativeLayout;

/**
 * 表情选择对话框: the face panel across the bottom of the screen, raised by offsetY pixels (the
 * caller passes the send button's height) so the input row stays visible under it. Taps go to
 * the listener; a touch outside closes it.
 */
public class LiveFaceMenuDialog extends Dialog {

	private LiveFaceRelativeLayout.OnCorpusSelectedListener mListener;
	private int offsetY;

	public LiveFaceMenuDialog(Context context, LiveFaceRelativeLayout.OnCorpusSelectedListener listener, int offsetY) {
		super(context, R.style.CommonDialogStyle);
		this.mListener = listener;
		this.offsetY = offsetY;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LiveFaceRelativeLayout faceLayout = new LiveFaceRelativeLayout(getContext());
		faceLayout.setOnCorpusSelectedListener(mListener);
		faceLayout.setEmojis(LiveFaceConversionUtil.getInstace().getEmojiList(getContext()));
		setContentView(faceLayout);
		setCanceledOnTouchOutside(true);

		Window window = getWindow();
		// Clearing FLAG_DIM_BEHIND keeps the screen behind the panel undimmed while it is open.
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.width = WindowManager.LayoutParams.MATCH_PARENT;
		wl.gravity = Gravity.BOTTOM;
		// With BOTTOM gravity y counts up from the bottom edge, so an offsetY of 120 puts the
		// panel's lower edge 120 pixels above the bottom of the window area.
		wl.y = offsetY;
		window.setAttributes(wl);
	}
}
