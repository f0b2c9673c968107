/*
 * Draws LETTERS in equal-height rows and maps the y of every touch to a row. While pressed it
 * tints its background and highlights the chosen row. On each change of row it calls the listener
 * and shows the letter in the optional TextView. Release or cancel clears the choice and hides
 * that TextView. dispatchTouchEvent consumes every event itself and redraws after each one.
 */
package com.mi.mobile.patient.sliderbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 右侧 A-Z 字母索引条：按住或滑动时回调当前字母，并在 setTextView 设置的 TextView 中放大显示
 */
public class SideBar extends View {

	public static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O",
			"P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private OnTouchingLetterChangedListener mListener;
	/**
	 * Index of the highlighted row, or -1 when nothing is pressed.
	 */
	private int mChoose = -1;
	private final Paint mPaint = new Paint();
	private TextView mTextDialog;

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setTextView(TextView textDialog) {
		mTextDialog = textDialog;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int singleHeight = getHeight() / LETTERS.length;
		mPaint.setAntiAlias(true);
		// The text is 80% of a row's height but never larger than 12sp.
		mPaint.setTextSize(Math.min(singleHeight * 0.8f, 12 * getResources().getDisplayMetrics().scaledDensity));
		for (int i = 0; i < LETTERS.length; i++) {
			mPaint.setColor(i == mChoose ? Color.parseColor("#3399ff") : Color.parseColor("#666666"));
			mPaint.setTypeface(i == mChoose ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
			float x = width / 2f - mPaint.measureText(LETTERS[i]) / 2f;
			float y = singleHeight * i + singleHeight;
			canvas.drawText(LETTERS[i], x, y, mPaint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// Picks the row from y: a 540 px bar has 27 rows of 20 px, so y = 105 gives 5.25, which is
		// row 5, "F". The cast truncates toward zero, so a touch slightly above the top (-10 gives
		// -0.5) still maps to row 0.
		int c = (int) (event.getY() / getHeight() * LETTERS.length);
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			setBackgroundColor(Color.TRANSPARENT);
			mChoose = -1;
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
		} else {
			setBackgroundColor(0x22000000);
			// Rows outside the bar are ignored, and staying in one row calls back only once.
			// Resetting mChoose on release lets the same letter fire again on the next press.
			if (c != mChoose && c >= 0 && c < LETTERS.length) {
				if (mListener != null) {
					mListener.onTouchingLetterChanged(LETTERS[c]);
				}
				if (mTextDialog != null) {
					mTextDialog.setText(LETTERS[c]);
					mTextDialog.setVisibility(View.VISIBLE);
				}
				mChoose = c;
			}
		}
		invalidate();
		return true;
	}

	/**
	 * 触摸的字母改变时回调
	 */
	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}
}
