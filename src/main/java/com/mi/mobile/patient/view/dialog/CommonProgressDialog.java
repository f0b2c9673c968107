/*
 * Dialog that shows a progress bar and a tip line under an optional title, plus the same sure and
 * cancel button rows as CommonDialog. The constructors inflate dlg_progress_common and preset the
 * tip to the loading string. Callers drive progress through getDownPb and getDownProgressTip.
 * setDoubleButton and setSingleButton switch which button row is visible, and the sure listener
 * and text always go to both sure buttons.
 */
package com.mi.mobile.patient.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mi.mobile.patient.R;

public class CommonProgressDialog extends Dialog {

	private Button mSureBtn; // 确定按钮
	private Button mCancelBtn; // 取消按钮
	private TextView mTitleTv; // 标题
	private LinearLayout doubleBtnLl; // 布局
	private LinearLayout singleBtnLl; // 布局
	private Button mSingleSure; // 单一确定按钮
	/**
	 * Tip text under the bar, preset to tips_loading and exposed for callers to rewrite.
	 */
	private TextView mProgressTip;
	/**
	 * Progress bar that the caller updates through getDownPb.
	 */
	private ProgressBar mDownPb;
	/**
	 * Divider that both button-row methods make visible.
	 */
	private View mDivideLine;

	/**
	 * 
	 * @param context
	 */
	public CommonProgressDialog(Context context) {
		// No title text is set, so the layout's own title shows.
		super(context, R.style.CommonDialogStyle);
		super.setContentView(R.layout.dlg_progress_common);
		mSureBtn = (Button) findViewById(R.id.dlg_sure_btn);
		mCancelBtn = (Button) findViewById(R.id.dlg_cancel_btn);
		mTitleTv = (TextView) findViewById(R.id.dlg_title_tv);
		mProgressTip = (TextView) findViewById(R.id.tv_progress_tip);
		mProgressTip.setText(R.string.tips_loading);
		mDownPb = (ProgressBar) findViewById(R.id.down_pb);
		mDivideLine = findViewById(R.id.divide_line);
		doubleBtnLl = (LinearLayout) findViewById(R.id.dlg_double_btn_ll);
		singleBtnLl = (LinearLayout) findViewById(R.id.dlg_single_btn_ll);
		mSingleSure = (Button) findViewById(R.id.dlg_sure_btn_only);

	}

	/**
	 * 带标题的进度提示框
	 * 
	 * @param context
	 * @param title
	 *            标题
	 */
	public CommonProgressDialog(Context context, String title) {
		super(context, R.style.CommonDialogStyle);
		super.setContentView(R.layout.dlg_progress_common);
		mSureBtn = (Button) findViewById(R.id.dlg_sure_btn);
		mCancelBtn = (Button) findViewById(R.id.dlg_cancel_btn);
		mTitleTv = (TextView) findViewById(R.id.dlg_title_tv);
		mTitleTv.setText(title);
		mProgressTip = (TextView) findViewById(R.id.tv_progress_tip);
		mProgressTip.setText(R.string.tips_loading);
		mDownPb = (ProgressBar) findViewById(R.id.down_pb);
		mDivideLine = findViewById(R.id.divide_line);
		doubleBtnLl = (LinearLayout) findViewById(R.id.dlg_double_btn_ll);
		singleBtnLl = (LinearLayout) findViewById(R.id.dlg_single_btn_ll);
		mSingleSure = (Button) findViewById(R.id.dlg_sure_btn_only);
	}

	/**
	 * Forwards only. The cached view fields keep pointing at the views from dlg_progress_common.
	 */
	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
	}

	public Button getSureBtn() {
		return mSureBtn;
	}

	public Button getCancelBtn() {
		return mCancelBtn;
	}

	/**
	 * 对标题赋值
	 * 
	 * @param title
	 */
	public void setTitle(String title) {
		mTitleTv.setText(title);
	}

	/**
	 * A null listener changes nothing. Otherwise the text, tag and listener are set on both sure
	 * buttons.
	 */
	public void setSureClickListener(View.OnClickListener listener, Object tag,
			String sureBtnText) {
		if (listener != null) {
			mSureBtn.setText(sureBtnText);
			mSureBtn.setTag(tag);
			mSureBtn.setOnClickListener(listener);
			mSingleSure.setText(sureBtnText);
			mSingleSure.setTag(tag);
			mSingleSure.setOnClickListener(listener);
		}
	}

	public void setSureClickListener(View.OnClickListener listener) {
		if (listener != null) {
			mSureBtn.setOnClickListener(listener);
			mSingleSure.setOnClickListener(listener);
		}
	}

	/**
	 * A null listener leaves the cancel button untouched.
	 */
	public void setCancelClickListener(View.OnClickListener listener, Object tag,
			String cancelBtnText) {
		if (listener != null) {
			mCancelBtn.setText(cancelBtnText);
			mCancelBtn.setTag(tag);
			mCancelBtn.setOnClickListener(listener);
		}
	}

	public void setCancelClickListener(View.OnClickListener listener) {
		if (listener != null) {
			mCancelBtn.setOnClickListener(listener);
		}
	}

	/**
	 * Shows the two-button row, hides the single-button row and keeps the divider visible.
	 */
	public void setDoubleButton() {
		doubleBtnLl.setVisibility(View.VISIBLE);
		singleBtnLl.setVisibility(View.GONE);
		mDivideLine.setVisibility(View.VISIBLE);
	}

	/**
	 * Reverses setDoubleButton for the button rows only; the divider stays visible in both.
	 */
	public void setSingleButton() {
		doubleBtnLl.setVisibility(View.GONE);
		singleBtnLl.setVisibility(View.VISIBLE);
		mDivideLine.setVisibility(View.VISIBLE);
	}

	public void setSureBtnText(String text) {
		mSureBtn.setText(text);
		mSingleSure.setText(text);
	}

	public void setCancelBtnText(String text) {
		mCancelBtn.setText(text);
	}

	/**
	 * Returns the cached bar; the dialog never updates it itself.
	 */
	public ProgressBar getDownPb() {
		return mDownPb;
	}

	/**
	 * Returns the tip view so that progress text can replace the loading string.
	 */
	public TextView getDownProgressTip() {
		return mProgressTip;
	}
}
