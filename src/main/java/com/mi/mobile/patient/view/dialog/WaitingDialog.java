/*
 * A small rounded dark panel with a spinner and a line of tip text, built entirely in code.
 * showDlg and closeDlg wrap show and dismiss: they skip finishing activities and repeated calls,
 * and they print and drop any exception the window raises. A null tip shows no text.
 */
package com.mi.mobile.patient.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 等待对话框：转圈和提示文字。closeDlg 可重复调用，已关闭时什么也不做
 */
public class WaitingDialog extends Dialog {

	private Context mContext;
	private TextView mTipTv;

	public WaitingDialog(Context context, String tipWords) {
		super(context);
		mContext = context;
		// requestWindowFeature has to run before setContentView, so it comes first in the
		// constructor.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		float density = context.getResources().getDisplayMetrics().density;
		int pad = (int) (16 * density);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(pad * 2, pad, pad * 2, pad);
		layout.setMinimumWidth((int) (120 * density));
		GradientDrawable bg = new GradientDrawable();
		// An alpha of 0xCC makes the panel black at about 80% opacity.
		bg.setColor(0xCC000000);
		bg.setCornerRadius(8 * density);
		layout.setBackgroundDrawable(bg);

		ProgressBar progressBar = new ProgressBar(context);
		layout.addView(progressBar, new LinearLayout.LayoutParams((int) (40 * density), (int) (40 * density)));
		mTipTv = new TextView(context);
		mTipTv.setTextColor(Color.WHITE);
		mTipTv.setTextSize(14);
		mTipTv.setPadding(0, pad / 2, 0, 0);
		mTipTv.setText(tipWords == null ? "" : tipWords);
		layout.addView(mTipTv);

		setContentView(layout);
		// Taps outside the panel do not close it.
		setCanceledOnTouchOutside(false);
		Window window = getWindow();
		if (window != null) {
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
	}

	/** 显示；所在的 Activity 已关闭时不显示 */
	public void showDlg() {
		// A dialog for an activity that is finishing is not shown; a context that is not an
		// Activity skips this check.
		if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
			return;
		}
		// Exceptions from show are printed and dropped, so a call at a bad moment does not crash
		// the caller.
		try {
			if (!isShowing()) {
				show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 关闭；未显示或已关闭时忽略 */
	public void closeDlg() {
		try {
			if (isShowing()) {
				dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
