/*
 * Modal dialog with a message and either a two-button (sure and cancel) row or a single
 * sure-button row. Each constructor inflates a layout with CommonDialogStyle and caches its views
 * by id. Callers then attach listeners and texts through the setters and show the dialog. The sure
 * listener and text go to both sure buttons, so whichever row is visible behaves the same, and
 * setSingleButton chooses the row.
 */
package com.mi.mobile.patient.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mi.mobile.patient.R;

public class CommonDialog extends Dialog {

	/**
	 * These view references are cached by the constructors and point into whichever layout that
	 * constructor inflated.
	 */
	private Button mSureBtn; // 确定按钮
	private Button mCancelBtn; // 取消按钮
	private TextView mTitleTv; // 标题
	private TextView mContentTv; // 显示内容
	private TextView mLovebeanTv; // 桃豆数
	private LinearLayout doubleBtnLl; // 布局
	private LinearLayout singleBtnLl; // 布局
	private Button mSingleSure; // 单一确定按钮

	/**
	 * 
	 * @param context
	 */
	public CommonDialog(Context context) {
		// Leaves the title and message at the layout's own text.
		super(context, R.style.CommonDialogStyle);
		super.setContentView(R.layout.dlg_common);
		mSureBtn = (Button) findViewById(R.id.dlg_sure_btn);
		mCancelBtn = (Button) findViewById(R.id.dlg_cancel_btn);
		mTitleTv = (TextView) findViewById(R.id.dlg_title_tv);
		mContentTv = (TextView) findViewById(R.id.dlg_message_et);
		doubleBtnLl = (LinearLayout) findViewById(R.id.dlg_double_btn_ll);
		singleBtnLl = (LinearLayout) findViewById(R.id.dlg_single_btn_ll);
		mSingleSure = (Button) findViewById(R.id.dlg_sure_btn_only);
	}

	/**
	 * 消息提示框
	 * 
	 * @param context
	 * @param title
	 *            标题
	 * @param message
	 *            显示内容
	 */
	public CommonDialog(Context context, String title, String message) {
		super(context, R.style.CommonDialogStyle);
		super.setContentView(R.layout.dlg_common);
		mSureBtn = (Button) findViewById(R.id.dlg_sure_btn);
		mCancelBtn = (Button) findViewById(R.id.dlg_cancel_btn);
		mTitleTv = (TextView) findViewById(R.id.dlg_title_tv);
		mTitleTv.setText(title);
		mContentTv = (TextView) findViewById(R.id.dlg_message_et);
		mContentTv.setText(message);
		doubleBtnLl = (LinearLayout) findViewById(R.id.dlg_double_btn_ll);
		singleBtnLl = (LinearLayout) findViewById(R.id.dlg_single_btn_ll);
		mSingleSure = (Button) findViewById(R.id.dlg_sure_btn_only);
	}

	/**
	 * 无标题的消息提示框
	 * 
	 * @param context
	 * @param message
	 *            显示内容
	 */
	public CommonDialog(Context context, String message) {
		// The title view is found but not set, so it keeps the layout's own text.
		super(context, R.style.CommonDialogStyle);
		super.setContentView(R.layout.dlg_common);
		mSureBtn = (Button) findViewById(R.id.dlg_sure_btn);
		mCancelBtn = (Button) findViewById(R.id.dlg_cancel_btn);
		mTitleTv = (TextView) findViewById(R.id.dlg_title_tv);
		mContentTv = (TextView) findViewById(R.id.dlg_message_et);
		mContentTv.setText(message);
		doubleBtnLl = (LinearLayout) findViewById(R.id.dlg_double_btn_ll);
		singleBtnLl = (LinearLayout) findViewById(R.id.dlg_single_btn_ll);
		mSingleSure = (Button) findViewById(R.id.dlg_sure_btn_only);
	}
	
	/** 
	* Description 出现桃豆数提示
	* 
	* @param context
	* @param message 显示内容
	* @param lovebeanNum 桃豆数
	* @param type 显示类型
	*/
	public CommonDialog(Context context, String message, String lovebeanNum,
			String type) {
		// Inflates dlg_lovebean instead and fills in the bean count. mTitleTv is not looked up
		// here, so setTitle must not be called on a dialog built this way.
		super(context, R.style.CommonDialogStyle);
		super.setContentView(R.layout.dlg_lovebean);
		mSureBtn = (Button) findViewById(R.id.dlg_sure_btn);
		mCancelBtn = (Button) findViewById(R.id.dlg_cancel_btn);
		mLovebeanTv = (TextView) findViewById(R.id.item_grida_tv);
		mLovebeanTv.setText(lovebeanNum);
		mContentTv = (TextView) findViewById(R.id.dlg_message_et);
		mContentTv.setText(message);
		doubleBtnLl = (LinearLayout) findViewById(R.id.dlg_double_btn_ll);
		singleBtnLl = (LinearLayout) findViewById(R.id.dlg_single_btn_ll);
		mSingleSure = (Button) findViewById(R.id.dlg_sure_btn_only);
	}
	

	/**
	 * Only forwards to Dialog. A new content view would not update the cached fields, which keep
	 * referring to the views of the inflated layout.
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
	 * A null listener leaves text, tag and listener unchanged. Otherwise the tag can be read back
	 * from the clicked view with getTag.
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
	 * Same null rule as setSureClickListener, applied to the cancel button only.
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
	 * Nothing in this class shows the two-button row again after this call.
	 */
	public void setSingleButton() {
		doubleBtnLl.setVisibility(View.GONE);
		singleBtnLl.setVisibility(View.VISIBLE);
	}

	/**
	 * Updates both sure buttons, so the text is right whichever row is shown.
	 */
	public void setSureBtnText(String text) {
		mSureBtn.setText(text);
		mSingleSure.setText(text);
	}

	public void setCancelBtnText(String text) {
		mCancelBtn.setText(text);
	}

	/**
	 * Replaces the message view's gravity, which left-aligns the text.
	 */
	public void setContentGravityLeft() {
		mContentTv.setGravity(Gravity.LEFT);
	}
}
