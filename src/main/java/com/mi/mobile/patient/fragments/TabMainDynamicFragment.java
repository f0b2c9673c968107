/*
 * Android fragment that shows a feed of dynamic posts in a pull-to-refresh list, with a bottom
 * reply bar and a two-page emoji picker. When the activity is ready it finds the views, wires them
 * up, shows any cached feed JSON, then fetches the first page in a background task. Paging appends
 * items by passing the last item's remote id; replies are posted by a second task that updates the
 * matching item's reply count and list. One list, mData4Show, is the adapter's data and is also
 * changed by both tasks, the publish result and a broadcast receiver that hides a friend's posts,
 * so each change is followed by notifyDataSetChanged.
 */
package com.mi.mobile.patient.fragments;

import android.app.Activity;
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

import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.act.dynamic.DynamicPublishActivity;
import com.mi.mobile.patient.api.DynamicApi;
import com.mi.mobile.patient.api.ReplyApi;
import com.mi.mobile.patient.data.DynamicData;
import com.mi.mobile.patient.data.ReplyData;
import com.mi.mobile.patient.fragments.adapter.ExpressionAdapter;
import com.mi.mobile.patient.fragments.adapter.ExpressionPagerAdapter;
import com.mi.mobile.patient.fragments.adapter.TabMainDynamicAdapter;
import com.mi.mobile.patient.hxutils.CacheUtil;
import com.mi.mobile.patient.hxutils.SmileUtils;
import com.mi.mobile.patient.hxwidget.ExpandGridView;
import com.mi.mobile.patient.hxwidget.PasteEditText;
import com.mi.mobile.patient.json.DynamicJson;
import com.mi.mobile.patient.utils.LogUtil;
import com.mi.mobile.patient.utils.MSDateUtil;
import com.mi.mobile.patient.view.dialog.WaitingDialog;
import com.mi.mobile.patient.view.xlistview.XListView;
import com.mi.mobile.patient.widget.LinearLayoutExt;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 这是动态的Fragment
 */
public class TabMainDynamicFragment extends Fragment implements XListView.IXListViewListener{
	/**
	 * Created in setViews over mData4Show, so changes to that list appear once
	 * notifyDataSetChanged is called.
	 */
	private TabMainDynamicAdapter mAdapter;
	private List<DynamicData> mData4Show = new ArrayList<DynamicData>();
	/**
	 * Set true after the first fetch finishes, whether it succeeded or not; until then refreshData
	 * does nothing.
	 */
	private boolean isLoaded = false;
	
	private LinearLayoutExt mTopBarLL;
	private Button mTopRightBtn;
	private RelativeLayout mEmptyContentRL;
	private TextView mEmptyContentTv;
	private XListView mInfoXLv;
	
	/**
	 * A double tap on the top bar scrolls to the top when there are items, then reloads the first
	 * page.
	 */
	private LinearLayoutExt.TouchListener onTouch = new LinearLayoutExt.TouchListener() {
		@Override
		public void onDoubleClickListner() {
			if (mData4Show.size() > 0) {
				mInfoXLv.setSelection(0);
			}
			// An empty last id with type "0" asks for the first page, and the list is cleared when
			// it succeeds.
			new DynamicListGetAsyncTask().execute("","0");
		}
	};
	// ============================= 回复框 =================
	private LinearLayout mBottomReplyLL;
	private PasteEditText mEditTextContent;
	private Button buttonSend;
	private InputMethodManager manager;
	//表情
	private List<String> reslist;
	private LinearLayout emojiIconContainer;
	private ImageView iv_emoticons_normal;
	private ImageView iv_emoticons_checked;
	private ViewPager expressionViewpager;
	
	// ======================================================
	public static final String HIDE_SHIELD_FRIEND_DYNAMIC = "hide_shield_friend_dynamic";
	/**
	 * One handler for the emoji toggles, the send button and the publish button, switched on view
	 * id.
	 */
	public View.OnClickListener onClick = new View.OnClickListener() {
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
				// The reply is sent only when isTouristLogonMode returns false.
				if(!BaseApplication.getInstance().isTouristLogonMode(getActivity(), "")){
					String content = mEditTextContent.getText().toString();
					if(content!=null && !content.equals("")){
						// The target post and user come from the adapter, which was given the
						// reply bar and edit text in its constructor.
						String remoteId = mAdapter.getInfoRemoteId();
						String userId = mAdapter.getReplyUserId();
						LogUtil.log("i", "===========>send content", "reply id="+remoteId+"=="
								+ "reply user="+userId+"==content="+content);
						new DynamicReplyPostAsyncTask().execute(remoteId,userId,content);
					}else{
						Toast.makeText(BaseApplication.getInstance(), "内容不能为空", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case R.id.tabmain_dynamic_topbar_right_btn:
				if(!BaseApplication.getInstance().isTouristLogonMode(getActivity(), "")){
					Intent intent = new Intent(getActivity(), DynamicPublishActivity.class);
					// Request code 100 is the one handled in onActivityResult to insert the new
					// post.
					startActivityForResult(intent, 100);
				}
			default:
				break;
			}
		}
	};
	private WaitingDialog waitingDlg = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tabmain_dynamic, container, false);
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Resize mode lets the layout shrink when the keyboard shows, so the reply bar stays
		// visible.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// 注册好友动态屏蔽监听
		IntentFilter hideDynamicFilter = new IntentFilter(HIDE_SHIELD_FRIEND_DYNAMIC);
		// Registered here and unregistered in onDestroy.
		getActivity().registerReceiver(hideShiedFriendDynamicReceive, hideDynamicFilter);
		findViews();
		setViews();
		// Runs after setViews so the adapter and list view already exist when cached items are
		// shown.
		loadCacheInfo();
	}
	public void refreshData() {
		if (isLoaded) {
			new DynamicListGetAsyncTask().execute("","0");
		}
	}
	
	/**
	 * Cached JSON is parsed into mData4Show first, so something shows before the network answers.
	 */
	private void loadCacheInfo(){
		String cacheInfo = CacheUtil.getInstance().getCacheDynamic();
		if (cacheInfo != null && !cacheInfo.equals("")) {
			try {
				DynamicJson infoJson = new DynamicJson();
				infoJson.paserDynamicJson(new JSONObject(cacheInfo),mData4Show);
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// The fetch runs even when there is no cache or the cached JSON fails to parse.
		new DynamicListGetAsyncTask().execute("","0");
	}
	
	private void findViews(){
		//动态
		mTopBarLL = (LinearLayoutExt) getView().findViewById(R.id.common_navbar_ext_ll);
		mTopRightBtn = (Button) getView().findViewById(R.id.tabmain_dynamic_topbar_right_btn);
		mEmptyContentRL = (RelativeLayout) getView().findViewById(R.id.common_empty_rl);
		mEmptyContentTv = (TextView) getView().findViewById(R.id.common_empty_tv);
		mInfoXLv = (XListView) getView().findViewById(R.id.dynamic_mlv);
		//底部回复框======
		mBottomReplyLL = (LinearLayout) getView().findViewById(R.id.dynamic_bottom_reply_ll);
		mEditTextContent = (PasteEditText) getView().findViewById(R.id.et_sendmessage);
		buttonSend = (Button) getView().findViewById(R.id.btn_send);
		emojiIconContainer = (LinearLayout) getView().findViewById(R.id.ll_face_container);
		iv_emoticons_normal = (ImageView) getView().findViewById(R.id.iv_emoticons_normal);
		iv_emoticons_checked = (ImageView) getView().findViewById(R.id.iv_emoticons_checked);
		expressionViewpager = (ViewPager) getView().findViewById(R.id.vPager);
		//底部回复框======
	}
	
	private void setViews(){
		mTopBarLL.setTouchListener(onTouch);
		mTopRightBtn.setOnClickListener(onClick);
		// Load-more stays off until a fetched page reports hasNextPage.
		mInfoXLv.setPullLoadEnable(false);
		mInfoXLv.setPullRefreshEnable(true);
		mInfoXLv.setXListViewListener(this);
		mAdapter = new TabMainDynamicAdapter(getActivity(), mData4Show, mBottomReplyLL, mEditTextContent);
		mInfoXLv.setAdapter(mAdapter);
		//底部回复框======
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
		mEditTextContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	
		// Touching anywhere in the window hides the keyboard, reply bar and emoji panel; returning
		// false leaves the touch to its normal handling.
		getActivity().getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				hideKeyboard();
				mBottomReplyLL.setVisibility(View.GONE);
				emojiIconContainer.setVisibility(View.GONE);
				return false;
			}
		});
		
		mInfoXLv.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				hideKeyboard();
				mBottomReplyLL.setVisibility(View.GONE);
				emojiIconContainer.setVisibility(View.GONE);
				return false;
			}
		});
	}
	/**
	 * Ends both pull states on the list and stamps the refresh time.
	 */
	private void onLoad() {
		mInfoXLv.stopRefresh();
		mInfoXLv.stopLoadMore();
		mInfoXLv.setRefreshTime(MSDateUtil.getCurrentDate());
	}
	@Override
	public void onRefresh() {
		new DynamicListGetAsyncTask().execute("","0");
	}
	/**
	 * The last shown item's remote id is the paging cursor, and type "2" makes the result append
	 * rather than replace.
	 */
	@Override
	public void onLoadMore() {
		new DynamicListGetAsyncTask().execute(mData4Show.get(mData4Show.size() - 1)
				.getRemoteId(), "2");
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Linear search by remote id, skipping items with a null id; it returns 0 when nothing
	 * matches, the same as a match at the first item.
	 */
	private int getReplyPosition(String remoteId) {
		int i;
		for (i = 0; i < mData4Show.size(); i++) {
			if(mData4Show.get(i).getRemoteId()!=null){
				if (mData4Show.get(i).getRemoteId().equals(remoteId)) {
					return i;
				}
			}
		}
		return 0;
	}
	
	/**
	 * Shows the empty placeholder with its tip text when the list has no items, otherwise hides
	 * it.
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
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (hideShiedFriendDynamicReceive != null) {
			getActivity().unregisterReceiver(hideShiedFriendDynamicReceive);
		}
		// Clears the shared list once the receiver is unregistered.
		mData4Show.clear();
	}
	@Override
	public void onPause() {
		super.onPause();
		// Any exception from the shared media player is caught and printed, so pausing goes on to
		// the analytics call.
		try {
			// stop play voice
			if (BaseApplication.getMediaPlayer().isPlaying()) {
				BaseApplication.getMediaPlayer().stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		MobclickAgent.onPageEnd("DynamicScreen");
	}
	//表情======
	private View getGridChildView(int i) {
		// Page 1 gets the first 20 names and page 2 the rest; with 35 names page 2 gets ee_21 to
		// ee_35, plus the delete key, for 16 cells.
		View view = View.inflate(getActivity(), R.layout.expression_gridview, null);
		ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.gridview);
		List<String> list = new ArrayList<String>();
		if (i == 1) {
			List<String> list1 = reslist.subList(0, 20);
			list.addAll(list1);
		} else if (i == 2) {
			list.addAll(reslist.subList(20, reslist.size()));
		}
		// Every page ends with the delete key, which is handled separately in the click listener.
		list.add("delete_expression");
		ExpressionAdapter expressionAdapter = new ExpressionAdapter(getActivity(),1,list);
		gv.setAdapter(expressionAdapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String filename = expressionAdapter.getItem(position);
				try {
					
					if (filename != "delete_expression") { // 不是删除键，显示表情

						
						// Reflection reads the public static field of SmileUtils named by the
						// item, and its String value is turned into smiley text and appended; a
						// missing field throws and is only printed.
						Class<?> clz = Class.forName("com.mi.mobile.patient.hxutils.SmileUtils");
						Field field = clz.getField(filename);
						mEditTextContent.append(SmileUtils.getSmiledText(getActivity(),(String) field.get(null)));
					} else { // 删除文字或者表情
						if (!TextUtils.isEmpty(mEditTextContent.getText())) {

							// Deletes back from the cursor: if the text before it holds a "[" and
							// the span from there to the cursor is a known smiley key, the whole
							// token goes, otherwise one character. For "hi[x]" with the cursor at
							// 5, "[" is at 2, so "[x]" is removed if it is a key.
							int selectionStart = mEditTextContent.getSelectionStart();// 获取光标的位置
							if (selectionStart > 0) {
								String body = mEditTextContent.getText().toString();
								String tempStr = body.substring(0, selectionStart);
								int i = tempStr.lastIndexOf("[");// 获取最后一个表情的位置
								if (i != -1) {
									CharSequence cs = tempStr.substring(i, selectionStart);
									if (SmileUtils.containsKey(cs.toString()))
										mEditTextContent.getEditableText().delete(i, selectionStart);
									else
										mEditTextContent.getEditableText().delete(selectionStart - 1, selectionStart);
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
	 * Builds names ee_1 to ee_getSum in order; zero or a negative count gives an empty list.
	 */
	public List<String> getExpressionRes(int getSum ){
        List<String> reslist = new ArrayList<String>();
        for (int x = 1; x <= getSum; x++) {
            String filename = "ee_" + x;

                reslist.add(filename);

        }
        return reslist;

    }
	private void initData(){
		// 35 names fill both pages; page 1 needs at least 20, since subList(0, 20) throws on
		// fewer.
		reslist = getExpressionRes(35);
		List<View> views = new ArrayList<View>();
		View gv1 = getGridChildView(1);
		View gv2 = getGridChildView(2);
		views.add(gv1);
		views.add(gv2);
		expressionViewpager.setAdapter(new ExpressionPagerAdapter(views));
		manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard starts hidden.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	//表情======
	private void hideKeyboard() {
		// Hides only when the window mode isn't STATE_HIDDEN and some view has focus, because the
		// token comes from the focused view.
		if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getActivity().getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Set again on each resume so the resize mode applies after initData set the hidden state.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		MobclickAgent.onPageStart("DynamicScreen");
		LogUtil.log("i", "----------------->>>>", "dynamic new msg");
		// Asks listeners to recount unread items each time the tab resumes.
		Intent intent = new Intent("BROADCAST_UNREAD_NUM_TASK");
		BaseApplication.getInstance().sendBroadcast(intent);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled, and data is then expected to carry a "jsonStr" extra.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 100:
				Bundle bundle = data.getExtras();
				String dynamicnJson = bundle.getString("jsonStr");
				LogUtil.log("i", "dynamicnJson=======>>>>>>>>>>>", ""+dynamicnJson);
				if (dynamicnJson != null && !dynamicnJson.equals("")) {
					DynamicJson json = new DynamicJson();
					try {
						// The new post is read from the "dynamic" object and put at the top of the
						// list.
						DynamicData dynamic = json.paserDynamic(new JSONObject(dynamicnJson).
								optJSONObject("dynamic"));
						if (dynamic != null) {
							mData4Show.add(0,dynamic);
							mAdapter.notifyDataSetChanged();
						}
						refreshListView();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Params are the last id, empty for the first page, and the refresh type as a numeric string.
	 */
	private class DynamicListGetAsyncTask extends AsyncTask<String, String, String> {
		DynamicApi dynamicApi = new DynamicApi();
		/**
		 * Types 0 and 1 replace the list on success; 2 appends.
		 */
		int refreshType = 0;//0,1:reload 2:load more
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The top bar shows loading and a waiting dialog opens; both are cleared in
			// onPostExecute.
			mTopBarLL.setLoading(true);
			showDialog(resourceString(R.string.tips_loading));
		}
		@Override
		protected String doInBackground(String... params) {
			String lastId = params[0];
			refreshType = Integer.valueOf(params[1]);
			// The request runs off the main thread, while the list is changed only in
			// onPostExecute.
			return dynamicApi.dynamicListGet(lastId+"");
		}
		@Override
		protected void onPostExecute(String result) {
			dismissDialog();
			onLoad();
			mTopBarLL.setLoading(false);
			isLoaded = true;
			// The exact text "Request Success" marks success; any other result string is shown as
			// a toast.
			if (result.equals("Request Success")) {
				switch (refreshType) {
				case 0:
				case 1:
					mData4Show.clear();
					break;
				case 2:
					break;
				default:
					break;
				}
				List<DynamicData> list = dynamicApi.getInfoList();
				for(int i=0;i<list.size();i++){
					mData4Show.add(list.get(i));
				}
				// hasNextPage turns pull-to-load on or off for the next scroll.
				if (dynamicApi.hasNextPage()) {
					mInfoXLv.setPullLoadEnable(true);
				} else {
					mInfoXLv.setPullLoadEnable(false);
				}
				refreshListView();
			} else {
				Toast.makeText(BaseApplication.getInstance(), result, Toast.LENGTH_SHORT).show();
			}
			
			// Whether or not the request succeeded, the new-info count under key 2 is reset and
			// the tabs are told to refresh.
			BaseApplication.getNewInfoHM().put(2, 0);//清空新消息个数
			Intent intent = new Intent("BROADCAST_TAB_NEWINFO_REFRESH");
			BaseApplication.getInstance().sendBroadcast(intent);
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
			super.onPostExecute(result);
		}
	}
	
	//底部回复框======
	//动态评论
	private class DynamicReplyPostAsyncTask extends AsyncTask<String, String, String> {
		ReplyApi replyApi = new ReplyApi();
		int pos = 0;
		String remoteId,userId,content;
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
			// The target position is found before the request, while the list still holds that
			// post.
			pos = getReplyPosition(remoteId);
			return replyApi.replyPost(remoteId, content, 2, userId);
		}
		@Override
		protected void onPostExecute(String result) {
			dismissDialog();
			if (result.equals("Request Success")) {
				ReplyData data = replyApi.getReplyData();
				if (data != null) {
					// On success the reply count goes up by one and the new reply is put first in
					// that post's reply list.
					mData4Show.get(pos).setReplyNum(mData4Show.get(pos).getReplyNum()+1);
					mData4Show.get(pos).getReplyList().add(0,data);
				}
				// Clears the input and closes the keyboard, reply bar and emoji panel after a
				// posted reply.
				mEditTextContent.setText("");
				hideKeyboard();
				mBottomReplyLL.setVisibility(View.GONE);
				emojiIconContainer.setVisibility(View.GONE);
				mAdapter.notifyDataSetChanged();
				Toast.makeText(BaseApplication.getInstance(), "评论成功", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(BaseApplication.getInstance(), result, Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}
	//底部回复框======
	
	BroadcastReceiver hideShiedFriendDynamicReceive = new BroadcastReceiver() {
		@Override
		public void onReceive(Context mContext, Intent intent) {
			String friendId = intent.getStringExtra("friendId");
			Iterator<DynamicData> iterator = mData4Show.iterator();
			while (iterator.hasNext()) {
				DynamicData data = iterator.next();
				if (friendId.equals(data.getUserData().getUserObjId())) {
					// Removing through the iterator avoids ConcurrentModificationException while
					// walking the list.
					iterator.remove();
				}
			}
			mAdapter.notifyDataSetChanged();
		}
	};
	
	/**
	 * Any open dialog is closed first, so each call leaves only the newly created one showing.
	 */
	public void showDialog(String message) {
		if (waitingDlg != null) {
			waitingDlg.closeDlg();
		}
		waitingDlg = new WaitingDialog(getActivity(), message);
		waitingDlg.showDlg();
	}
	public void dismissDialog(){
		if (waitingDlg != null) {
			waitingDlg.closeDlg();
		}
	}
	/**
	 * Resolves through the application, so it works without this fragment's own context.
	 */
	public String resourceString(int strId){
		return BaseApplication.getInstance().getResources().getString(strId);
	}
	
}
