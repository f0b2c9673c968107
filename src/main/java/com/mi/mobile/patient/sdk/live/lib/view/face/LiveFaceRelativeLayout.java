/*
 * Inflates a layout holding a LiveScrollLayout and a LivePageControlView. setEmojis then splits
 * the faces into pages, appends a null entry to each page as the delete key, and adds one
 * seven-column GridView per page. Every grid sends its taps to this layout, which reads the tapped
 * entry and reports a face as onCorpusSelected or null as onCorpusDeleted. The listener is looked
 * up at tap time, so it may be set before or after setEmojis.
 */
package com.mi.mobile.patient.sdk.live.lib.view.face;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mi.mobile.patient.R;
import com.mi.mobile.patient.sdk.live.lib.widget.LivePageControlView;
import com.mi.mobile.patient.sdk.live.lib.widget.LiveScrollLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情面板: pages of 7 x 3 cells in a LiveScrollLayout, each page PAGE_SIZE faces followed by the
 * delete key, with page dots below. A tap on a face reports onCorpusSelected, on the delete key
 * onCorpusDeleted.
 */
public class LiveFaceRelativeLayout extends RelativeLayout implements AdapterView.OnItemClickListener {

	/** 表情选择监听 */
	public interface OnCorpusSelectedListener {
		void onCorpusSelected(LiveChatEmoji emoji);

		void onCorpusDeleted();
	}

	/**
	 * Twenty faces plus the delete key fill exactly three rows of COLUMNS, so changing either
	 * constant changes the page shape.
	 */
	private static final int PAGE_SIZE = 20;
	private static final int COLUMNS = 7;

	private Context context;
	private LiveScrollLayout mScrollLayout;
	private LivePageControlView mPageControl;
	private OnCorpusSelectedListener mListener;

	public LiveFaceRelativeLayout(Context context) {
		super(context);
		init(context);
	}

	public LiveFaceRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		inflate(context, R.layout.live_sdk_face_content_layout, this);
		mScrollLayout = (LiveScrollLayout) findViewById(R.id.live_sdk_face_scroll_layout);
		mPageControl = (LivePageControlView) findViewById(R.id.live_sdk_face_page_control);
		setBackgroundResource(R.color.live_sdk_face_layout_bg);
	}

	public void setOnCorpusSelectedListener(OnCorpusSelectedListener listener) {
		mListener = listener;
	}

	/**
	 * 初始化表情页: rebuilds the pages from the given faces.
	 */
	public void setEmojis(List<LiveChatEmoji> emojis) {
		mScrollLayout.removeAllViews();
		// For 45 faces, pages start at 0, 20 and 40 and hold 20, 20 and 5 faces, each followed by
		// the delete key; an empty list makes no page.
		for (int start = 0; start < emojis.size(); start += PAGE_SIZE) {
			// null stands for the delete key at the end of each page
			List<LiveChatEmoji> page = new ArrayList<LiveChatEmoji>(emojis.subList(start, Math.min(start + PAGE_SIZE, emojis.size())));
			page.add(null);
			GridView grid = new GridView(context);
			grid.setNumColumns(COLUMNS);
			grid.setGravity(Gravity.CENTER);
			grid.setAdapter(new FaceAdapter(page));
			grid.setOnItemClickListener(this);
			mScrollLayout.addView(grid);
		}
		// After the pages are rebuilt, the shown page goes back to the first and the page control
		// is bound to the scroll layout again.
		mScrollLayout.setmCurScreen(0);
		mPageControl.bindScrollViewGroup(mScrollLayout);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mListener == null) {
			return;
		}
		// The item comes from the page's FaceAdapter, so the delete entry comes back as null here.
		LiveChatEmoji emoji = (LiveChatEmoji) parent.getItemAtPosition(position);
		if (emoji == null) {
			mListener.onCorpusDeleted();
		} else {
			mListener.onCorpusSelected(emoji);
		}
	}

	private class FaceAdapter extends BaseAdapter {
		private List<LiveChatEmoji> list;

		FaceAdapter(List<LiveChatEmoji> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.live_sdk_face_item, null);
			}
			ImageView live_sdk_iv_face = (ImageView) convertView.findViewById(R.id.live_sdk_iv_face);
			LiveChatEmoji emoji = list.get(position);
			// The delete cell has no face, so it shows the platform delete icon instead of a
			// drawable id.
			live_sdk_iv_face.setImageResource(emoji == null ? android.R.drawable.ic_input_delete : emoji.getId());
			return convertView;
		}
	}
}
