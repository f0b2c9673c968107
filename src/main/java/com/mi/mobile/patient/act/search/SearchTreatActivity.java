/*
 * Runs a keyword search over treatment posts and lets the user reply to a post from a bottom input
 * bar with an emoji picker. A search click or pull-to-refresh starts SearchGetAsyncTask for the
 * first page, and load-more asks for the page after the last shown item. Each result replaces or
 * extends mData4Show, which backs TreatAdapter. The adapter is also handed the reply bar and its
 * input. Sending a reply runs InfoReplyPostAsyncTask, which finds the post by remote id in that
 * same list, adds the reply to it, and redraws the list. Touching the window or the list hides the
 * keyboard, the reply bar and the emoji panel.
 */
package com.mi.mobile.patient.act.search;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mi.mobile.patient.BaseActivity;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.api.ReplyApi;
import com.mi.mobile.patient.api.TreatApi;
import com.mi.mobile.patient.data.ReplyData;
import com.mi.mobile.patient.data.TreatData;
import com.mi.mobile.patient.fragments.adapter.ExpressionAdapter;
import com.mi.mobile.patient.fragments.adapter.ExpressionPagerAdapter;
import com.mi.mobile.patient.fragments.adapter.TreatAdapter;
import com.mi.mobile.patient.hxutils.SmileUtils;
import com.mi.mobile.patient.hxwidget.ExpandGridView;
import com.mi.mobile.patient.hxwidget.PasteEditText;
import com.mi.mobile.patient.utils.MSDateUtil;
import com.mi.mobile.patient.view.xlistview.XListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class SearchTreatActivity extends BaseActivity implements XListView.IXListViewListener{

	private Button mTopBackBtn;
	private Button mSearchBtn;
	private EditText mInputEt;
	
	private RelativeLayout mEmptyContentRL;
	private TextView mEmptyContentTv;

	private XListView mHospitalXLv;

	
	private TreatAdapter mAdapter;
	/**
	 * Shared list behind mAdapter: search results clear it or append to it, and the reply task
	 * looks up a post in it by index.
	 */
	private List<TreatData> mData4Show = new ArrayList<TreatData>();

	
	/**
	 * Reply bar widgets; the adapter gets bottomReplyLL and mEditTextContent so it can show them
	 * for a chosen post.
	 */
	private LinearLayout bottomReplyLL;		//评论框
	private LinearLayout emojiIconContainer;
	private ImageView iv_emoticons_normal;
	private ImageView iv_emoticons_checked;
	private PasteEditText mEditTextContent;
	private Button buttonSend;
	private ViewPager expressionViewpager;
	private InputMethodManager manager;
	/**
	 * Emoji names from getExpressionRes; must be filled before getGridChildView slices it into
	 * pages.
	 */
	private List<String> reslist;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.act_search_treat);
		findViews();
		setViews();
	}


	private void findViews() {
		mTopBackBtn = (Button) findViewById(R.id.common_navbar_back_btn);
		mSearchBtn = (Button) findViewById(R.id.search_btn);
		mInputEt = (EditText) findViewById(R.id.search_input_et);
		
		mHospitalXLv = (XListView) findViewById(R.id.search_treat_mlv);
		
		mEmptyContentRL = (RelativeLayout) findViewById(R.id.common_empty_rl);
		mEmptyContentTv = (TextView) findViewById(R.id.common_empty_tv);

		
		bottomReplyLL = (LinearLayout) findViewById(R.id.bottom_reply_ll);
		mEditTextContent = (PasteEditText) findViewById(R.id.et_sendmessage);
		buttonSend = (Button) findViewById(R.id.btn_send);
		emojiIconContainer = (LinearLayout) findViewById(R.id.ll_face_container);
		
		iv_emoticons_normal = (ImageView) findViewById(R.id.iv_emoticons_normal);
		iv_emoticons_checked = (ImageView) findViewById(R.id.iv_emoticons_checked);
		expressionViewpager = (ViewPager) findViewById(R.id.vPager);
		
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	/**
	 * One listener serves the emoji toggles, send, back and search; it dispatches on the clicked
	 * view's id.
	 */
	private View.OnClickListener onClick = new View.OnClickListener() {
	
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_emoticons_normal: // 点击显示表情框
				iv_emoticons_normal.setVisibility(View.INVISIBLE);
				iv_emoticons_checked.setVisibility(View.VISIBLE);
				emojiIconContainer.setVisibility(View.VISIBLE);
				hideKeyboard();
				break;
			case R.id.iv_emoticons_checked: // 点击隐藏表情框
				iv_emoticons_normal.setVisibility(View.VISIBLE);
				iv_emoticons_checked.setVisibility(View.INVISIBLE);
				emojiIconContainer.setVisibility(View.GONE);
				break;
			case R.id.btn_send:
				String content = mEditTextContent.getText().toString();
				if (content != null && !content.equals("")) {
					// The post id and the user to reply to are read back from the adapter at the
					// moment of sending, not kept in this activity.
					String remoteId = mAdapter.getInfoRemoteId();
					String toUserId = mAdapter.getReplyUserId();
					new InfoReplyPostAsyncTask().execute(new String[]{remoteId, content, toUserId});
				} else {
					Toast.makeText(BaseApplication.getInstance(), "内容不能为空", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.common_navbar_back_btn:
				finish();
				break;
			case R.id.search_btn:
				//search
				initData();
				searchEvent();
				break;
			case R.id.common_navbar_right_tv:
				Intent intent = new Intent(SearchTreatActivity.this, SearchTreatActivity.class);
				startActivity(intent);
				break;
			}
		}
	};
	
	private void setViews() {
		mTopBackBtn.setOnClickListener(onClick);
		mSearchBtn.setOnClickListener(onClick);
	
		
		// 设置下拉刷新，加载更多
		mHospitalXLv.setPullLoadEnable(false);
		mHospitalXLv.setPullRefreshEnable(true);

		mHospitalXLv.setXListViewListener(this);
		mAdapter = new TreatAdapter(this, mData4Show, bottomReplyLL, mEditTextContent);
		mHospitalXLv.setAdapter(mAdapter);
		
		buttonSend.setOnClickListener(onClick);		
		iv_emoticons_normal.setOnClickListener(onClick);
		iv_emoticons_checked.setOnClickListener(onClick);
		
		mEditTextContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
			}
		});
		
		mEditTextContent.setOnClickListener( new View.OnClickListener() {

			public void onClick(View v) {
				iv_emoticons_normal.setVisibility(View.VISIBLE);
				iv_emoticons_checked.setVisibility(View.INVISIBLE);
				emojiIconContainer.setVisibility(View.GONE);
			}
		});
		
		mEditTextContent.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			public void afterTextChanged(Editable s) {

			}
		});
		
		// Returns false so the touch still reaches normal handling after the reply bar and emoji
		// panel are closed.
		getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				hideKeyboard();
				bottomReplyLL.setVisibility(View.GONE);
				emojiIconContainer.setVisibility(View.GONE);
				return false;
			}
		});
		
		// The list needs its own listener because touches on it are not reported to the decor
		// view's listener; returning false keeps scrolling and clicks working.
		mHospitalXLv.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				hideKeyboard();
				bottomReplyLL.setVisibility(View.GONE);
				emojiIconContainer.setVisibility(View.GONE);
				return false;
			}
			
		});

		
	}

	/**
	 * Asks for the first page: an empty last id and refresh type "0", which makes the result
	 * replace the current list.
	 */
	private void searchEvent() {
		hideKeyboard();
		
		final String keyword = mInputEt.getText().toString();
		if (keyword != null && !keyword.equals("")) {
			new SearchGetAsyncTask().execute(new String[] { "", "0",
					keyword });
		} else {
			Toast.makeText(getApplicationContext(), resourceString(R.string.input_is_null), Toast.LENGTH_SHORT)
			.show();
		}
	}
	
	/**
	 * Ends both the pull-refresh and load-more animations and stamps the refresh time; called
	 * after every search result, success or not.
	 */
	private void onLoad() {
		mHospitalXLv.stopRefresh();
		mHospitalXLv.stopLoadMore();
		mHospitalXLv.setRefreshTime(MSDateUtil.getCurrentDate());
	}

	/**
	 * 刷新
	 */
	public void onRefresh() {
		searchEvent();
	}

	/**
	 * 加载更多
	 */
	public void onLoadMore() {
		
		final String keyword = mInputEt.getText().toString();
		if (keyword != null && !keyword.equals("")) {
			// Pages by the remote id of the last shown item, with type "2" so the result is
			// appended rather than replacing the list.
			new SearchGetAsyncTask().execute(new String[] {
					mData4Show.get(mData4Show.size() - 1).getRemoteId(), "2",
					keyword });
		} else {
			Toast.makeText(getApplicationContext(), resourceString(R.string.input_is_null), Toast.LENGTH_SHORT)
			.show();
		}
	}
	
	/**
	 * Linear search by remote id, skipping null ids; when no post matches it falls back to index
	 * 0.
	 */
	private int getReplyPosition(String remoteId) {
		for (int i = 0; i < mData4Show.size(); i++) {
			if (mData4Show.get(i).getRemoteId() != null && mData4Show.get(i).getRemoteId().equals(remoteId)) {
				return i;
			}
		}
		return 0;
	}
	
	/**
	 * Redraws the list and shows the empty-content hint only when mData4Show has no items.
	 */
	private void refreshListView() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		if (mData4Show.size() == 0) {
			mEmptyContentRL.setVisibility(View.VISIBLE);
			mEmptyContentTv.setText(resourceString(R.string.content_empty_tips));
		} else {
			mEmptyContentRL.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Builds two emoji pages from 35 names and keeps the soft keyboard hidden by default for this
	 * window.
	 */
	private void initData() {
		reslist = getExpressionRes(35);
		List<View> views = new ArrayList<View>();
		View gv1 = getGridChildView(1);
		View gv2 = getGridChildView(2);
		views.add(gv1);
		views.add(gv2);
		expressionViewpager.setAdapter(new ExpressionPagerAdapter(views));
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}


	/**
	 * With 35 names, page 1 holds ee_1 to ee_20 and page 2 holds ee_21 to ee_35; each page then
	 * gets a trailing delete cell, giving 21 and 16 cells.
	 */
	private View getGridChildView(int i) {
		View view = View.inflate(this, R.layout.expression_gridview, null);
		ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.gridview);
		List<String> list = new ArrayList<String>();
		if (i == 1) {
			List<String> list1 = reslist.subList(0, 20);
			list.addAll(list1);
		} else if (i == 2) {
			list.addAll(reslist.subList(20, reslist.size()));
		}
		list.add("delete_expression");
		final ExpressionAdapter expressionAdapter = new ExpressionAdapter(this, 1, list);
		gv.setAdapter(expressionAdapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String filename = expressionAdapter.getItem(position);
				try {
					if (filename != "delete_expression") {
						// The cell name, such as ee_1, is looked up as a public static field of
						// SmileUtils; its String value is passed to getSmiledText, and the result
						// is appended to the input.
						Class clz = Class.forName("com.mi.mobile.patient.hxutils.SmileUtils");
						Field field = clz.getField(filename);
						mEditTextContent.append(SmileUtils.getSmiledText(SearchTreatActivity.this, (String) field.get(null)));
					} else {
						// Delete removes one emoji token or one character before the cursor. For
						// example, with the cursor at 6 and the last '[' before it at 2, the span
						// 2 to 6 goes if it is a SmileUtils key; otherwise only the character at 5
						// goes.
						if (!TextUtils.isEmpty(mEditTextContent.getText())) {

							int selectionStart = mEditTextContent.getSelectionStart();
							if (selectionStart > 0) {
								String body = mEditTextContent.getText().toString();
								String tempStr = body.substring(0, selectionStart);
								int i = tempStr.lastIndexOf("[");
								if (i != -1) {
									CharSequence cs = tempStr.substring(i, selectionStart);
									if (SmileUtils.containsKey(cs.toString())) {
										mEditTextContent.getEditableText().delete(i, selectionStart);
									} else {
										mEditTextContent.getEditableText().delete(selectionStart - 1, selectionStart);
									}
								} else {
									mEditTextContent.getEditableText().delete(selectionStart - 1, selectionStart);
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		return view;
	}
	
	/**
	 * Produces the names ee_1 to ee_getSum in order; getSum of 35 gives 35 names.
	 */
	public List<String> getExpressionRes(int getSum) {
		List<String> reslist = new ArrayList<String>();
		for (int x = 1; x <= getSum; x++) {
			String filename = "ee_" + x;

			reslist.add(filename);

		}
		return reslist;

	}
	
	/**
	 * Does nothing when the window's soft input mode equals SOFT_INPUT_STATE_HIDDEN or no view has
	 * focus; otherwise it hides the keyboard for the focused view's window.
	 */
	private void hideKeyboard() {
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	/**
	 * Posts a reply with the arguments remote id, content and target user id, then updates the
	 * matching post in place.
	 */
	private class InfoReplyPostAsyncTask extends AsyncTask<String, String, String> {

		ReplyApi replyApi = new ReplyApi();
		String content;
		int pos = 0;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(resourceString(R.string.tips_loading));
		}

		@Override
		protected String doInBackground(String... params) {
			String remoteId = params[0];
			content = params[1];
			String toUserId = params[2];
			// The list index is found on the background thread before the request, and
			// onPostExecute uses it later.
			pos = getReplyPosition(remoteId);
			// The number 4 is passed unchanged as ReplyApi's third argument.
			return replyApi.replyPost(remoteId, content, 4, toUserId);
		}

		@Override
		protected void onPostExecute(String result) {
			dismissDialog();
			
			// Success is signalled by the exact string "Request Success"; any other result is
			// shown as a toast.
			if (result.equals("Request Success")) {
				ReplyData data = replyApi.getReplyData();
				if (data != null) {
					TreatData treatData = mData4Show.get(pos);
					// Both the reply count and the post's reply list grow by one; an absent or
					// empty list is replaced with a new one-item list.
					treatData.setReplyNum(treatData.getReplyNum() + 1);
					if (treatData.getReplyList() != null && !treatData.getReplyList().isEmpty()) {
						treatData.getReplyList().add(treatData.getReplyList().size(), data);
					} else {
						List<ReplyData> replyDataList = new ArrayList<ReplyData>();
						replyDataList.add(data);
						treatData.setReplyList(replyDataList);
					}
				}
				mEditTextContent.setText("");
				hideKeyboard();
				bottomReplyLL.setVisibility(View.GONE);
				emojiIconContainer.setVisibility(View.GONE);
				mAdapter.notifyDataSetChanged();
			} else {
				Toast.makeText(BaseApplication.getInstance(), result, Toast.LENGTH_SHORT).show();
			}	
			super.onPostExecute(result);
		}

	}
	
	
	/**
	 * Runs a treatment search; the arguments are last id, refresh type and keyword.
	 */
	private class SearchGetAsyncTask extends AsyncTask<String, String, String> {

		TreatApi infoApi = new TreatApi();
		int refreshType = 0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(resourceString(R.string.tips_loading));
		}

		@Override
		protected String doInBackground(String... params) {
			String lastId = params[0];
			// The refresh type is kept in a field so onPostExecute can decide whether to clear the
			// list.
			refreshType = Integer.valueOf(params[1]);
			String keyword = params[2];
			
			return infoApi.treatSearchGet(keyword, lastId + "");
		}

		@Override
		protected void onPostExecute(String result) {
			dismissDialog();
			onLoad();
			if (result.equals("Request Success")) {
				List<TreatData> list = infoApi.getTreatList();
				// Types 0 and 1 replace the shown posts, and type 2 appends the new page after
				// them.
				switch (refreshType) {
				case 0:
				case 1:
					mData4Show.clear();
					break;
				case 2:
					break;
				}
				
				for (int i = 0; i < list.size(); i++) {
					mData4Show.add(list.get(i));
				}
				
				// The server's next-page flag turns pull-to-load-more on or off for the following
				// scroll.
				if (infoApi.hasNextPage()) {
					mHospitalXLv.setPullLoadEnable(true);
				} else {
					mHospitalXLv.setPullLoadEnable(false);
				}

				refreshListView();
			} else {
				Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}

	}
	
}
