// Stand-in for the maker's UI library (com.mi.library): ImageView clipped to rounded corners or an oval.
package com.mi.library.roundimage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

public class RoundedImageView extends ImageView {

	private float mCornerRadius;
	private boolean mOval;
	private final Path mPath = new Path();
	private final RectF mRect = new RectF();

	public RoundedImageView(Context context) {
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// riv_oval / riv_corner_radius are read by name, so no styleable of the app's R is needed
		for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
			String name = attrs.getAttributeName(i);
			if ("riv_oval".equals(name)) {
				mOval = attrs.getAttributeBooleanValue(i, false);
			} else if ("riv_corner_radius".equals(name)) {
				mCornerRadius = parseDimension(attrs.getAttributeResourceValue(i, 0), attrs.getAttributeValue(i));
			}
		}
	}

	private float parseDimension(int resId, String value) {
		if (resId != 0) {
			return getResources().getDimension(resId);
		}
		if (value == null) {
			return 0;
		}
		String v = value.trim();
		int unit = TypedValue.COMPLEX_UNIT_PX;
		if (v.endsWith("dip") || v.endsWith("dp")) {
			unit = TypedValue.COMPLEX_UNIT_DIP;
		} else if (v.endsWith("sp")) {
			unit = TypedValue.COMPLEX_UNIT_SP;
		}
		try {
			float f = Float.parseFloat(v.replaceAll("[a-z]+$", ""));
			return TypedValue.applyDimension(unit, f, getResources().getDisplayMetrics());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!mOval && mCornerRadius <= 0) {
			super.onDraw(canvas);
			return;
		}
		mRect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
		mPath.reset();
		if (mOval) {
			mPath.addOval(mRect, Path.Direction.CW);
		} else {
			mPath.addRoundRect(mRect, mCornerRadius, mCornerRadius, Path.Direction.CW);
		}
		int save = canvas.save();
		canvas.clipPath(mPath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
