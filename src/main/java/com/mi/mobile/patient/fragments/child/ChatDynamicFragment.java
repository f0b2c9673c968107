/*
 * Shows a pull-to-refresh feed of posts held in mData4Show, filled first from the cached JSON of
 * type 2 and then replaced by a network page load in DynamicListGetAsyncTask, with pull-up loads
 * appending further pages. The list adapter shares the list, the bottom reply bar and the edit
 * box; it reports which post and user a reply targets, and the send button posts that reply
 * through DynamicReplyPostAsyncTask, which adds it to the head of that post's reply list. Two
 * broadcast receivers are registered in onActivityCreated and unregistered in onDestroy. One keeps
 * praise and collect flags and counts in step, and the other removes the posts of a hidden friend.
 * An emoji panel of two grid pages inserts SmileUtils text into the edit box by reflection.
 */
package com.mi.mobile.patient.fragments.child;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mi.library.umeng.UmengUtil;
import com.mi.library.xlistview.XListView;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.fragments.adapter.ChatDynamicAdapter;
import com.mi.mobile.patient.fragments.adapter.ExpressionAdapter;
import com.mi.mobile.patient.fragments.adapter.ExpressionPagerAdapter;
import com.mi.mobile.patient.hxutils.CacheUtil;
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
import com.mi.mobile.patient.view.dialog.WaitingDialog;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing the XListView listener routes a pull-down to onRefresh and a pull-up to onLoadMore.
 */
public class ChatDynamicFragment extends Fragment implements XListView.IXListViewListener {

	/**
	 * The adapter holds this same list object, so every change here needs a notifyDataSetChanged
	 * to appear on screen; index 0 is the top of the feed and the last item's remote id is the
	 * paging cursor.
	 */
	private List<DynamicData> mData4Show = new ArrayList<DynamicData>();;

	private XListView mDataXLv;

	private ChatDynamicAdapter mAdapter;
	private LinearLayout mBottomReplyLL;
	private TextView mEmptyContentTv;
	private RelativeLayout mEmptyContentRL;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_chat_dynamic, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		IntentFilter filter = new IntentFilter("BROADCAST_UPDATE_DYNAMIC_REFRESH");
		getActivity().registerReceiver(updateReceiver, filter);

		getActivity()
				.getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		IntentFilter hideDynamicFilter=new IntentFilter("HIDE_SHIELD_FRIEND_DYNAMIC");
		getActivity().registerReceiver(hideShiedFriendDynamicReceive, hideDynamicFilter);
		
		// findViews must run before setViews, which reads the found views, and loadCacheInfo must
		// come after setViews so that mAdapter exists when cached items are redrawn.
		findViews();
		setViews();
		
		//先加载缓存数据 然后网络刷新
		loadCacheInfo();

	}

	/**
	 * Cached posts are parsed straight into mData4Show and shown at once; the network request then
	 * clears and replaces them on success, while on failure the cached items stay on screen.
	 */
	private void loadCacheInfo(){
		//加载缓存数据（类型 2：动态）
		String cacheInfo=CacheUtil.getInstance().getCacheJsonByType(2);
		if(cacheInfo!=null&&!cacheInfo.equals("")){
			try {
				DynamicJson infoJson=new DynamicJson();
				infoJson.paserDynamicJson(new JSONObject(cacheInfo), mData4Show);
				//缓存数据重新绘制
				if(mAdapter!=null){
					mAdapter.notifyDataSetChanged();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// An empty last id asks for the first page, and type "0" makes the response clear the list
		// before adding.
		new DynamicListGetAsyncTask().execute("", "0");
	}

	private List<String> reslist;
	private InputMethodManager manager;
	private ViewPager expressionViewpager;

	/**
	 * 初始化表情布局
	 */
	private void initData() {

		// Builds the 35 names ee_1 to ee_35; page one shows the first 20 and page two the
		// remaining 15, each followed by a delete key.
		reslist = getExpressionRes(35);
		List<View> views = new ArrayList<View>();
		View gv1 = getGridChildView(1);
		View gv2 = getGridChildView(2);
		views.add(gv1);
		views.add(gv2);
		expressionViewpager.setAdapter(new ExpressionPagerAdapter(views));
		// hideKeyboard reads this manager, and it is only assigned here.
		manager = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// This replaces the adjust-resize mode set just before in onActivityCreated; onResume sets
		// adjust-resize again.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	private LinearLayout emojiIconContainer;

	private Button buttonSend;
	private ImageView iv_emoticons_normal;
	private ImageView iv_emoticons_checked;
	private PasteEditText mEditTextContent;

	/**
	 * getView() is only non-null after onCreateView has returned, so this can only run from
	 * onActivityCreated or later.
	 */
	private void findViews() {

		mEmptyContentRL=(RelativeLayout)getView().findViewById(R.id.common_empty_rl);
		mEmptyContentTv=(TextView)getView().findViewById(R.id.common_empty_tv);
		mDataXLv = (XListView) getView().findViewById(R.id.dynamic_mlv);
		mBottomReplyLL = (LinearLayout) getView().findViewById(
				R.id.dynamic_bottom_reply_ll);
		mEditTextContent = (PasteEditText) getView().findViewById(
				R.id.et_sendmessage);
		buttonSend = (Button) getView().findViewById(R.id.btn_send);
		emojiIconContainer = (LinearLayout) getView().findViewById(
				R.id.ll_face_container);
		iv_emoticons_normal = (ImageView) getView().findViewById(
				R.id.iv_emoticons_normal);
		iv_emoticons_checked = (ImageView) getView().findViewById(
				R.id.iv_emoticons_checked);
		expressionViewpager = (ViewPager) getView().findViewById(R.id.vPager);

	}

	private void setViews() {

		// Pull-up stays off until a list response reports that a next page exists.
		mDataXLv.setPullLoadEnable(false);
		mDataXLv.setPullRefreshEnable(true);
		mDataXLv.setXListViewListener(this);
		// The adapter receives the reply bar and edit box so that it can open them for a chosen
		// post, and it later reports the target through getInfoRemoteId and getReplyUserId.
		mAdapter = new ChatDynamicAdapter(getActivity(), mData4Show,
				mBottomReplyLL, mEditTextContent);
		mDataXLv.setAdapter(mAdapter);

		initData();

		buttonSend.setOnClickListener(onClick);
		iv_emoticons_normal.setOnClickListener(onClick);
		iv_emoticons_checked.setOnClickListener(onClick);
		mEditTextContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

			}
		});
		// Tapping the edit box closes the emoji panel and restores the normal emoji icon, so the
		// panel and the keyboard are never shown together.
		mEditTextContent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				iv_emoticons_normal.setVisibility(View.VISIBLE);
				iv_emoticons_checked.setVisibility(View.INVISIBLE);
				emojiIconContainer.setVisibility(View.GONE);
			}
		});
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

        // A touch anywhere on the window or the list closes the keyboard, reply bar and emoji
        // panel; returning false lets the event continue, so scrolling and pull-to-refresh still
        // work.
        getActivity().getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                mBottomReplyLL.setVisibility(View.GONE);
                emojiIconContainer.setVisibility(View.GONE);
                return false;
            }
        });

        mDataXLv.setOnTouchListener(new View.OnTouchListener() {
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
	 * Stops both indicators whichever one started, and stamps the refresh time; it runs at the
	 * start of every list response, success or failure.
	 */
	private void onLoad() {
		mDataXLv.stopRefresh();
		mDataXLv.stopLoadMore();
		mDataXLv.setRefreshTime(MSDateUtil.getCurrentDate());
	}

	@Override
	public void onRefresh() {
		new DynamicListGetAsyncTask().execute("", "0");
	}

	/**
	 * With an empty list there is no last remote id to page from, so only the indicator is
	 * stopped.
	 */
	@Override
	public void onLoadMore() {
		 if (mData4Show.isEmpty()) {
			 mDataXLv.stopLoadMore();
			 return;
		 }
		 // Type "2" makes the response append after the existing items instead of clearing them.
		 new
		 DynamicListGetAsyncTask().execute(mData4Show.get(mData4Show.size() -
		 1).getRemoteId(), "2");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}


	/**
	 * Removes every post whose author's user object id equals the broadcast friendId; going
	 * through the iterator lets items be removed during the loop without a
	 * ConcurrentModificationException. The empty-content tip is not updated here.
	 */
	BroadcastReceiver hideShiedFriendDynamicReceive=new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context mContext, Intent intent) {
			
			String friendId=intent.getStringExtra("friendId");
			
			Iterator<DynamicData> iterator=mData4Show.iterator();
			while(iterator.hasNext()){
				DynamicData data=iterator.next();
				if(friendId.equals(data.getUserData().getUserObjId())){
					iterator.remove();
				}
			}
			
			mAdapter.notifyDataSetChanged();
			
			
		}
	};

	/**
	 * Linear scan for the first post with this remote id. For ids [a, b, c], "b" gives 1, and an
	 * id that is not found falls back to 0, the top post.
	 */
	private int getReplyPosition(String remoteId) {
		int position = 0;
		for (int i = 0; i < mData4Show.size(); i++) {
			if (mData4Show.get(i).getRemoteId() != null
					&& mData4Show.get(i).getRemoteId().equals(remoteId)) {
				position = i;
				break;
			}
		}
		return position;
	}

	/**
	 * Besides redrawing, this shows the empty tip when no posts remain and hides it otherwise.
	 */
	private void refreshListView() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		if(mData4Show.size()==0){
			mEmptyContentRL.setVisibility(View.VISIBLE);
			mEmptyContentTv.setText(resourceString(R.string.content_empty_tips));
		}else{
			mEmptyContentRL.setVisibility(View.GONE);
		}
	}

	/**
	 * Each post matching remoteId is updated by option_type: 0 praises and adds one, 1 unpraises
	 * and subtracts one, 2 collects and adds one, and 3 uncollects and subtracts one. Other values
	 * leave the post unchanged, and an intent without the extra counts as 0.
	 */
	BroadcastReceiver updateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context mContext, Intent intent) {
			try {
				String remoteId = intent.getStringExtra("remoteId");
				int type = intent.getIntExtra("option_type", 0);

				for (int i = 0; i < mData4Show.size(); i++) {
					DynamicData data = mData4Show.get(i);
					if (remoteId.equals(data.getRemoteId())) {
						switch (type) {
						case 0: // 点赞
							mData4Show.get(i).setPraised(true);
							// 点赞汇总同步
							try {
								mData4Show.get(i).setPraiseHNum(mData4Show.get(i).getPraiseHNum() + 1);
							} catch (Exception e) {
							}
							break;
						case 1: // 取消点赞
							mData4Show.get(i).setPraised(false);
							// 点赞汇总同步
							try {
								// Counts never go below zero. A praise count of 3 becomes 2 on
								// type 1, while a count of 0 stays 0 although the flag still turns
								// false.
								if ((mData4Show.get(i).getPraiseHNum() > 0)) {
									mData4Show.get(i).setPraiseHNum(mData4Show.get(i).getPraiseHNum() - 1);
								}
							} catch (Exception e) {
							}
							break;
						case 2: // 收藏
							mData4Show.get(i).setCollected(true);
							// 收藏汇总同步
							try {
								mData4Show.get(i).setCollectNum(mData4Show.get(i).getCollectNum() + 1);
							} catch (Exception e) {
							}
							break;
						case 3: // 取消收藏
							mData4Show.get(i).setCollected(false);
							// 收藏汇总同步
							try {
								if ((mData4Show.get(i).getCollectNum() > 0)) {
									mData4Show.get(i).setCollectNum(mData4Show.get(i).getCollectNum() - 1);
								}
							} catch (Exception e) {
							}
							break;
						}
					}
				}
				// The outer catch swallows any failure, such as a missing remoteId extra, so the
				// broadcast is then ignored.
				mAdapter.notifyDataSetChanged();
			} catch (Exception e) {
			}

		}
	};

	/**
	 * Unregisters both receivers from the activity that registered them in onActivityCreated, and
	 * empties the shared list.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		if(hideShiedFriendDynamicReceive!=null){
			getActivity().unregisterReceiver(hideShiedFriendDynamicReceive);
		}
		if(updateReceiver!=null){
			getActivity().unregisterReceiver(updateReceiver);
		}
		
		mData4Show.clear();
	}

	/**
	 * Stops the application-wide media player if it is playing, and closes the analytics page that
	 * onResume opened.
	 */
	@Override
	public void onPause() {
		super.onPause();
		try {
			if (BaseApplication.getMediaPlayer().isPlaying()) {
				BaseApplication.getMediaPlayer().stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		MobclickAgent.onPageEnd("DynamicScreen");
	}

	/**
	 * 获取表情的gridview的子view
	 */
	private View getGridChildView(int i) {
		View view = View.inflate(getActivity(), R.layout.expression_gridview,
				null);
		ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.gridview);
		List<String> list = new ArrayList<String>();
		if (i == 1) {
			List<String> list1 = reslist.subList(0, 20);
			list.addAll(list1);
		} else if (i == 2) {
			list.addAll(reslist.subList(20, reslist.size()));
		}
		list.add("delete_expression");
		final ExpressionAdapter expressionAdapter = new ExpressionAdapter(
				getActivity(), 1, list);
		gv.setAdapter(expressionAdapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String filename = expressionAdapter.getItem(position);
				try {
					if (filename != "delete_expression") { // 不是删除键，显示表情
						// 这里用的反射，所以混淆的时候不要混淆SmileUtils这个类
						Class<?> clz = Class
								.forName("com.mi.mobile.patient.hxutils.SmileUtils");
						// The name, for example "ee_3", is read as a public static field of
						// SmileUtils. Its string is turned into smiley text and appended at the
						// end of the box, not at the cursor.
						Field field = clz.getField(filename);
						mEditTextContent.append(SmileUtils.getSmiledText(
								getActivity(), (String) field.get(null)));
					} else { // 删除文字或者表情
						if (!TextUtils.isEmpty(mEditTextContent.getText())) {

							// The delete key works on the text before the cursor.
							int selectionStart = mEditTextContent
									.getSelectionStart();// 获取光标的位置
							if (selectionStart > 0) {
								String body = mEditTextContent.getText()
										.toString();
								String tempStr = body.substring(0,
										selectionStart);
								int i = tempStr.lastIndexOf("[");// 获取最后一个表情的位置
								if (i != -1) {
									CharSequence cs = tempStr.substring(i,
											selectionStart);
									// If the text from the last "[" up to the cursor is a
									// SmileUtils key, the whole token goes; otherwise only one
									// character does. For example, with "ok[x]", the cursor at 5
									// and "[x]" a key, characters 2 to 5 are removed, leaving
									// "ok".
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
	 * Names run from ee_1 to ee_getSum; a getSum of 0 or below returns an empty list.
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
	 * 点击事件
	 */
	public View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Showing the panel also hides the keyboard, so the two do not cover the screen
			// together.
			case R.id.iv_emoticons_normal: //显示表情框
				iv_emoticons_normal.setVisibility(View.INVISIBLE);
				iv_emoticons_checked.setVisibility(View.VISIBLE);
				emojiIconContainer.setVisibility(View.VISIBLE);
				hideKeyboard();

				break;
			case R.id.iv_emoticons_checked: // 隐藏表情框
				iv_emoticons_normal.setVisibility(View.VISIBLE);
				iv_emoticons_checked.setVisibility(View.INVISIBLE);
				emojiIconContainer.setVisibility(View.GONE);

				break;
			case R.id.btn_send: //发送评论
			    // A true result from the tourist-mode check blocks sending, and nothing more
			    // happens here.
			    if(!BaseApplication.getInstance().isTouristLogonMode(getActivity(),"")) {
					String content = mEditTextContent.getText().toString();
					if (content!=null&&!content.equals("")) {
						String remoteId = mAdapter.getInfoRemoteId();
						String userId = mAdapter.getReplyUserId();
						LogUtil.log("i", "===========>send content", "reply id=" + remoteId + "==reply user=" + userId + "==content=" + content);
						// The parameter order remoteId, userId, content must match how
						// doInBackground reads params.
						new DynamicReplyPostAsyncTask().execute(remoteId, userId, content);
					}else{
						Toast.makeText(BaseApplication.getInstance(),"内容不能为空",Toast.LENGTH_SHORT).show();
					}
			    }
				break;
			default:
				break;
			}
		}
	};

	private class DynamicReplyPostAsyncTask extends
			AsyncTask<String, String, String> {

		ReplyApi replyApi = new ReplyApi();
		String content;
		String remoteId;
		String userId;
		/**
		 * pos is the target post's index, found before the request so that a success can update
		 * that post.
		 */
		int pos = 0;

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

			// The index is looked up on the background thread from the shared list; an unknown id
			// gives 0.
			pos = getReplyPosition(remoteId);

			return replyApi.replyPost(remoteId, content,
					2, userId);
		}

		@Override
		protected void onPostExecute(String result) {
			dismissDialog();

			// Only the exact "Request Success" string counts as success; any other result is shown
			// to the user as the toast text.
			if (result.equals("Request Success")) {
				// 局部刷新
				ReplyData data = replyApi.getReplyData();
				// Without reply data, the box and panels are still cleared, but the post's count
				// and reply list stay as they were.
				if (data != null) {
					mData4Show.get(pos).setReplyNum(
							mData4Show.get(pos).getReplyNum() + 1);
					// Index 0 puts the newest reply first in that post's reply list.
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

	private class DynamicListGetAsyncTask extends
			AsyncTask<String, String, String> {

		/**
		 * Set from params[1] in doInBackground and read in onPostExecute to choose between
		 * replacing and appending.
		 */
		int refreshType = 0; // 0、1 清空后刷新 2 上拉加载

		DynamicApi dynamicApi = new DynamicApi();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			UmengUtil.addSimpleEvent(BaseApplication.getInstance(),
					"dynamic_list_all");
		}

		@Override
		protected String doInBackground(String... params) {

			String lastId = params[0];
			// params[0] is the last id ("" for the first page) and params[1] is the type as text;
			// "0" or "1" replaces the list and "2" appends to it.
			refreshType = Integer.valueOf(params[1]);

			return dynamicApi.dynamicListGet(lastId + "");
		}

		@Override
		protected void onPostExecute(String result) {

			onLoad();

			if (result.equals("Request Success")) {

				switch (refreshType) {
				case 0:
				case 1:
					mData4Show.clear();
					break;
				default:
					break;
				}

				// 更新数据源
				List<DynamicData> list = dynamicApi.getInfoList();
				for (int i = 0; i < list.size(); i++) {
					mData4Show.add(list.get(i));
				}

				// 判断是否有下页
				if (dynamicApi.hasNextPage()) {
					// The pull-up footer follows the server's next-page flag, so onLoadMore is
					// only offered when more data exists.
					mDataXLv.setPullLoadEnable(true);
				} else {
					mDataXLv.setPullLoadEnable(false);

				}

				// refreshListView also switches the empty-content tip to match the new size.
				refreshListView();

			} else {

				Toast.makeText(BaseApplication.getInstance(), result,
						Toast.LENGTH_SHORT).show();
			}

			// This also runs after a failed request, so the list is redrawn in either case.
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}

			super.onPostExecute(result);
		}

	}

	/**
	 * Returns early when the window's soft-input mode is exactly SOFT_INPUT_STATE_HIDDEN, and
	 * needs a focused view for the window token; any exception is swallowed.
	 */
	private void hideKeyboard() {
		try {
			if ((getActivity().getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)) {
				return;
			}
			if (getActivity().getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(getActivity()
						.getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// Adjust-resize shrinks the window when the keyboard opens, so the reply bar at the
			// bottom stays visible.
			getActivity().getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		} catch (Exception e) {
		}
		MobclickAgent.onPageStart("DynamicScreen");
	}

	/**
	 * Only one waiting dialog is tracked: showDialog closes any earlier one before making a new
	 * one, and dismissDialog closes it but keeps the reference.
	 */
	private WaitingDialog waitingDlg = null;

	public void showDialog(String message) {
		if (waitingDlg != null) {
			waitingDlg.closeDlg();
		}
		waitingDlg = new WaitingDialog(getActivity(), message);
		waitingDlg.showDlg();
	}

	public void dismissDialog() {
		if (waitingDlg != null) {
			waitingDlg.closeDlg();
		}
	}
	
	public String resourceString(int strId) {
		return BaseApplication.getInstance().getResources().getString(strId);
	}
    
	/**
	 * Jumps to the first row, but only when the list is not empty.
	 */
	public void scrollTop() {
		try {
			if (mData4Show.size() > 0) {
				mDataXLv.setSelection(0);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * A new post goes to the top of the feed; the empty-content tip is not updated here.
	 */
	public void dynamicAddRefresh(DynamicData data){
		mData4Show.add(0, data);
		mAdapter.notifyDataSetChanged();
	}
	
}
