/*
 * Shows a feed of posts, with pull-to-refresh, paging and a reply bar that has an emoji picker.
 * The "userId" extra picks the feed: none or the logged-in user's id means the viewer's own feed,
 * which also offers publishing. onCreate finishes any earlier instance held in activityInstance,
 * wires the views, shows cached feed JSON, then fetches fresh data with DynamicListGetAsyncTask.
 * Both async tasks change mData4Show, the list shared with MineDynamicAdapter, in onPostExecute
 * and then notify the adapter. The adapter supplies the post id and target user for a reply, and a
 * successful reply is added to the front of that post's reply list.
 */
package com.mi.mobile.patient.act.dynamic;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mi.library.xlistview.XListView;
import com.mi.mobile.patient.BaseActivity;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.fragments.adapter.ExpressionAdapter;
import com.mi.mobile.patient.fragments.adapter.ExpressionPagerAdapter;
import com.mi.mobile.patient.hxutils.CacheUtil;
import com.mi.mobile.patient.hxutils.PreferenceUtils;
import com.mi.mobile.patient.hxutils.SmileUtils;
import com.mi.mobile.patient.hxwidget.ExpandGridView;
import com.mi.mobile.patient.hxwidget.PasteEditText;
import com.mi.mobile.patient.presenter.api.DynamicApi;
import com.mi.mobile.patient.presenter.api.ReplyApi;
import com.mi.mobile.patient.presenter.data.DynamicData;
import com.mi.mobile.patient.presenter.data.ReplyData;
import com.mi.mobile.patient.presenter.json.DynamicJson;
import com.mi.mobile.patient.utils.LogUtil;
import com.mi.mobile.patient.utils.MSDateUtil;
import com.mi.mobile.patient.utils.StringUtil;
import com.mi.mobile.patient.widget.LinearLayoutExt;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MineDynamicActivity extends BaseActivity implements
		XListView.IXListViewListener {

	private LinearLayoutExt mTopBarLL;
	private TextView mTopTitleTv;
	private Button mTopBackBtn;
	private RelativeLayout mEmptyContentRL;
	private TextView mEmptyContentTv;
	private TextView mTopRightTv;
	private XListView mInfoXLv;
	private LinearLayout mBottomReplyLL;
	private PasteEditText mEditTextContent;
	private Button buttonSend;
	private LinearLayout emojiIconContainer;
	private ImageView iv_emoticons_normal;
	private ImageView iv_emoticons_checked;
	/**
	 * Emoji names "ee_1" to "ee_35", filled by initData. The first 20 go on pager page 1 and the
	 * other 15 on page 2.
	 */
	private List<String> reslist;
	private ViewPager expressionViewpager;

	private MineDynamicAdapter mAdapter;
	/**
	 * The one list given to the adapter at construction. Tasks clear it and append to it in place,
	 * so replacing the instance would leave the adapter showing a stale list.
	 */
	private List<DynamicData> mData4Show = new ArrayList<DynamicData>();

	private String userId;
	/**
	 * Static so that a new onCreate can finish the previous screen. It is assigned only after the
	 * views are wired.
	 */
	public static MineDynamicActivity activityInstance = null;
	private LinearLayoutExt.TouchListener onTouch = new LinearLayoutExt.TouchListener() {
		@Override
		public void onDoubleClickListner() {
			if (mData4Show.size() > 0) {
				mInfoXLv.setSelection(0);
			}
			new DynamicListGetAsyncTask().execute(new String[] { "", "0" });
		}
	};
	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_navbar_back_btn:
				finish();
				break;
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
				// Only exactly empty text is rejected; text made only of spaces is still sent.
				if (content == null || content.equals("")) {
					Toast.makeText(BaseApplication.getInstance(), "内容不能为空",
							Toast.LENGTH_SHORT).show();
				} else {
					// These come from the item the user chose to reply to in the adapter. The
					// local userId hides the field that names the feed owner.
					String remoteId = mAdapter.getInfoRemoteId();
					String userId = mAdapter.getReplyUserId();
					LogUtil.log("i", "===========>send content", "reply id="
							+ remoteId + "==reply user=" + userId + "==content="
							+ content);
					new DynamicReplyPostAsyncTask()
							.execute(new String[] { remoteId, userId, content });
				}
				break;
			case R.id.common_navbar_right_tv:
				// Publishing opens only when isTouristLogonMode returns false. Request code 100
				// makes onActivityResult reload the feed.
				if (!BaseApplication.getInstance().isTouristLogonMode(
						MineDynamicActivity.this, "")) {
					Intent intent = new Intent(MineDynamicActivity.this,
							DynamicPublishActivity.class);
					startActivityForResult(intent, 100);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (activityInstance != null) {
			activityInstance.finish();
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_mine_dynamic);
		userId = getIntent().getStringExtra("userId");
		findViews();
		setViews();
		activityInstance = this;
		// Runs after setViews, so mAdapter already exists and cached items appear before the
		// network result arrives.
		loadCacheInfo();
	}

	private void loadCacheInfo() {
		// Cached JSON of type 3 is parsed into mData4Show. The first-page load that follows clears
		// and replaces those items if it succeeds; on failure the cached items stay.
		String cacheInfo = CacheUtil.getInstance().getCacheJsonByType(3);
		if (cacheInfo != null && !cacheInfo.equals("")) {
			try {
				DynamicJson infoJson = new DynamicJson();
				infoJson.paserDynamicJson(new JSONObject(cacheInfo), mData4Show);
				if (mAdapter != null)
					mAdapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		new DynamicListGetAsyncTask().execute(new String[] {"", String.valueOf(0) });
	}

	private void initData() {
		// 35 names spread over two grid pages, 20 and 15, and each page ends with a delete cell.
		reslist = getExpressionRes(35);
		List<View> views = new ArrayList<View>();
		View gv1 = getGridChildView(1);
		View gv2 = getGridChildView(2);
		views.add(gv1);
		views.add(gv2);
		expressionViewpager.setAdapter(new ExpressionPagerAdapter(views));
		
		// hideKeyboard depends on this field. initData runs inside setViews, before any touch
		// listener can call it.
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	private void findViews() {
		mTopBarLL = (LinearLayoutExt) findViewById(R.id.common_navbar_ext_ll);
		mTopTitleTv = (TextView) findViewById(R.id.common_navbar_title_tv);
		mTopBackBtn = (Button) findViewById(R.id.common_navbar_back_btn);
		mEmptyContentRL = (RelativeLayout) findViewById(R.id.common_empty_rl);
		mEmptyContentTv = (TextView) findViewById(R.id.common_empty_tv);
		mTopRightTv = (TextView) findViewById(R.id.common_navbar_right_tv);
		mInfoXLv = (XListView) findViewById(R.id.minedynamic_mlv);
		mBottomReplyLL = (LinearLayout) findViewById(R.id.dynamic_bottom_reply_ll);
		mEditTextContent = (PasteEditText) findViewById(R.id.et_sendmessage);
		buttonSend = (Button) findViewById(R.id.btn_send);
		emojiIconContainer = (LinearLayout) findViewById(R.id.ll_face_container);
		iv_emoticons_normal = (ImageView) findViewById(R.id.iv_emoticons_normal);
		iv_emoticons_checked = (ImageView) findViewById(R.id.iv_emoticons_checked);
		expressionViewpager = (ViewPager) findViewById(R.id.vPager);
	}

	private void setViews() {
		mTopBarLL.setTouchListener(onTouch);
		mTopBackBtn.setOnClickListener(onClick);
		// Own feed when no userId was passed or it equals the stored user id. Only then is the
		// "publish" action shown.
		if (StringUtil.isEmpty(userId)
				|| userId.equals(PreferenceUtils.getInstance().getUserObjId())) {
			mTopTitleTv.setText(resourceString(R.string.person_tab_3));
			mTopRightTv.setVisibility(View.VISIBLE);
			mTopRightTv.setText("发动态");
			mTopRightTv.setOnClickListener(onClick);
		} else {
			mTopTitleTv.setText(resourceString(R.string.contact_card_dynamic));
			mTopRightTv.setVisibility(View.GONE);
		}
		// Pull-up paging starts off; the list task turns it on only when the API reports a next
		// page.
		mInfoXLv.setPullLoadEnable(false);
		mInfoXLv.setPullRefreshEnable(true);
		mInfoXLv.setXListViewListener(this);
		if (StringUtil.isEmpty(userId)
				|| PreferenceUtils.getInstance().getUserObjId().equals(userId)) {
			// The boolean tells the adapter whether the feed is the viewer's own. The reply bar
			// and edit text are passed in so the adapter can open the reply UI for an item.
			mAdapter = new MineDynamicAdapter(this, mData4Show, true,
					mBottomReplyLL, mEditTextContent);
		} else {
			mAdapter = new MineDynamicAdapter(this, mData4Show, false,
					mBottomReplyLL, mEditTextContent);
		}
		mInfoXLv.setAdapter(mAdapter);

		initData();

		buttonSend.setOnClickListener(onClick);
		iv_emoticons_normal.setOnClickListener(onClick);
		iv_emoticons_checked.setOnClickListener(onClick);
		mEditTextContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});
		mEditTextContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				iv_emoticons_normal.setVisibility(View.VISIBLE);
				iv_emoticons_checked.setVisibility(View.INVISIBLE);
				emojiIconContainer.setVisibility(View.GONE);
			}
		});
		// 监听文字框
		mEditTextContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// A touch anywhere closes the keyboard, reply bar and emoji panel. Returning false lets
		// the touch carry on to normal handling.
		getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideKeyboard();
				mBottomReplyLL.setVisibility(View.GONE);
				emojiIconContainer.setVisibility(View.GONE);
				return false;
			}
		});
		// The list gets the same handling. Returning false keeps scrolling and pull-to-refresh
		// working.
		mInfoXLv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideKeyboard();
				mBottomReplyLL.setVisibility(View.GONE);
				emojiIconContainer.setVisibility(View.GONE);
				return false;
			}
		});
	}

	/**
	 * Stops both the refresh and load-more indicators and stamps the time, whether the request
	 * succeeded or not.
	 */
	private void onLoad() {
		mInfoXLv.stopRefresh();
		mInfoXLv.stopLoadMore();
		mInfoXLv.setRefreshTime(MSDateUtil.getCurrentDate());
	}

	@Override
	public void onRefresh() {
		new DynamicListGetAsyncTask().execute(new String[] { "", "0" });
	}

	@Override
	public void onLoadMore() {
		// Sends the remote id of the last shown item with refresh type 2, so the results are
		// appended to the existing list.
		new DynamicListGetAsyncTask().execute(new String[] {
				mData4Show.get(mData4Show.size() - 1).getRemoteId(), "2" });
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	private class DynamicListGetAsyncTask extends AsyncTask<String, String, String> {
		DynamicApi dynamicApi = new DynamicApi();
		/**
		 * Set in doInBackground and read in onPostExecute. Types 0 and 1 clear mData4Show before
		 * appending; any other value, such as 2, keeps existing items.
		 */
		int refreshType = 0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mTopBarLL.setLoading(true);
			showDialog(resourceString(R.string.tips_loading));
		}

		@Override
		protected String doInBackground(String... params) {
			String lastId = params[0];
			refreshType = Integer.valueOf(params[1]);
			return dynamicApi.mineDynamicListGet(lastId, userId);
		}

		@Override
		protected void onPostExecute(String result) {
			dismissDialog();
			onLoad();
			mTopBarLL.setLoading(false);
			// Success is the exact string "Request Success"; any other result string is shown to
			// the user as a toast.
			if (result.equals("Request Success")) {
				switch (refreshType) {
				case 0:
				case 1:
					mData4Show.clear();
					break;
				}
				List<DynamicData> list = dynamicApi.getInfoList();
				for (int i = 0; i < list.size(); i++) {
					mData4Show.add(list.get(i));
				}
				if (dynamicApi.hasNextPage()) {
					mInfoXLv.setPullLoadEnable(true);
				} else {
					mInfoXLv.setPullLoadEnable(false);
				}
				refreshListView();
			} else {
				Toast.makeText(BaseApplication.getInstance(), result,
						Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}

	private class DynamicReplyPostAsyncTask extends AsyncTask<String, String, String> {
		ReplyApi replyApi = new ReplyApi();
		/**
		 * Index of the post being replied to, looked up before the request is sent.
		 */
		int pos = 0;
		String remoteId;
		String userId;
		String content;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(resourceString(R.string.tips_loading));
		}

		@Override
		protected String doInBackground(String... params) {
			remoteId = params[0];
			userId = params[1];
			content = params[2];
			// If no post matches remoteId, getReplyPosition returns 0, so the reply is applied to
			// the first item.
			pos = getReplyPosition(remoteId);
			return replyApi.replyPost(remoteId, content, 2, userId);
		}

		@Override
		protected void onPostExecute(String result) {
			dismissDialog();
			if (result.equals("Request Success")) {
				ReplyData data = replyApi.getReplyData();
				if (data != null) {
					// Updates the count and puts the new reply first in that post's list, so the
					// feed does not need to be reloaded.
					mData4Show.get(pos).setReplyNum(
							mData4Show.get(pos).getReplyNum() + 1);
					mData4Show.get(pos).getReplyList().add(0, data);
				}
				mEditTextContent.setText("");
				hideKeyboard();
				mBottomReplyLL.setVisibility(View.GONE);
				emojiIconContainer.setVisibility(View.GONE);
				mAdapter.notifyDataSetChanged();
				Toast.makeText(BaseApplication.getInstance(), "评论成功",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(BaseApplication.getInstance(), result,
						Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Returns the index of the first item whose non-null remote id equals remoteId. It returns 0
	 * when nothing matches, including when the list is empty.
	 */
	private int getReplyPosition(String remoteId) {
		for (int i = 0; i < mData4Show.size(); i++) {
			if (mData4Show.get(i).getRemoteId() != null
					&& mData4Show.get(i).getRemoteId().equals(remoteId)) {
				return i;
			}
		}
		return 0;
	}

	private void refreshListView() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		// Shows the empty-state panel with a tip when no items remain after a load.
		if (mData4Show.size() == 0) {
			mEmptyContentRL.setVisibility(View.VISIBLE);
			mEmptyContentTv.setText(resourceString(R.string.content_empty_tips));
		} else {
			mEmptyContentRL.setVisibility(View.GONE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 100 from the publish screen triggers a reload of page one, whatever the
		// resultCode.
		switch (requestCode) {
		case 100: // 来自发表动态页面
			new DynamicListGetAsyncTask().execute(new String[] { "", "0" });
			break;
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			// Stops the app-wide media player if it is playing when the screen leaves the
			// foreground. Any exception is printed and ignored.
			if (BaseApplication.getMediaPlayer().isPlaying()) {
				BaseApplication.getMediaPlayer().stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		// Empties the shared list as the screen is destroyed.
		mData4Show.clear();
		try {
			if (BaseApplication.getMediaPlayer().isPlaying()) {
				BaseApplication.getMediaPlayer().stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 生成第i页的表情GridView
	 */
	private View getGridChildView(int i) {
		View view = View.inflate(this, R.layout.expression_gridview, null);
		ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.gridview);
		List<String> list1 = new ArrayList<String>();
		// Page 1 takes indices 0 to 19 and page 2 takes 20 to the end (15 names out of 35). Every
		// page then gets "delete_expression" as its last cell.
		if (i == 1) {
			List<String> list = reslist.subList(0, 20);
			list1.addAll(list);
		} else if (i == 2) {
			list1.addAll(reslist.subList(20, reslist.size()));
		}
		list1.add("delete_expression");
		final ExpressionAdapter expressionAdapter = new ExpressionAdapter(
				this, 1, list1);
		gv.setAdapter(expressionAdapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String filename = expressionAdapter.getItem(position);
				try {
					// For an emoji cell, the public static field of SmileUtils with the same name
					// is read with get(null). Its string is turned into smiley text and appended
					// at the end of the input.
					if (filename != "delete_expression") { // 不是删除键，显示表情
						// 这里用的反射，所以混淆的时候不要混淆SmileUtils这个类
						Class clz = Class
								.forName("com.mi.mobile.patient.hxutils.SmileUtils");
						Field field = clz.getField(filename);
						mEditTextContent.append(SmileUtils.getSmiledText(
								MineDynamicActivity.this,
								(String) field.get(null)));
					} else { // 删除文字或者表情
						if (!TextUtils.isEmpty(mEditTextContent.getText())) {
							int selectionStart = mEditTextContent
									.getSelectionStart();// 获取光标的位置
							// Nothing is deleted when the cursor is at position 0. Otherwise the
							// text before the cursor is searched for its last "[". If the text
							// from there to the cursor is a known key, the whole key goes;
							// otherwise one character does. Example: a four-character key at index
							// 2 with the cursor at 6 gives delete(2, 6), but a non-key gives
							// delete(5, 6).
							if (selectionStart > 0) {
								String body = mEditTextContent.getText()
										.toString();
								String tempStr = body.substring(0,
										selectionStart);
								int i = tempStr.lastIndexOf("[");// 获取最后一个表情的位置
								if (i != -1) {
									CharSequence cs = tempStr.substring(i,
											selectionStart);
									if (SmileUtils.containsKey(cs.toString()))
										mEditTextContent.getEditableText()
												.delete(i, selectionStart);
									else
										mEditTextContent.getEditableText()
												.delete(selectionStart - 1,
														selectionStart);
								} else {
									mEditTextContent.getEditableText().delete(
											selectionStart - 1, selectionStart);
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
	 * Builds "ee_1" to "ee_<getSum>" in order; a getSum of 0 or less gives an empty list.
	 */
	public List<String> getExpressionRes(int getSum) {
		List<String> reslist = new ArrayList<String>();
		for (int x = 1; x <= getSum; x++) {
			String filename = "ee_" + x;
			reslist.add(filename);
		}
		return reslist;
	}

	private InputMethodManager manager;

	private void hideKeyboard() {
		// Does nothing when the window's soft input mode equals SOFT_INPUT_STATE_HIDDEN or when no
		// view has focus, since the window token comes from the focused view.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null) {
				manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}
}
