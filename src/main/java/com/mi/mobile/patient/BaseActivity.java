/*
 * Base class for ordinary screens. On creation it removes the title bar and registers itself with
 * AppManager. It also gives subclasses helpers for a single waiting dialog, resource strings, the
 * soft keyboard, delayed dialog dismissal and enlarged touch areas. Only one WaitingDialog is
 * tracked at a time, in waitingDlg.
 */
package com.mi.mobile.patient;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.mi.mobile.patient.view.dialog.WaitingDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 普通 Activity 的基类：无标题栏，登记到 AppManager，提供等待框和输入法的常用操作。
 */
public class BaseActivity extends Activity {

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private WaitingDialog waitingDlg = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before any content view is set, so subclasses have to call
		// setContentView after super.onCreate.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		AppManager.getInstance().addActivity(this);
	}

	/**
	 * 显示等待框，先关闭之前的等待框
	 */
	public void showDialog(String tipWords) {
		// Closing the previous dialog before replacing the reference keeps it from being left on
		// screen with nothing pointing to it.
		if (waitingDlg != null) {
			waitingDlg.closeDlg();
		}
		waitingDlg = new WaitingDialog(this, tipWords);
		waitingDlg.showDlg();
	}

	/**
	 * 关闭最近一次显示的等待框
	 */
	public void dismissDialog() {
		if (waitingDlg != null) {
			waitingDlg.closeDlg();
		}
	}

	/**
	 * 根据从资源文件获取string
	 **/
	public String resourceString(int strId) {
		// Reads from the application's resources, so it works even before this activity has its
		// own resources ready.
		return BaseApplication.getInstance().getResources().getString(strId);
	}

	/**
	 * 关闭输入法
	 */
	protected void closeInputMethod(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * 延时打开输入法
	 */
	public void asyncInputMethodWindow(final EditText editText) {
		// The Handler binds to the calling thread's looper, so call this from the UI thread. The
		// 200 ms delay gives the window time to attach the EditText before focus is requested and
		// the keyboard is shown.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				editText.requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
			}
		}, 200);
	}

	/**
	 * 延时关闭对话框（等输入法先收起）
	 */
	public void closeDialogDelay(final AlertDialog dlg, int delayMillis) {
		// Runs on the calling thread's looper after delayMillis. The dialog is dismissed even if
		// it was already closed in the meantime.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				dlg.dismiss();
			}
		}, delayMillis);
	}

	/**
	 * 点击位置不在当前输入框内时返回true，表示应收起输入法
	 */
	public boolean isShouldHideInput(View v, MotionEvent event) {
		if (v instanceof EditText) {
			int[] location = { 0, 0 };
			v.getLocationInWindow(location);
			// The bounds are strict, so a touch exactly on an edge counts as outside. For example,
			// a field at x 100 with width 200 keeps the keyboard only for 100 < x < 300.
			return !(event.getX() > location[0] && event.getX() < location[0] + v.getWidth()
					&& event.getY() > location[1] && event.getY() < location[1] + v.getHeight());
		}
		// Views that are not EditText never ask for the keyboard to be hidden.
		return false;
	}

	/**
	 * 扩大小控件的点击区域
	 */
	public void expandViewTouchDelegate(final View view, final int top, final int bottom, final int left, final int right) {
		((View) view.getParent()).post(new Runnable() {
			@Override
			public void run() {
				// Posting to the parent waits until layout has run, so getHitRect returns real
				// bounds. Each side grows by its own amount; for example, a hit rect from 0 to 40
				// with top 10 and bottom 10 becomes -10 to 50. A parent holds only one
				// TouchDelegate, so a later call for a sibling replaces this one.
				Rect bounds = new Rect();
				view.getHitRect(bounds);
				bounds.top -= top;
				bounds.bottom += bottom;
				bounds.left -= left;
				bounds.right += right;
				((View) view.getParent()).setTouchDelegate(new TouchDelegate(bounds, view));
			}
		});
	}
}
