// Stand-in for the maker's UI library (com.mi.library): colours every occurrence of each link's text in a TextView and makes it clickable / long-clickable.
package com.mi.library.linkbuilder;

import java.util.ArrayList;
import java.util.List;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

public class LinkBuilder {

	private final TextView mTextView;
	private final List<LinkModel> mLinks = new ArrayList<LinkModel>();

	private LinkBuilder(TextView textView) {
		mTextView = textView;
	}

	public static LinkBuilder on(TextView textView) {
		return new LinkBuilder(textView);
	}

	public LinkBuilder addLinks(List<LinkModel> links) {
		if (links != null) {
			mLinks.addAll(links);
		}
		return this;
	}

	public void build() {
		CharSequence text = mTextView.getText();
		Spannable span = text instanceof Spannable ? (Spannable) text : new SpannableString(text);
		String plain = text.toString();
		for (LinkModel link : mLinks) {
			String target = link.getText();
			if (target == null || target.length() == 0) {
				continue;
			}
			int start = plain.indexOf(target);
			while (start >= 0) {
				span.setSpan(new LinkSpan(link, link.getTextColor() != 0 ? link.getTextColor()
						: mTextView.getLinkTextColors().getDefaultColor()), start, start + target.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				start = plain.indexOf(target, start + target.length());
			}
		}
		mTextView.setText(span);
		mTextView.setOnTouchListener(new LinkTouchListener());
	}

	static class LinkSpan extends ClickableSpan {
		final LinkModel mLink;
		final int mColor;

		LinkSpan(LinkModel link, int color) {
			mLink = link;
			mColor = color;
		}

		@Override
		public void onClick(View widget) {
			if (mLink.getClickListener() != null) {
				mLink.getClickListener().onClick(mLink.getText());
			}
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(mColor);
			ds.setUnderlineText(false);
		}
	}

	/** Tap on a link calls its click listener, a long press its long-click listener; touches elsewhere pass on. */
	static class LinkTouchListener implements View.OnTouchListener {
		private LinkSpan mPressed;
		private boolean mLongDone;
		private final Runnable mLongPress = new Runnable() {
			@Override
			public void run() {
				if (mPressed != null && mPressed.mLink.getLongClickListener() != null) {
					mLongDone = true;
					mPressed.mLink.getLongClickListener().onLongClick(mPressed.mLink.getText());
				}
			}
		};

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			TextView tv = (TextView) v;
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mPressed = find(tv, event);
				if (mPressed == null) {
					return false;
				}
				mLongDone = false;
				tv.postDelayed(mLongPress, ViewConfiguration.getLongPressTimeout());
				return true;
			case MotionEvent.ACTION_MOVE:
				if (mPressed != null && find(tv, event) != mPressed) {
					tv.removeCallbacks(mLongPress);
					mPressed = null;
				}
				return mPressed != null;
			case MotionEvent.ACTION_UP:
				tv.removeCallbacks(mLongPress);
				if (mPressed != null) {
					if (!mLongDone) {
						mPressed.onClick(tv);
					}
					mPressed = null;
					return true;
				}
				return false;
			default:
				tv.removeCallbacks(mLongPress);
				mPressed = null;
				return false;
			}
		}

		private LinkSpan find(TextView tv, MotionEvent event) {
			if (tv.getLayout() == null || !(tv.getText() instanceof Spanned)) {
				return null;
			}
			int x = (int) event.getX() - tv.getTotalPaddingLeft() + tv.getScrollX();
			int y = (int) event.getY() - tv.getTotalPaddingTop() + tv.getScrollY();
			int line = tv.getLayout().getLineForVertical(y);
			if (x < 0 || x > tv.getLayout().getLineRight(line)) {
				return null;
			}
			int off = tv.getLayout().getOffsetForHorizontal(line, x);
			LinkSpan[] spans = ((Spanned) tv.getText()).getSpans(off, off, LinkSpan.class);
			return spans.length > 0 ? spans[0] : null;
		}
	}
}
