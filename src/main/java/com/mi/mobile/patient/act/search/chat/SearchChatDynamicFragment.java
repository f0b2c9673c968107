/*
 * Lists chat-dynamic search results for a keyword and lets the user reply to one of them with text
 * and emoji. searchData stores the keyword and starts DataListGetAsyncTask, whose onPostExecute
 * fills or extends mData4Show and redraws the XListView. Pull-to-refresh reuses the same task with
 * type "0" and load-more with type "2". The send button reads the target ids from
 * ChatDynamicAdapter and runs DynamicReplyPostAsyncTask, which updates the matching entry in
 * place. The emoji panel, keyboard and bottom reply bar are shown and hidden together by onClick
 * and the touch listeners, and hideKeyboard can only act once initData has set manager.
 */
package com.mi.mobile.patient.act.search.chat;

import android.content.Context;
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
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.mi.mobile.patient.hxutils.SmileUtils;
import com.mi.mobile.patient.hxwidget.ExpandGridView;
import com.mi.mobile.patient.hxwidget.PasteEditText;
import com.mi.mobile.patient.presenter.api.ReplyApi;
import com.mi.mobile.patient.presenter.api.SearchApi;
import com.mi.mobile.patient.presenter.data.DynamicData;
import com.mi.mobile.patient.presenter.data.ReplyData;
import com.mi.mobile.patient.utils.LogUtil;
import com.mi.mobile.patient.utils.MSDateUtil;
import com.mi.mobile.patient.view.dialog.WaitingDialog;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class SearchChatDynamicFragment extends Fragment implements
		XListView.IXListViewListener{

	private RelativeLayout mEmptyContentRL;
	private TextView mEmptyContentTv;
	private XListView mDataXLv;
	private ChatDynamicAdapter mAdapter;
	/**
	 * The same list is passed to ChatDynamicAdapter in setViews; both async tasks change it and
	 * then call notifyDataSetChanged.
	 */
	private List<DynamicData> mData4Show = new ArrayList<DynamicData>();// 发表信息的总列表

	private LinearLayout mBottomReplyLL;
	private PasteEditText mEditTextContent;
	private Button buttonSend;
	private LinearLayout emojiIconContainer;
	private ImageView iv_emoticons_normal;
	private ImageView iv_emoticons_checked;
	private ViewPager expressionViewpager;
	private InputMethodManager manager; // 管理器
	private List<String> reslist;
	/**
	 * Stays empty until searchData sets it, and onRefresh and onLoadMore reuse the last value.
	 */
	private String keyword = "";
	/**
	 * One listener is shared by the send button and both emoji icons, and it branches on the view
	 * id.
	 */
	public OnClickListener onClick=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_emoticons_normal: // 弹出表情框
				iv_emoticons_normal.setVisibility(View.INVISIBLE);
				iv_emoticons_checked.setVisibility(View.VISIBLE);
				emojiIconContainer.setVisibility(View.VISIBLE);
				// The keyboard is hidden while the emoji panel opens so the two do not both take
				// the lower screen.
				hideKeyboard();

				break;
			case R.id.iv_emoticons_checked: // 隐藏表情框
				iv_emoticons_normal.setVisibility(View.VISIBLE);
				iv_emoticons_checked.setVisibility(View.INVISIBLE);
				emojiIconContainer.setVisibility(View.GONE);

				break;	
			case R.id.btn_send:
				// 点击发送按钮
				if(BaseApplication.getInstance().isTouristLogonMode(getActivity(), ""))
					return;
				// Empty text only shows a toast. Otherwise the dynamic id and the user being
				// answered come from the adapter, and the reply is posted in the background.
				String content = mEditTextContent.getText().toString();
				if (content != null && !content.equals("")) {//发送评论
					String remoteId = mAdapter.getInfoRemoteId();
					String userId = mAdapter.getReplyUserId();
					LogUtil.log("i", "===========>send content", "reply id="+remoteId+"==reply user="+userId+"==content=" + content);
					new DynamicReplyPostAsyncTask().execute(
							remoteId, userId, content);
				} else {
					Toast.makeText(BaseApplication.getInstance(), "内容不能为空",
							Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	};
	private WaitingDialog waitingDlg = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_chat_dynamic, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// 弹出键盘时平移窗口
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		// findViews must run first because setViews dereferences every view it looked up.
		findViews();
		setViews();
	}

	private void initData() {
		// Builds the names "ee_1" to "ee_35". getGridChildView then splits them into two pages, so
		// it needs reslist set first.
		reslist = getExpressionRes(35);
		List<View> views = new ArrayList<View>();
		View gv1 = getGridChildView(1);
		View gv2 = getGridChildView(2);
		views.add(gv1);
		views.add(gv2);
		expressionViewpager.setAdapter(new ExpressionPagerAdapter(views));

		// Until this runs, hideKeyboard's call on a null manager throws inside its try and does
		// nothing.
		manager = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE); // 获取输入法管理器
		// This replaces the ADJUST_PAN mode set in onActivityCreated, and onResume sets ADJUST_PAN
		// again.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	private void findViews() {
		mEmptyContentRL = (RelativeLayout) getView().findViewById(
				R.id.common_empty_rl);
		mEmptyContentTv = (TextView) getView().findViewById(
				R.id.common_empty_tv);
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
		mDataXLv.setPullLoadEnable(false);// 不允许上滑加载
		mDataXLv.setPullRefreshEnable(true);// 允许下拉刷新
		mDataXLv.setXListViewListener(this);
		// The adapter receives the reply bar and the input box along with the data list.
		mAdapter = new ChatDynamicAdapter(getActivity(), mData4Show,
				mBottomReplyLL, mEditTextContent);
		mDataXLv.setAdapter(mAdapter);
		// Runs after findViews because it needs expressionViewpager and the activity window.
		initData();
		buttonSend.setOnClickListener(onClick);
		iv_emoticons_normal.setOnClickListener(onClick);
		iv_emoticons_checked.setOnClickListener(onClick);
		mEditTextContent.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {


			}
		});
		// Tapping the input box closes the emoji panel and restores the normal emoji icon.
		mEditTextContent.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {


				iv_emoticons_normal.setVisibility(View.VISIBLE);
				iv_emoticons_checked.setVisibility(View.INVISIBLE);
				emojiIconContainer.setVisibility(View.GONE);

			}
		});
		
		mEditTextContent.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {


			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {


			}
		});
		
		// A touch anywhere in the window hides the keyboard, the reply bar and the emoji panel.
		// Returning false leaves the event to normal dispatch.
		getActivity().getWindow().getDecorView()
				.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// 点击别的地方收起键盘
						hideKeyboard();
						mBottomReplyLL.setVisibility(View.GONE);
						emojiIconContainer.setVisibility(View.GONE);
						return false;
					}

				});
		// The list gets the same handling, again returning false so scrolling still works.
		mDataXLv.setOnTouchListener(new OnTouchListener() {
			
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
	 * Ends both the refresh and the load-more indicators. Each fetch calls it first, whether the
	 * fetch succeeded or failed.
	 */
	private void onLoad() {
		mDataXLv.stopRefresh();
		mDataXLv.stopLoadMore();
		mDataXLv.setRefreshTime(MSDateUtil.getCurrentDate());
	}

	@Override
	public void onRefresh() {
		// An empty lastId with type "0" asks for the first page and replaces the whole list.
		new DataListGetAsyncTask().execute("", "0");
	}

	@Override
	public void onLoadMore() {
		// The last shown item's remote id is the paging cursor. Load-more is only enabled after a
		// successful fetch reports hasNextPage.
		String lastId = mData4Show.get(mData4Show.size() - 1).getRemoteId();
		new DataListGetAsyncTask().execute(lastId, "2");
	}

	/**
	 * 通过remoteId获取该动态在数据列表中的位置，找不到时返回-1
	 */
	private int getReplyPosition(String remoteId) {
		// Does a linear scan that skips entries with a null id and returns the first match. For
		// example, ids [a, b] and "b" give 1, and an unknown id gives -1.
		int position = -1;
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
	 * 刷新ListView数据
	 */
	private void refreshListView() {

		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		// An empty result shows the shared empty-state layout with the content_empty_tips text.
		if (mData4Show.size() == 0) {
			mEmptyContentRL.setVisibility(View.VISIBLE);
			mEmptyContentTv.setText(resourceString(R.string.content_empty_tips));
		} else {
			mEmptyContentRL.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mData4Show.clear();
	}

	private class DataListGetAsyncTask extends
			AsyncTask<String, String, String> {
		SearchApi restApi = new SearchApi();
		int refreshType = 0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String lastId = params[0];
			// The type is parsed on the background thread and read in onPostExecute, which
			// AsyncTask runs after doInBackground.
			refreshType = Integer.valueOf(params[1]);
			String responseMsg = restApi.chatDynamicSearchGet(lastId, keyword);
			return responseMsg;
		}

		@Override
		protected void onPostExecute(String result) {
			onLoad();
			// Only the exact string "Request Success" counts as success. Any other result is shown
			// as the toast text, and the toast is skipped once the fragment is detached.
			if (result.equals("Request Success")) {
				List<DynamicData> list = restApi.getChatDynamicList();
				// Types 0 and 1 replace the list and any other type appends. For example, 10 items
				// plus a type-2 page of 10 gives 20, while type 0 gives 10.
				switch (refreshType) {
				case 0:
				case 1:// 刷新
					mData4Show.clear();
					break;
				default:
					break;
				}
				for (int i = 0; i < list.size(); i++) {
					mData4Show.add(list.get(i));
				}
				// Pull-up loading follows the server's next-page flag after each successful fetch.
				if (restApi.hasNextPage()) {
					mDataXLv.setPullLoadEnable(true);
				} else {
					mDataXLv.setPullLoadEnable(false);
				}
				refreshListView();
			} else if (getActivity() != null) {
				Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT)
						.show();
			}
			super.onPostExecute(result);
		}
	}

	private class DynamicReplyPostAsyncTask extends
			AsyncTask<String, String, String> {

		ReplyApi replyApi = new ReplyApi();
		int pos = 0;
		String remoteId, userId, content;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// showDialog closes any earlier dialog first, so only one waiting dialog is tracked.
			showDialog(resourceString(R.string.tips_loading));
		}

		@Override
		protected String doInBackground(String... params) {
			String responseMsg = "";
			remoteId = params[0];
			userId = params[1];
			content = params[2];
			// The list index is resolved before the network call and is -1 if the dynamic is no
			// longer listed.
			pos = getReplyPosition(remoteId);
			responseMsg = replyApi.replyPost(remoteId, content, 2, userId);
			return responseMsg;
		}

		@Override
		protected void onPostExecute(String result) {
			dismissDialog();
			if (result.equals("Request Success")) {
				ReplyData replyData = replyApi.getReplyData();
				// The local entry changes only when reply data came back and the index is valid.
				// For example, replyNum 3 becomes 4 and the new reply is inserted at index 0,
				// ahead of older replies.
				if (replyData != null && pos >= 0) {// 评论成功，添加回复对象
					mData4Show.get(pos).setReplyNum(
							mData4Show.get(pos).getReplyNum() + 1);
					mData4Show.get(pos).getReplyList().add(0, replyData);
				}
				// The input is cleared and the panels closed on any success, even when pos is -1
				// and no entry changed.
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

	@Override
	public void onPause() {
		super.onPause();
		// Stops the application-wide media player if it is playing. Any exception is only printed.
		try{
		   if(BaseApplication.getMediaPlayer().isPlaying()){
			   BaseApplication.getMediaPlayer().stop();
		   }
		   }catch(Exception e){
			   e.printStackTrace();
		   }
		// Closes the "DynamicScreen" page for analytics.
		MobclickAgent.onPageEnd("DynamicScreen");
	}

	/**
	 * ViewPager子项
	 */

	private View getGridChildView(int i) {
		// Builds one emoji page: a grid of names with a delete key appended.
		View view = View.inflate(getActivity(), R.layout.expression_gridview,
				null);
		ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.gridview);
		List<String> list = new ArrayList<String>();
		// With 35 names, page 1 gets ee_1 to ee_20 and page 2 gets ee_21 to ee_35, so the grids
		// have 21 and 16 cells once the delete key is added.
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
		gv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String filename = expressionAdapter.getItem(position);
				try {
					// The name, such as ee_1, is looked up as a public static field of SmileUtils.
					// Its value goes through getSmiledText and is appended to the input. Errors
					// such as a missing field are caught below.
					if (filename != "delete_expression") { // 不是删除键，显示表情
						// 这里用的反射，所以混淆的时候不要混淆SmileUtils这个类
						Class<?> clz = Class.forName("com.mi.mobile.patient.hxutils.SmileUtils");
						Field field = clz.getField(filename);
						mEditTextContent.append(SmileUtils.getSmiledText(
								getActivity(), (String) field.get(null)));	
					} else { // 删除文字或者表情
						if (!TextUtils.isEmpty(mEditTextContent.getText())) {
					
							int selectionStart = mEditTextContent
									.getSelectionStart();// 获取光标的位置
							// Deletion only happens when the cursor is past the start of the text.
							if (selectionStart > 0) {
								String body = mEditTextContent.getText()
										.toString();
								String tempStr = body.substring(0,
										selectionStart);
								// Example: text "ab[xy]" with the cursor at 6 gives tempStr
								// "ab[xy]" and i = 2. If SmileUtils knows "[xy]", characters 2 to
								// 6 are removed; otherwise only the character before the cursor
								// is.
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
	 * Returns "ee_1" to "ee_getSum" in order, or an empty list when getSum is below 1.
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
	 * 隐藏软键盘
	 */
	private void hideKeyboard() {

		try {
			// Skipped when the window's mode equals SOFT_INPUT_STATE_HIDDEN. A focused view is
			// needed for the window token, and any exception is ignored.
			if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
				if (getActivity().getCurrentFocus() != null)
					manager.hideSoftInputFromWindow(getActivity()
							.getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
			}
		} catch (Exception e) {

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// Restores panning every time the fragment resumes, after initData switched the mode
			// to ALWAYS_HIDDEN.
			getActivity().getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		} catch (Exception e) {
		}

	}

	/**
	 * Empties the list and disables load-more. The catch also covers calls made before the views
	 * exist.
	 */
	public void clearData() {
		try {
			mData4Show.clear();
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
			mDataXLv.setPullLoadEnable(false);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Fetches on every call, even for the same keyword, and records a search event for analytics.
	 */
	public void searchData(String inputStr){
		keyword = inputStr;
		new DataListGetAsyncTask().execute("", "0");
		UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "search_chat_dynamic");
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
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
		String str = BaseApplication.getInstance().getResources()
				.getString(strId);
		return str;
	}
}
