/*
 * Lets the user pick a friend or a group to forward a ForwardBean to, with the mode set by the
 * "selectType" extra. Friends come from the application's contact map, minus reserved keys; groups
 * come from the group manager. Either list becomes SortModel rows keyed by an initial letter,
 * sorted with PinyinComparator and shown in one ListView through the matching adapter. The side
 * bar and the search box both work on that sorted list. Tapping a row stores the target id and
 * opens a confirm dialog. Its send button starts ChatActivity with the bean and the typed note,
 * records a forward count for non-link types, broadcasts a count update and finishes.
 */
package com.mi.mobile.patient.act.forward;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.mi.mobile.patient.BaseActivity;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.ConstData;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.act.chat.ChatActivity;
import com.mi.mobile.patient.hxutils.UserUtils;
import com.mi.mobile.patient.presenter.api.OptionApi;
import com.mi.mobile.patient.presenter.api.UserApi;
import com.mi.mobile.patient.presenter.data.UserData;
import com.mi.mobile.patient.sliderbar.PinyinComparator;
import com.mi.mobile.patient.sliderbar.SideBar;
import com.mi.mobile.patient.sliderbar.SortModel;
import com.mi.mobile.patient.utils.LogUtil;
import com.mi.mobile.patient.utils.PinYinTool;
import com.mi.mobile.patient.utils.RegexUtil;
import com.mi.mobile.patient.utils.StringUtil;
import com.mi.mobile.patient.utils.imageloader.AnimateFirstDisplayListener;
import com.mi.mobile.patient.utils.imageloader.DisplayImageOptionConfig;
import com.mi.mobile.patient.widget.ClearEditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 选择好友或群组转发
 * 
 */
public class SelectFriendOrGroupActivity extends BaseActivity {

	// 转发类型(好友或群组)
	private String selectType;
	
	// 联系人列表和群组列表
	private List<UserData> mContactList = new ArrayList<UserData>();
	/**
	 * In group mode onCreate replaces this list outright. The starting empty list survives only
	 * when selectType matches neither mode.
	 */
	private List<EMGroup> mGroupList = new ArrayList<EMGroup>();
	
	// 选中的好友HXID
	private String hxId;
	// 选中的群组Id
	private String groupId;
	
	private TextView mTopTitleTv;
	private Button mTopBackBtn;
	private RelativeLayout mEmptyContentRL;
	private TextView mEmptyContentTv;
	private LinearLayout mDataShowll;
	private ListView mFriendLv;
	private FrameLayout mSelectFriendFl;

	/**
	 * Read from the launching intent. The dialog shows it and the send button passes it on, with
	 * its forwardContent replaced by the typed note.
	 */
	private ForwardBean forwardBean;
	
	/**
	 * Only the adapter for the current selectType is created, and only for a non-empty list. Every
	 * use of the two adapters branches on selectType first.
	 */
	private SelectFriendAdapter mFriendAdapter;
	private SelectGroupAdapter mGroupAdapter;
	
	private TextView dialog;
	private PinyinComparator pinyinComparator;
	private SideBar sideBar;
	private ClearEditText mClearEditText;
	/**
	 * The full sorted list. filterData builds its results from it and shows it unchanged when the
	 * filter is empty.
	 */
	private List<SortModel> sourceDateList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_select_friend);

		Intent intent = getIntent();
		selectType = intent.getStringExtra("selectType");
		forwardBean = (ForwardBean) intent.getSerializableExtra("forwardBean");
		
		// Data must be loaded before setViews, because setViews uses list emptiness to choose
		// between the empty view and an adapter.
		if(ConstData.FRIEND_TYPE.equals(selectType)) {
			getContactList();
		} else  if(ConstData.GROUP_TYPE.equals(selectType)) {
			mGroupList = EMGroupManager.getInstance().getAllGroups();
		}
		
		findViews();
		setViews();
	}

	private void findViews() {
		mTopTitleTv = (TextView) findViewById(R.id.common_navbar_title_tv);
		mTopBackBtn = (Button) findViewById(R.id.common_navbar_back_btn);

		mEmptyContentRL = (RelativeLayout) findViewById(R.id.common_empty_rl);
		mEmptyContentTv = (TextView) findViewById(R.id.common_empty_tv);
		mDataShowll = (LinearLayout) findViewById(R.id.data_show_ll);
		mFriendLv = (ListView) findViewById(R.id.friend_lv);
		
		mSelectFriendFl = (FrameLayout) findViewById(R.id.select_friend_fl);
	}

	@SuppressLint("InflateParams")
	private void setViews() {
		
        pinyinComparator = new PinyinComparator();  
		sideBar = (SideBar) findViewById(R.id.sidebar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = -1;
				
				if(ConstData.FRIEND_TYPE.equals(selectType)) {
					// getPositionForSection takes the first character of the touched letter. It
					// gives -1 when no row has that letter, and then the list does not move.
					position = mFriendAdapter.getPositionForSection(s.charAt(0));
				} else if(ConstData.GROUP_TYPE.equals(selectType)) {
					position = mGroupAdapter.getPositionForSection(s.charAt(0));
				}
				
				if (position != -1) {
					// Both modes share this one ListView, so the jump works the same for friends
					// and groups.
					mFriendLv.setSelection(position);
				}
				
			}
		});
		
		if(ConstData.FRIEND_TYPE.equals(selectType)) {
			mTopTitleTv.setText(resourceString(R.string.select_the_contact));
		} else if(ConstData.GROUP_TYPE.equals(selectType)) {
			mTopTitleTv.setText(resourceString(R.string.select_group_chat));
		}
		
		mTopBackBtn.setOnClickListener(onClick);
		mFriendLv.setOnItemClickListener(onItemClick);
		
		if(ConstData.FRIEND_TYPE.equals(selectType)) {
			// An empty list hides the data area and shows a mode-specific empty message. No
			// adapter is created in that case.
			if (mContactList.isEmpty()) {
				mDataShowll.setVisibility(View.GONE);
				mEmptyContentTv.setText(resourceString(R.string.friend_is_null));
				mEmptyContentRL.setVisibility(View.VISIBLE);
			} else {
				
				sourceDateList = filledFriendData(mContactList);
				Collections.sort(sourceDateList, pinyinComparator);
				
				mEmptyContentRL.setVisibility(View.GONE);
				mFriendAdapter = new SelectFriendAdapter(this,sourceDateList);
				mFriendLv.setAdapter(mFriendAdapter);
				// Only friend mode starts the nickname and photo fetch. When it finishes, the
				// friend adapter redraws.
				new GetNickPhotoTask().execute();
			}
		} else  if(ConstData.GROUP_TYPE.equals(selectType)) {
			if (mGroupList.isEmpty()) {
				mDataShowll.setVisibility(View.GONE);
				mEmptyContentTv.setText(resourceString(R.string.group_is_null));
				mEmptyContentRL.setVisibility(View.VISIBLE);
			} else {
				
				sourceDateList = filledGroupData(mGroupList);
				Collections.sort(sourceDateList, pinyinComparator);
				
				mEmptyContentRL.setVisibility(View.GONE);
				mGroupAdapter = new SelectGroupAdapter(this, sourceDateList);
				mFriendLv.setAdapter(mGroupAdapter);
			}
		}
		
		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
		// Filtering runs on every text change, so each keystroke re-filters and re-sorts.
		mClearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the friend list held by this screen when it is destroyed.
		mContactList.clear();
	}

	public class GetNickPhotoTask extends AsyncTask<Integer, String, String> {

		UserApi restApi = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			restApi = new UserApi();
			LogUtil.log("i", "GetNickPhotoTask=============>", "get info");
		}

		@Override
		protected String doInBackground(Integer... params) {
			// BaseApplication.isQuerying is a guard shared across the app. While it is set, this
			// task returns "" without calling the API.
			if (BaseApplication.isQuerying) {
				return "";
			}
			BaseApplication.isQuerying = true;
			return restApi.nickPhotoUidPost();
		}

		@Override
		protected void onPostExecute(String result) {
			// onPostExecute runs on the UI thread, so the flag is cleared and the adapter
			// refreshed there.
			BaseApplication.isQuerying = false;
			if (mFriendAdapter != null) {
				mFriendAdapter.notifyDataSetChanged();
			}
			super.onPostExecute(result);
		}
		
	}
	
	/**
	 * 根据输入内容来过滤数据
	 */
	private void filterData(String filterStr){
		List<SortModel> filterDateList = new ArrayList<SortModel>();
		// Matching ignores case in the default locale and looks for the filter anywhere in the
		// name. For example, "li" matches both "Alice" and "Li Lei".
		if(TextUtils.isEmpty(filterStr)){
			
			filterDateList = sourceDateList;
			
		}else{
			filterDateList.clear();
			for(SortModel sortModel : sourceDateList){
				String name = sortModel.getName().toLowerCase(Locale.getDefault());
				if(name.indexOf(filterStr.toLowerCase(Locale.getDefault())) != -1 || name.startsWith(filterStr.toLowerCase(Locale.getDefault()))){
					filterDateList.add(sortModel);
				}
			}
		}
		
		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		// Any mode other than friend sends the result to the group adapter.
		if(ConstData.FRIEND_TYPE.equals(selectType)) {
			mFriendAdapter.updateListView(filterDateList);
		} else {
			mGroupAdapter.updateListView(filterDateList);
		}
	}

	private void getContactList() {
		mContactList.clear();
		Map<String, UserData> users = BaseApplication.getInstance().getContactList();
		Iterator<Map.Entry<String, UserData>> iterator = users.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, UserData> entry = iterator.next();
			// Skips null keys and the reserved keys: the three item_* entries, "1", and
			// "BYB_GZH_1" with any case. Each other entry becomes a friend row.
			if (null != entry.getKey() && !entry.getKey().equals("item_new_friends") && !entry.getKey().equals("item_groups") && !entry.getKey().equals("item_search_friends") && !entry.getKey().equals("1") && !entry.getKey().equalsIgnoreCase("BYB_GZH_1")) {
				mContactList.add(entry.getValue());
			}
			// For each key except the three item_* entries, if the nick cache has no user or an
			// empty nick, null is stored under that key.
			if (!entry.getKey().equals("item_search_friends") && !entry.getKey().equals("item_groups") && !entry.getKey().equals("item_new_friends")) {
				UserData user = BaseApplication.getNickPhotoObjHM().get(entry.getKey());
				if (null == user || user.getNick() == null || "".equals(user.getNick())) {
					BaseApplication.getNickPhotoObjHM().put(entry.getKey(), null);
				}
			}
		}
	}
	
	
	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			if(ConstData.FRIEND_TYPE.equals(selectType)) {
				// pos indexes the adapter's current list, which may be a filtered one, so the row
				// is read from the adapter.
				SortModel sortModel = (SortModel) mFriendAdapter.getItem(pos);
				UserData data = sortModel.getUserData();
				// hxId comes from the cached nick entry's user object id, else from the contact's
				// username.
				UserData selectData = BaseApplication.getNickPhotoObjHM().get(data.getUsername());
				hxId = selectData != null ? selectData.getUserObjId() : data.getUsername();
				// The dialog's send button reads hxId or groupId when pressed, so the latest tap
				// decides the target.
				showForwardDialog(mSelectFriendFl);
			} else  if(ConstData.GROUP_TYPE.equals(selectType)) {
				SortModel sortModel = (SortModel) mGroupAdapter.getItem(pos);
				EMGroup mGroup = sortModel.getEMGroup();
				groupId = mGroup.getGroupId();
				showForwardDialog(mSelectFriendFl);
			}
			
		}
	};
	
	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_navbar_back_btn:
				Toast.makeText(SelectFriendOrGroupActivity.this, "分享已取消", Toast.LENGTH_SHORT).show();
				finish();
				break;
			}
		}
	};
	
	private void showForwardDialog(View view) {
		
		final AlertDialog dlg = new AlertDialog.Builder(SelectFriendOrGroupActivity.this).create();
		// show() runs before setContentView, so the custom layout replaces the dialog's default
		// content.
		dlg.show();
		
		Window window = dlg.getWindow();
		// 设置窗口的内容页面 act_forward.xml
		window.setContentView(R.layout.act_forward);
		
		ImageView userPhotoId = (ImageView) window.findViewById(R.id.userPhotoId);
        TextView forwardTitleId = (TextView) window.findViewById(R.id.forwardTitleId);
        TextView forwardContentId = (TextView) window.findViewById(R.id.forwardContentId);
        final EditText forwardSayId = (EditText) window.findViewById(R.id.forwardSayId);
        TextView forwardCancel = (TextView) window.findViewById(R.id.forward_cancel);
        TextView forwardSend = (TextView) window.findViewById(R.id.forward_send);
		
        
        //设置图片
        if(StringUtil.isEmpty(forwardBean.getImg())) {
        	if(String.valueOf(ConstData.DYNAMIC_TYPE).equals(forwardBean.getType())) { //动态
				userPhotoId.setImageResource(R.drawable.forward_dynamic);
			} else if(String.valueOf(ConstData.HELP_TYPE).equals(forwardBean.getType())) { //帮助
				userPhotoId.setImageResource(R.drawable.forward_help);
			} else if(String.valueOf(ConstData.SUCCESSFULCASE_TYPE).equals(forwardBean.getType())) { //案例
				userPhotoId.setImageResource(R.drawable.forward_link);
			} else {
				userPhotoId.setImageResource(R.drawable.forward_link);
			}
        } else {
        	imageLoader.displayImage(forwardBean.getImg(),userPhotoId,DisplayImageOptionConfig.optionInfo(),new AnimateFirstDisplayListener());
        }
        
        //设置标题
        forwardTitleId.setText(forwardBean.getTitle());
        
        //设置内容
        if( String.valueOf(ConstData.DYNAMIC_TYPE).equals(forwardBean.getType()) 
        		|| String.valueOf(ConstData.HELP_TYPE).equals(forwardBean.getType())) { //动态,帮助
			forwardContentId.setText(forwardBean.getContent());
		} else if(StringUtil.isEmpty(forwardBean.getContent())) { //无内容时显示链接
			forwardContentId.setText(forwardBean.getUrl());
		} else {
			forwardContentId.setText(forwardBean.getContent());
		}
        
        
        forwardSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	//调用发消息
            	Intent intent =new Intent(SelectFriendOrGroupActivity.this, ChatActivity.class);
            	// Friend mode passes userId only. Group mode passes chatType 2 and groupId.
            	if(ConstData.FRIEND_TYPE.equals(selectType)) {
            		intent.putExtra("userId", hxId);
            	} else  if(ConstData.GROUP_TYPE.equals(selectType)) {
            		intent.putExtra("chatType", 2);
            		intent.putExtra("groupId",groupId);
            	}
            	
            	//放入参数
            	Bundle bundle = new Bundle();
            	// The note typed in the dialog replaces any forwardContent the bean arrived with.
            	forwardBean.setForwardContent(String.valueOf(forwardSayId.getText()));
            	bundle.putSerializable("forwardBean", forwardBean);
            	
            	intent.putExtras(bundle);
            	startActivity(intent);
            	
            	// The keyboard is hidden before the dialog is dismissed with a 200 argument.
            	closeInputMethod(v);
            	
            	closeDialogDelay(dlg,200);
            	
            	//异步增加转发次数
        		if(!String.valueOf(ConstData.LINK_TYPE).equals(forwardBean.getType())) { //区分外链跟三个模块(动态 ,帮助 ,案例)
        			// The count call runs only for types other than link. It sends the bean id,
        			// "3" and the type, all as strings for the String-typed task.
        			new ForwardCountAsyncTask().execute(forwardBean.getId(),"3",forwardBean.getType());
        		}
        		
        		// Only dynamic and help send a broadcast. Their two action names are what other
        		// screens must listen for to refresh counts.
        		if(String.valueOf(ConstData.DYNAMIC_TYPE).equals(forwardBean.getType())) { //动态
        			Intent broadIntent = new Intent("update_dynamic_forward_count");
        			sendBroadcast(broadIntent);
        		} else if(String.valueOf(ConstData.HELP_TYPE).equals(forwardBean.getType())) { //帮助
        			Intent broadIntent = new Intent("update_helpinfo_forward_count");
        			sendBroadcast(broadIntent);
        		} 
        		// finish() after starting ChatActivity means pressing back in the chat does not
        		// return to this picker.
        		finish();
            }
        });
        forwardCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	closeInputMethod(v);
            	closeDialogDelay(dlg,200);
            }
        });
        
        // Clearing these flags lets the dialog's EditText take focus and receive the soft
        // keyboard. SOFT_INPUT_STATE_VISIBLE then asks for it to show.
        dlg.getWindow().clearFlags ( LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_ALT_FOCUSABLE_IM );
        dlg.getWindow().setSoftInputMode (LayoutParams.SOFT_INPUT_STATE_VISIBLE );
		asyncInputMethodWindow(forwardSayId);
	}
	
	private class ForwardCountAsyncTask extends AsyncTask<String, String, String> {
		
		OptionApi optionApi = new OptionApi();
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// The params must be in the order id, count argument, type. Both latter values are
			// parsed as int, so a non-numeric type throws NumberFormatException.
			return optionApi.optionGet(params[0], Integer.parseInt(params[1]), Integer.parseInt(params[2]));
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
	}
	
	/**
	 * 为ListView填充数据
	 */
	private List<SortModel> filledFriendData(List<UserData> userDataList){
		List<SortModel> mSortList = new ArrayList<SortModel>();
		
		for(UserData userData : userDataList){
			SortModel sortModel = new SortModel();
			sortModel.setUserData(userData);
			
			// The name comes from the nick cache through UserUtils.getUserRemarkName when an entry
			// exists, and from the username otherwise.
			UserData nickUser = BaseApplication.getNickPhotoObjHM().get(userData.getUsername());
			if(nickUser != null) {
				sortModel.setName(UserUtils.getUserRemarkName(nickUser.getNick(),nickUser.getUserObjId()));
			} else {
				sortModel.setName(userData.getUsername());
			}
			
			
			//汉字转换成拼音
			String sortString = null;
			
			// Names must be at least one character, because substring(0, 1) throws on an empty
			// string. A first character in the U+4E00 to U+9FA5 range takes the first letter of
			// PinYinTool.getSpells, or the character itself if that is empty.
			if(RegexUtil.isMatches(sortModel.getName().substring(0, 1), "[\u4e00-\u9fa5]")) { //中文
				String str = PinYinTool.getSpells(sortModel.getName().substring(0, 1));
				if(StringUtil.isEmpty(str)) {
					sortString = sortModel.getName().substring(0, 1).toUpperCase(Locale.getDefault());
				} else {
					sortString = str.substring(0,1).toUpperCase(Locale.getDefault());
				}
				
			} else {
				sortString = sortModel.getName().substring(0, 1).toUpperCase(Locale.getDefault());
			}
			
			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase(Locale.getDefault()));
			} else {
				sortModel.setSortLetters("#");
			}
			
			mSortList.add(sortModel);
		}
		return mSortList;
		
	}
	
	/**
	 * 为ListView填充数据
	 */
	private List<SortModel> filledGroupData(List<EMGroup> groupDataList){
		List<SortModel> mSortList = new ArrayList<SortModel>();
		
		for(EMGroup emGroup : groupDataList){
			SortModel sortModel = new SortModel();
			sortModel.setEMGroup(emGroup);
			// Group rows use the group name and the same letter rule as friend rows, so each group
			// name must also be non-empty.
			sortModel.setName(emGroup.getGroupName());
			
			//汉字转换成拼音
			String sortString = null;
			
			if(RegexUtil.isMatches(sortModel.getName().substring(0, 1), "[\u4e00-\u9fa5]")) { //中文
				String str = PinYinTool.getSpells(sortModel.getName().substring(0, 1));
				if(StringUtil.isEmpty(str)) {
					sortString = sortModel.getName().substring(0, 1).toUpperCase(Locale.getDefault());
				} else {
					sortString = str.substring(0,1).toUpperCase(Locale.getDefault());
				}
			} else {
				sortString = sortModel.getName().substring(0, 1).toUpperCase(Locale.getDefault());
			}
			
			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase(Locale.getDefault()));
			} else {
				sortModel.setSortLetters("#");
			}
			
			mSortList.add(sortModel);
		}
		return mSortList;
		
	}
}
