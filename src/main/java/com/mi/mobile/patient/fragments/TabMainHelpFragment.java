/*
 * Shows a refreshable list of help posts with tag and disease filters, and lets the user reply to
 * a post, with emoticons, from a bottom input bar. Setup runs in a fixed order: find the views,
 * wire the listeners and adapter, show cached posts, then fetch from the network. InfoGetAsyncTask
 * reads the current filter fields and either replaces or extends mData4Show, which is the list the
 * adapter shows. InfoReplyPostAsyncTask and the update broadcast change entries of that same list
 * in place and then notify the adapter. Filter choices live in fields that outlast each filter
 * popup, so a new popup opens with the last choice still selected.
 */
package com.mi.mobile.patient.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mi.library.umeng.UmengUtil;
import com.mi.library.xlistview.XListView;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.act.help.HelpCreateActivity;
import com.mi.mobile.patient.act.more.MineDieaseActivity;
import com.mi.mobile.patient.act.search.SearchHelpActivity;
import com.mi.mobile.patient.common.DiseaseViewFilterAdapter;
import com.mi.mobile.patient.common.TagViewFilterAdapter;
import com.mi.mobile.patient.fragments.adapter.ExpressionAdapter;
import com.mi.mobile.patient.fragments.adapter.ExpressionPagerAdapter;
import com.mi.mobile.patient.fragments.adapter.HelpListAdapter;
import com.mi.mobile.patient.hxutils.CacheUtil;
import com.mi.mobile.patient.hxutils.SmileUtils;
import com.mi.mobile.patient.hxwidget.ExpandGridView;
import com.mi.mobile.patient.hxwidget.PasteEditText;
import com.mi.mobile.patient.presenter.api.HelpApi;
import com.mi.mobile.patient.presenter.api.ReplyApi;
import com.mi.mobile.patient.presenter.data.CircleData;
import com.mi.mobile.patient.presenter.data.CodeCfgData;
import com.mi.mobile.patient.presenter.data.HelpInfoData;
import com.mi.mobile.patient.presenter.data.ReplyData;
import com.mi.mobile.patient.presenter.json.HelpJson;
import com.mi.mobile.patient.utils.DensityUtil;
import com.mi.mobile.patient.utils.MSDateUtil;
import com.mi.mobile.patient.utils.StringUtil;
import com.mi.mobile.patient.widget.CustomListView;
import com.mi.mobile.patient.widget.LinearLayoutExt;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 大家帮
 * 
 */

public class TabMainHelpFragment extends Fragment implements XListView.IXListViewListener {
	/**
	 * Obtained in initData; hideKeyboard uses it, so it stays null until setViews has called
	 * initData.
	 */
	private InputMethodManager manager;
	/**
	 * Emoticon names "ee_1" to "ee_35" from getExpressionRes; it must be filled before
	 * getGridChildView slices it into pages.
	 */
	private List<String> reslist;
	private Button buttonSend;

	private LinearLayoutExt mTopBarLL;
	private TextView mTopFilterBtn;
	private ImageView mTopSearchIv;
	private TextView mTopCreateBtn;
	private XListView mInfoXLv;
	private LinearLayout mBottomReplyLL;

	/**
	 * Index into tagList of the chosen tag, or -1 for none; the filter popup's tag adapter starts
	 * from this index.
	 */
	private int tagSelected = -1;
	/**
	 * The chosen tag's code key, sent as a list filter; null means no tag filter.
	 */
	private String tagSelectedValue;
	/**
	 * Holds the reference that BaseApplication.mCodeCfgDataList has when this fragment is
	 * constructed; it is not read again later.
	 */
	private List<CodeCfgData> tagList = BaseApplication.mCodeCfgDataList;
	private TagViewFilterAdapter mTagSearchAdapter;
	private PopupWindow mTagSelectWindow;

	/**
	 * Index into sikcaseList of the chosen disease circle, or -1 when none is chosen.
	 */
	private int sickcaseSelected = -1;
	private String sickcaseSelectedValue;
	/**
	 * Set from the logged-in user's circle data in onActivityCreated and again each time the
	 * filter popup opens; replaced by an empty list when that data is null, so the popup adapter
	 * never gets null.
	 */
	private List<CircleData> sikcaseList = null;
	private DiseaseViewFilterAdapter mSickcaseAdapter;

	private RelativeLayout mEmptyContentRL;
	private TextView mEmptyContentTv;
	private TextView mEmptyResetTv;

	/**
	 * Built in setViews over mData4Show; loadCacheInfo and refreshListView check it for null
	 * before notifying it.
	 */
	private HelpListAdapter mAdapter;
	/**
	 * Backing list shared with mAdapter; every change is made in place on this one instance, so
	 * the adapter sees it once notified.
	 */
	private List<HelpInfoData> mData4Show = new ArrayList<HelpInfoData>();
	private boolean isLoaded = false;
	/**
	 * Stops a second load-more request while one is running; InfoGetAsyncTask.onPostExecute clears
	 * it whether the request succeeds or fails.
	 */
	private boolean isLoading = false;

	private PasteEditText mEditTextContent;
	private LinearLayout emojiIconContainer;
	private ImageView iv_emoticons_normal;
	private ImageView iv_emoticons_checked;
	private ViewPager expressionViewpager;
	
	/**
	 * Search bar that setViews hides; its text field is still read as the keyword for every
	 * refresh and load-more.
	 */
	private LinearLayout 	searchHelpRl;
	private EditText	mInputEt;
	private ImageView	mSearchIv;
	private ImageView	mSearchConditionIv;
	
	/**
	 * Inflates the tab layout; the views are looked up later in findViews, after the activity
	 * exists.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.tabmain_help, container, false);
	}

	/**
	 * Registers the refresh receiver, loads the user's disease circles, then runs findViews,
	 * setViews and loadCacheInfo in that order, because each step needs the one before it.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		// Listens for the broadcast that updateReceiver handles; onDestroy unregisters it.
		IntentFilter filter = new IntentFilter(
				"BROADCAST_UPDATE_HELP_REFRESH");
		getActivity().registerReceiver(updateReceiver, filter);

		if (BaseApplication.loginUserInfo != null) {
			sikcaseList = BaseApplication.loginUserInfo.getCircleData();
		}
		// 对这个列表做判空
		if (sikcaseList == null) {
			sikcaseList = new ArrayList<CircleData>();
		}

		// setViews and every listener below use the fields set here, so this call must come first.
		findViews();

		setViews();

		// Cached posts and the first network fetch are loaded only while isLoaded is false.
		if (!isLoaded) {
			loadCacheInfo();
		}
	}

	/**
	 * Fills the list right away from cached JSON, then always starts a fresh first-page fetch
	 * whose result replaces those cached entries.
	 */
	private void loadCacheInfo() {
		// Cache type 0 holds the help list; a null or empty value skips parsing, and a JSON error
		// is only printed, so the network fetch still runs.
		String cacheInfo = CacheUtil.getInstance().getCacheJsonByType(0);
		if (cacheInfo != null && !cacheInfo.equals("")) {
			try {
				HelpJson helpJson = new HelpJson();
				helpJson.paserHelpInfoJson(new JSONObject(cacheInfo),
						mData4Show);
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Arguments are last id, refresh type and keyword: an empty id with type "0" asks for the
		// first page with no keyword.
		new InfoGetAsyncTask().execute("", "0", "");
	}

	/**
	 * Builds two emoticon pages and gets the input method manager; it must run after findViews
	 * because it uses expressionViewpager.
	 */
	private void initData() {
		// Must come before getGridChildView, which reads reslist.
		reslist = getExpressionRes(35);
		List<View> views = new ArrayList<View>();
		View gv1 = getGridChildView(1);
		View gv2 = getGridChildView(2);
		views.add(gv1);
		views.add(gv2);
		expressionViewpager.setAdapter(new ExpressionPagerAdapter(views));

		// hideKeyboard depends on this field, so any touch listener that hides the keyboard must
		// be registered after this line.
		manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	/**
	 * Every lookup goes through getView(), so this can only run once onCreateView has returned a
	 * view.
	 */
	private void findViews() {
		mTopBarLL = (LinearLayoutExt) getView().findViewById(R.id.common_navbar_ext_ll);
		mTopSearchIv = (ImageView) getView().findViewById(R.id.help_search_iv);
		mTopCreateBtn = (TextView) getView().findViewById(R.id.help_create_btn);
		mTopFilterBtn = (TextView) getView().findViewById(R.id.help_filter_btn);
		mInfoXLv = (XListView) getView().findViewById(R.id.helpinfo_mlv);
		mEmptyContentRL = (RelativeLayout) getView().findViewById(R.id.common_empty_rl);
		mEmptyContentTv = (TextView) getView().findViewById(R.id.common_empty_tv);
		mEmptyResetTv = (TextView) getView().findViewById(R.id.common_empty_reset_tv);
		mBottomReplyLL = (LinearLayout) getView().findViewById(R.id.helpinfo_bottom_reply_ll);
		// 一条助手
		mEditTextContent = (PasteEditText) getView().findViewById(
				R.id.et_sendmessage);
		buttonSend = (Button) getView().findViewById(R.id.btn_send);
		emojiIconContainer = (LinearLayout) getView().findViewById(R.id.ll_face_container);
		iv_emoticons_normal = (ImageView) getView().findViewById(R.id.iv_emoticons_normal);
		iv_emoticons_checked = (ImageView) getView().findViewById(R.id.iv_emoticons_checked);
		expressionViewpager = (ViewPager) getView().findViewById(R.id.vPager);
		
		searchHelpRl 	= (LinearLayout)getView().findViewById(R.id.search_help_rl);
		mInputEt		= (EditText)getView().findViewById(R.id.search_help_et);
		mSearchIv		= (ImageView)getView().findViewById(R.id.search_help_iv);
		mSearchConditionIv		= (ImageView)getView().findViewById(R.id.search_help_condition_iv);
	}

	/**
	 * Wires the top bar, list, reply bar and search buttons; the listeners it attaches all use
	 * fields set by findViews.
	 */
	private void setViews() {
		// onTouch handles a double tap on the top bar by jumping to the top and refreshing.
		mTopBarLL.setTouchListener(onTouch);
		// 顶部快捷按钮
		mTopSearchIv.setOnClickListener(onClick);
		mTopCreateBtn.setOnClickListener(onClick);
		mTopFilterBtn.setOnClickListener(onClick);

		mEmptyResetTv.setOnClickListener(onClick);

		// *******************************【助手数据】*******************************
		mInfoXLv.setPullLoadEnable(false);
		// Load-more starts off and is turned on only when a fetch reports a next page.
		mInfoXLv.setPullRefreshEnable(true);
		mInfoXLv.setXListViewListener(this);
		// *******************************【一条资讯列表】*******************************
		mAdapter = new HelpListAdapter(getActivity(), mData4Show,mBottomReplyLL, mEditTextContent);
		// The adapter also gets the reply bar and its input field so that it can open them for a
		// post; btn_send later asks the adapter which post and user were chosen.
		mInfoXLv.setAdapter(mAdapter);
		
		//一条助手回显
		initData();
		// Send, emoticon-open and emoticon-close all go to the shared onClick switch.
		buttonSend.setOnClickListener(onClick);
		iv_emoticons_normal.setOnClickListener(onClick);
		iv_emoticons_checked.setOnClickListener(onClick);
		
		mEditTextContent.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});
		// Tapping the input switches back to text mode: the emoticon panel is hidden and the
		// normal emoticon icon is shown again.
		mEditTextContent.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				iv_emoticons_normal.setVisibility(View.VISIBLE);
				iv_emoticons_checked.setVisibility(View.INVISIBLE);
				emojiIconContainer.setVisibility(View.GONE);

			}
		});
		// 监听文字框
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
		// A touch anywhere in the window closes the keyboard, reply bar and emoticon panel; it
		// returns false so that the touch still goes on to the views.
		getActivity().getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideKeyboard();
				mBottomReplyLL.setVisibility(View.GONE);
				emojiIconContainer.setVisibility(View.GONE);
				return false;
			}
		});
		
        // The list needs its own copy of this handler because the list takes scroll touches
        // itself; it also returns false so that scrolling keeps working.
        mInfoXLv.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
            	hideKeyboard();
            	mBottomReplyLL.setVisibility(View.GONE);
            	emojiIconContainer.setVisibility(View.GONE);
                return false;
            }
        });
        
        // The search bar starts hidden, yet its buttons are still wired so they work if it is
        // shown again.
        searchHelpRl.setVisibility(View.GONE);
        mSearchIv.setOnClickListener(onClick);
        mSearchConditionIv.setOnClickListener(onClick);
	}

	/**
	 * A double tap scrolls to the first row only when the list has rows, then reloads the first
	 * page with the current search text.
	 */
	private LinearLayoutExt.TouchListener onTouch = new LinearLayoutExt.TouchListener() {

		@Override
		public void onDoubleClickListner() {
			if (mData4Show.size() > 0) {
				mInfoXLv.setSelection(0);
			}
			String keyword = "";
			String inputText = mInputEt.getText().toString();
			if(inputText!=null && !"".equals(inputText)){
				keyword = inputText;
			}
			new InfoGetAsyncTask().execute("", "0", keyword);
		}
	};

	/**
	 * Ends both the pull-refresh and load-more animations and stamps the refresh time; called
	 * after every fetch, successful or not.
	 */
	private void onLoad() {
		mInfoXLv.stopRefresh();
		mInfoXLv.stopLoadMore();
		mInfoXLv.setRefreshTime(MSDateUtil.getCurrentDate());
	}

	/*
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// Pull-to-refresh reloads the first page (type "0") with the search text as the keyword,
		// or with an empty keyword when the field is blank.
		String keyword = "";
		String inputText = mInputEt.getText().toString();
		if(inputText!=null && !"".equals(inputText)){
			keyword = inputText;
		}
		new InfoGetAsyncTask().execute("", "0", keyword);
	}

	/*
	 * 上拉加载
	 */
	@Override
	public void onLoadMore() {
		// isLoading blocks repeated pulls from starting more than one load-more request.
		if (!isLoading) {
			isLoading = true;
			String keyword = "";
			String inputText = mInputEt.getText().toString();
			if(inputText!=null && !"".equals(inputText)){
				keyword = inputText;
			}
			// The last shown post's remote id is the cursor for the next page, and type "2" makes
			// onPostExecute append results rather than replace them.
			new InfoGetAsyncTask().execute(
					mData4Show.get(mData4Show.size() - 1).getRemoteId(), "2", keyword);
		}
	}

	/*
	 * 获取资讯列表
	 */
	private class InfoGetAsyncTask extends AsyncTask<String, String, String> {
		/**
		 * One API object per task; after the request, onPostExecute reads the parsed list and the
		 * next-page flag from it.
		 */
		HelpApi infoApi = new HelpApi();
		int refreshType = 0;// 刷新类型（0、1-刷新，2-上拉加载）

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows loading on the top bar and a global dialog; onPostExecute undoes both on every
			// outcome.
			mTopBarLL.setLoading(true);
			BaseApplication.getInstance().showDialog(getActivity(),
					BaseApplication.getInstance().resourceString(R.string.tips_loading));
		}

		@Override
		protected String doInBackground(String... params) {
			// params are lastId, refreshType and keyword, in the order the callers pass them.
			String lastId = params[0];
			refreshType = Integer.valueOf(params[1]);
			String keyword = params[2];
			// The tag and disease filters are read from the fragment fields at the time this runs,
			// not when execute is called.
			return infoApi.helpListGet(lastId + "", keyword,tagSelectedValue,sickcaseSelectedValue);
		}

		@Override
		protected void onPostExecute(String result) {
			isLoading = false;
			BaseApplication.getInstance().dismissDialog();
			onLoad();
			mTopBarLL.setLoading(false);
			// Only the exact string "Request Success" counts as success; any other result is shown
			// to the user as a toast.
			if (result.equals("Request Success")) {
				switch (refreshType) {
				case 0:
				case 1:
					// Types 0 and 1 replace the list, while type 2 keeps the current rows and
					// appends the new page after them.
					mData4Show.clear();
					break;
				case 2:
					break;
				}
				List<HelpInfoData> list = infoApi.getInfoList();
				for (int i = 0; i < list.size(); i++) {
					mData4Show.add(list.get(i));
				}

				// 获取到的更多listview
				if (infoApi.hasNextPage()) {
					// The load-more footer follows the API's next-page flag, so the last page
					// turns further pulls off.
					mInfoXLv.setPullLoadEnable(true);
				} else {
					mInfoXLv.setPullLoadEnable(false);
				}
				// Notifies the adapter and switches between the list and the empty-state message.
				refreshListView();
			} else {
				Toast.makeText(BaseApplication.getInstance(), result + "",Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}

	/*
	 * 回复
	 */
	private class InfoReplyPostAsyncTask extends
			AsyncTask<String, String, String> {
		/**
		 * Holds the posted reply after replyPost so that onPostExecute can insert it.
		 */
		ReplyApi replyApi = new ReplyApi();
		String remoteId,userId;
		/**
		 * Index in mData4Show of the post being replied to, found before the request is sent.
		 */
		int pos = 0;
		String content;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			BaseApplication.getInstance().showDialog(getActivity(),BaseApplication.getInstance().resourceString(R.string.tips_loading));
		}

		@Override
		protected String doInBackground(String... params) {
			remoteId = params[0];
			userId = params[1];
			content = params[2];
			// Falls back to row 0 when the post is not in the list (see getReplyPosition).
			pos = getReplyPosition(remoteId);
			return replyApi.replyPost(remoteId, content, 3, userId);
		}

		@Override
		protected void onPostExecute(String result) {
			BaseApplication.getInstance().dismissDialog();
			if (result.equals("Request Success")) {
				// On success the new reply is put at the head of the post's reply list and the
				// reply count goes up by one; a null reply changes neither.
				ReplyData data = replyApi.getReplyData();
				if (data != null) {
					mData4Show.get(pos).setReplyNum(
							mData4Show.get(pos).getReplyNum() + 1);
					mData4Show.get(pos).getReplyList().add(0, data);
				}
				//重新设置评论列表
				List<ReplyData> tempRelpyDatas = mData4Show.get(pos).getReplyList();
				// Adopted replies are moved to the front. Inserting each one at index 0 reverses
				// their order: [A adopted, B, C adopted] becomes [C, A, B].
				List<ReplyData> temp2 = new ArrayList<ReplyData>();
				//采纳的评论排在前面
				if(tempRelpyDatas!=null&&!tempRelpyDatas.isEmpty()){
					// An empty or null reply list is left alone.
					for(ReplyData replyData:tempRelpyDatas){
						if(replyData.getAdopted()){
							temp2.add(0, replyData);
						}else{
							temp2.add(replyData);
						}
					}
					// The list is emptied and refilled in place, so other holders of this list
					// instance see the new order.
					mData4Show.get(pos).getReplyList().clear();
					mData4Show.get(pos).getReplyList().addAll(temp2);
				}
				
				// After a successful reply the input is cleared and the keyboard, reply bar and
				// emoticon panel are closed before the row is redrawn.
				mEditTextContent.setText("");
				hideKeyboard();
				mBottomReplyLL.setVisibility(View.GONE);
				emojiIconContainer.setVisibility(View.GONE);
				mAdapter.notifyDataSetChanged();

				Toast.makeText(BaseApplication.getInstance(),"评论成功", Toast.LENGTH_SHORT).show();
			} else {
				// On failure the input text is kept, so the user can try sending again.
				Toast.makeText(BaseApplication.getInstance(), result,Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}

	/*
	 * 获取回复所在位置
	 */
	private int getReplyPosition(String remoteId) {
		// Linear search by remote id; entries whose id is null are skipped.
		for (int i = 0; i < mData4Show.size(); i++) {
			if (mData4Show.get(i).getRemoteId() != null
					&& mData4Show.get(i).getRemoteId().equals(remoteId)) {
				return i;
			}
		}
		// An id that is not found gives 0, the first row.
		return 0;
	}

	/**
	 * Shows the empty-state panel when the list has no rows, with text that depends on whether any
	 * filter is set.
	 */
	private void refreshListView() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		if(mData4Show.size() == 0){
			mEmptyContentRL.setVisibility(View.VISIBLE);
			// With no filter set the generic empty tip appears without a reset link; with a tag or
			// disease filter set, a "no matching data" text appears along with the reset link that
			// clears the filters.
			if (StringUtil.isEmpty(tagSelectedValue) && StringUtil.isEmpty(sickcaseSelectedValue)) {
				mEmptyContentTv.setText(BaseApplication.getInstance().resourceString(R.string.content_empty_tips));
				mEmptyResetTv.setVisibility(View.GONE);
			}else{
				mEmptyContentTv.setText("未查询到相关数据信息");
				mEmptyResetTv.setVisibility(View.VISIBLE);
			}
		}else{
			mEmptyContentRL.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the shared media player when the tab goes into the background; any error is only
		// printed.
		try {
			if (BaseApplication.getMediaPlayer().isPlaying()) {
				BaseApplication.getMediaPlayer().stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * ****************************一条助手***********************************
	 */

	/**
	 * 获取表情的gridview的子view
	 * 
	 * @param i
	 * @return
	 */
	private View getGridChildView(int i) {
		// Builds one emoticon page: page 1 holds reslist[0..20) and page 2 holds reslist[20..end),
		// and each page gets a delete key as its last cell.
		View view = View.inflate(getActivity(), R.layout.expression_gridview, null);
		ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.gridview);
		List<String> list = new ArrayList<String>();
		// With 35 names, page 1 shows ee_1 to ee_20 and page 2 shows ee_21 to ee_35, that is 21
		// and 16 cells once the delete key is added.
		if (i == 1) {
			List<String> list1 = reslist.subList(0, 20);
			list.addAll(list1);
		} else if (i == 2) {
			list.addAll(reslist.subList(20, reslist.size()));
		}
		// The delete key's name is also the value the click handler checks to tell deletion apart
		// from an emoticon.
		list.add("delete_expression");
		final ExpressionAdapter expressionAdapter = new ExpressionAdapter(getActivity(), 1,list);
		gv.setAdapter(expressionAdapter);
		gv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				String filename = expressionAdapter.getItem(position);
				try {
					
					// For an emoticon cell, the SmileUtils field named after the cell (for example
					// "ee_3") supplies the text token, which is converted to a smiled span and
					// appended at the end of the input.
					if (filename != "delete_expression") { // 不是删除键，显示表情
						// 这里用的反射，所以混淆的时候不要混淆SmileUtils这个类
						Class clz = Class.forName("com.mi.mobile.patient.hxutils.SmileUtils");
						// getField finds public fields only; a name with no such field throws, and
						// the catch below just prints it.
						Field field = clz.getField(filename);
						mEditTextContent.append(SmileUtils.getSmiledText(
								getActivity(),(String) field.get(null)));
					} else { // 删除文字或者表情
						if (!TextUtils.isEmpty(mEditTextContent.getText())) {

							// Deletion works backward from the cursor, so nothing happens when the
							// cursor is at position 0.
							int selectionStart = mEditTextContent
									.getSelectionStart();// 获取光标的位置
							if (selectionStart > 0) {
								String body = mEditTextContent.getText()
										.toString();
								String tempStr = body.substring(0,
										selectionStart);
								int i = tempStr.lastIndexOf("[");// 获取最后一个表情的位置
								// When the text from the last "[" up to the cursor is a known
								// emoticon key, the whole token goes; otherwise one character
								// goes. For "ab[x" with the cursor at 4, "[x" is not a key, so
								// only "x" is removed.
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
									// With no "[" before the cursor, only the single character
									// just before it is removed.
									mEditTextContent.getEditableText().delete(
											selectionStart - 1,
											selectionStart);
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
	 * Returns getSum names "ee_1" to "ee_<getSum>", in order; a getSum of 0 or less gives an empty
	 * list.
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
	 * 发布求助页面返回后刷新列表
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 100 matches the create-post launch in onClick; resultCode is not checked,
		// so any return from that screen reloads the first page.
		switch (requestCode) {
			case 100:
				new InfoGetAsyncTask().execute("", "0", "");
				break;
		}
	}

	/**
	 * 点击屏幕其他地方影藏输入法
	 */
	private void hideKeyboard() {
		// Skips hiding when the window's soft input mode equals exactly SOFT_INPUT_STATE_HIDDEN,
		// and also when no view has focus.
		if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {

			if (getActivity().getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(getActivity()
						.getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 点击事件
	 */
	private OnClickListener onClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// One listener shared by the search, filter, emoticon, send, reset and create buttons,
			// split by view id.
			switch (v.getId()) {
			case R.id.search_help_iv: {
				String inputText = mInputEt.getText().toString();
				closeInputMethod(v);
				// Searching reloads the first page with the typed text as the keyword; the current
				// filters still apply because the task reads them.
				new InfoGetAsyncTask().execute("","0", inputText == null ? "" : inputText);
				break;
			}
			case R.id.search_help_condition_iv: {
				showSearchConditionWindow();
				closeInputMethod(v);
				break;
			}
			case R.id.iv_emoticons_normal:
				iv_emoticons_normal.setVisibility(View.INVISIBLE);
				iv_emoticons_checked.setVisibility(View.VISIBLE);
				emojiIconContainer.setVisibility(View.VISIBLE);
				hideKeyboard();
				break;
			case R.id.iv_emoticons_checked:
				iv_emoticons_normal.setVisibility(View.VISIBLE);
				iv_emoticons_checked.setVisibility(View.INVISIBLE);
				emojiIconContainer.setVisibility(View.GONE);
				break;
			case R.id.btn_send: {
				//如果是登录状态才能进行回复信息
				if(!BaseApplication.getInstance().isTouristLogonMode(getActivity(),"")){
					// Sending needs a non-empty input and a logged-in user; in tourist mode the
					// click does nothing here.
					String content = mEditTextContent.getText().toString(); 
					
					if (content == null || content.equals("")) {
						Toast.makeText(BaseApplication.getInstance(), "内容不能为空",Toast.LENGTH_SHORT).show();
					}else{
						// The adapter supplies the post and the user that the open reply bar
						// targets.
						String remoteId = mAdapter.getInfoRemoteId();
						String userId = mAdapter.getReplyUserId();
						new InfoReplyPostAsyncTask().execute(remoteId, userId,	content);
					}
				}
				break;
			}
			// 标签重置，重新获取列表
			case R.id.common_empty_reset_tv: {
				// The empty-state reset clears both filters, index and value together, then
				// reloads.
				tagSelected = -1;
				tagSelectedValue = null;
				sickcaseSelected = -1;
				sickcaseSelectedValue = null;
				onRefresh();
				break;
			}
			case R.id.help_search_iv: {
				// Search and create are both blocked in tourist mode.
				if (!BaseApplication.getInstance().isTouristLogonMode(
						getActivity(), "")) {
					Intent intent = new Intent(getActivity(),
							SearchHelpActivity.class);
					startActivity(intent);
				}
				break;
			}
			case R.id.help_filter_btn: {
				showSearchConditionWindow();
				break;
			}
			case R.id.help_create_btn: {
				if (!BaseApplication.getInstance().isTouristLogonMode(getActivity(), "")) {
					Intent intent = new Intent(getActivity(),HelpCreateActivity.class);
					// Code 100 makes onActivityResult reload the list when the create screen
					// returns.
					startActivityForResult(intent, 100);
				}
				break;
			}
			}
		}
	};

	/**
	 * Hides the keyboard for the given view's window, then hides it again if the input method
	 * manager still reports itself active.
	 */
	protected void closeInputMethod(View view) {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		boolean isOpen = imm.isActive();
		if (isOpen) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Handles the filter popup's reset and confirm buttons; the chosen values were already stored
	 * when each item was tapped.
	 */
	OnClickListener tagSelectOnClick = new OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			// Reset closes the popup, clears both the tag and the disease selection, and reloads.
			case R.id.help_input_tag_reset:
				mTagSelectWindow.dismiss();
				tagSelected = -1;
				tagSelectedValue = null;
				sickcaseSelected = -1;
				sickcaseSelectedValue = null;
				onRefresh();
				break;
			// Confirm closes the popup, reloads using the stored selections, and records a
			// help_filter analytics event.
			case R.id.help_input_tag_sure:
				mTagSelectWindow.dismiss();
				onRefresh();
				UmengUtil.addSimpleEvent(BaseApplication.getInstance(),"help_filter");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 筛选条件弹窗(疾病、标签)
	 */
	protected void showSearchConditionWindow() {
		// Rebuilds the filter popup on every open, so a fresh copy of the user's disease circles
		// and the current selections appear each time.
		if (BaseApplication.loginUserInfo != null) {
			sikcaseList = BaseApplication.loginUserInfo.getCircleData();
		}

		// 对这个列表做判空
		if (sikcaseList == null) {
			sikcaseList = new ArrayList<CircleData>();
		}

		// Full width and content height, shown below the top bar.
		mTagSelectWindow = new PopupWindow(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		mTagSelectWindow.setAnimationStyle(R.style.custom_popupwindow_scale_style);
		LinearLayout view = (LinearLayout) LayoutInflater.from(getActivity()).inflate(
				R.layout.layout_filter_common, null, false);
		view.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.album_fade_in));
		LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.help_tag_select_zone_main_layout);
		ll_popup.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.album_push_bottom_in_2));

		TextView selectOtherTv = (TextView) view.findViewById(R.id.help_select_other_disease_tv);

		selectOtherTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 对于选择其他疾病按钮，跳转到选择疾病页面
				mTagSelectWindow.dismiss();
				startActivity(new Intent(getActivity(),MineDieaseActivity.class));
			}
		});

		// 疾病筛选
		CustomListView sickcaseListview = (CustomListView) view.findViewById(R.id.help_sickcase_select_zone_listview);

		// The adapter starts on sickcaseSelected so that an earlier choice stays highlighted.
		mSickcaseAdapter = new DiseaseViewFilterAdapter(getActivity(),sikcaseList, sickcaseSelected);
		sickcaseListview.setDividerWidth(DensityUtil.dp2px(getActivity(), 12));
		sickcaseListview.setDividerHeight(DensityUtil.dp2px(getActivity(), 8));
		sickcaseListview.setAdapter(mSickcaseAdapter);
		sickcaseListview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View view,
							int pos, long id) {
						// Tapping the chosen disease again clears it; tapping another one selects
						// it and stores its circle name as the filter value.
						if (sickcaseSelected == pos) {
							sickcaseSelected = -1;
							sickcaseSelectedValue = null;
						} else {
							sickcaseSelected = pos;
							sickcaseSelectedValue = sikcaseList.get(pos)
									.getCircleName();
						}
						mSickcaseAdapter.refreshAdapter(sickcaseSelected);
					}
				});

		// 标签设置
		CustomListView tagListview = (CustomListView) view.findViewById(R.id.help_tag_select_zone_listview);

		// The tag adapter likewise starts on tagSelected.
		mTagSearchAdapter = new TagViewFilterAdapter(getActivity(), tagList,tagSelected);
		tagListview.setDividerWidth(DensityUtil.dp2px(getActivity(), 12));
		tagListview.setDividerHeight(DensityUtil.dp2px(getActivity(), 8));
		tagListview.setAdapter(mTagSearchAdapter);
		tagListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
				// Toggles the same way as diseases, but stores the tag's code key as the filter
				// value.
				if (tagSelected == pos) {
					tagSelected = -1;
					tagSelectedValue = null;
				} else {
					tagSelected = pos;
					tagSelectedValue = tagList.get(pos).getCodeKey();
				}
				mTagSearchAdapter.refreshAdapter(tagSelected);
			}
		});

		TextView tagReset = (TextView) view.findViewById(R.id.help_input_tag_reset);
		TextView tagSure = (TextView) view.findViewById(R.id.help_input_tag_sure);
		tagReset.setOnClickListener(tagSelectOnClick);
		tagSure.setOnClickListener(tagSelectOnClick);

		// The content and its listeners are all set before the window is shown.
		mTagSelectWindow.setContentView(view);

		// A fully transparent background drawable.
		ColorDrawable cd = new ColorDrawable(0x0000);
		mTagSelectWindow.setBackgroundDrawable(cd);
		// Focusable is set after showing, and update() makes the changed settings take effect on
		// the window that is already shown.
		mTagSelectWindow.showAsDropDown(mTopBarLL);
		mTagSelectWindow.setOutsideTouchable(false);
		mTagSelectWindow.setFocusable(true);
		mTagSelectWindow.update();
	}

	/**
	 * Applies a post change from another screen to the matching rows: option_type 1 adds one to
	 * the resave count, 2 marks the post collected and adds one to its collect count, and 3
	 * unmarks it and takes one from that count.
	 */
	BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		public void onReceive(Context mContext, Intent intent) {
			try {
				String remoteId = intent.getStringExtra("remoteId");
				int type = intent.getIntExtra("option_type", 0);
				
				// Every row whose remote id matches is changed; an intent with no remoteId throws
				// on equals, and the outer catch swallows it.
				for(int i=0;i<mData4Show.size();i++){
					HelpInfoData data = mData4Show.get(i);
					if (remoteId.equals(data.getRemoteId())) {
						switch (type) {
							case 1:
								try{
									// The resave count goes up only when it is already above zero,
									// so a post at 0 stays at 0.
									if(mData4Show.get(i).getResaveNum()>0){
										mData4Show.get(i).setResaveNum(mData4Show.get(i).getResaveNum() + 1);
									}
								}catch(Exception e){
								
								}
								break;
							case 2:
								// The collected flag is set even if the count update after it
								// fails.
								mData4Show.get(i).setCollected(true);
								try{
									mData4Show.get(i).setCollectNum(mData4Show.get(i).getCollectNum() + 1);
								}catch(Exception e){
								
								}
								break;
							case 3:
								// The count is lowered only when it is positive, so it never goes
								// below zero.
								mData4Show.get(i).setCollected(false);
								try{
									if(mData4Show.get(i).getCollectNum()>0){
										mData4Show.get(i).setCollectNum(mData4Show.get(i).getCollectNum() - 1);
									}
								}catch(Exception e){
								
								}
								break;
						}
					}
				}
				
				// One notify after the loop redraws all the rows that changed.
				mAdapter.notifyDataSetChanged();

			} catch (Exception e) {

			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onActivityCreated.
		if (updateReceiver != null) {
			getActivity().unregisterReceiver(updateReceiver);
		}
	}
	
	/**
	 * Public hook to reload the first page without a keyword; it fetches only when isLoaded is
	 * true or when the list is empty.
	 */
	public void refreshData(){
		if(isLoaded || mData4Show.size() == 0){
			new InfoGetAsyncTask().execute("", "0", "");
		}
	}
	
}
