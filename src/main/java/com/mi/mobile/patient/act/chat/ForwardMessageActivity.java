/*
 * Lets the user pick a contact to forward a chat message to, then opens the chat with that
 * contact. onCreate reads the message id, copies real contacts out of the application's contact
 * map, starts a background nickname and photo fetch, then builds a pinyin-sorted list with a
 * letter sidebar and a search box. Tapping a row stores the contact in selectUserData and opens a
 * confirmation dialog for a result. On RESULT_OK, onActivityResult starts ChatActivity with that
 * contact's username and the message id, then closes this screen.
 */
package com.mi.mobile.patient.act.chat;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.BaseFragmentActivity;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.act.forward.SelectFriendAdapter;
import com.mi.mobile.patient.hxutils.UserUtils;
import com.mi.mobile.patient.presenter.api.UserApi;
import com.mi.mobile.patient.presenter.data.UserData;
import com.mi.mobile.patient.sliderbar.PinyinComparator;
import com.mi.mobile.patient.sliderbar.SideBar;
import com.mi.mobile.patient.sliderbar.SortModel;
import com.mi.mobile.patient.utils.LogUtil;
import com.mi.mobile.patient.utils.PinYinTool;
import com.mi.mobile.patient.utils.RegexUtil;
import com.mi.mobile.patient.utils.StringUtil;
import com.mi.mobile.patient.widget.ClearEditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ForwardMessageActivity extends BaseFragmentActivity {

	private List<UserData> mContactList = new ArrayList<UserData>();
	private List<SortModel> SourceDateList; // 根据拼音来排列ListView里面的数据类
	private SelectFriendAdapter mFriendAdapter;
	private SideBar sideBar;
	private TextView dialog;
	private ClearEditText mClearEditText;
	private PinyinComparator pinyinComparator;
	private RelativeLayout mEmptyContentRL;
	private TextView mEmptyContentTv;
	private LinearLayout mDataShowll;
	private ListView listView ;

	private String forward_msg_id; // 要转发消息的id
	/**
	 * Set by the row click and read back in onActivityResult once the confirmation dialog returns.
	 */
	private UserData selectUserData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pick_contact_no_checkbox);
		forward_msg_id = getIntent().getStringExtra("forward_msg_id");
		// Runs before setViews because setViews picks the empty-state layout or the list from
		// whether mContactList ended up empty.
		getContactList();
		
		// findViews must come first so listView and the empty-state views are bound before
		// setViews uses them.
		findViews();
		setViews();
	}
	
	private void findViews(){
		mEmptyContentRL = (RelativeLayout) findViewById(R.id.common_empty_rl);
		mEmptyContentTv = (TextView) findViewById(R.id.common_empty_tv);
		mDataShowll = (LinearLayout) findViewById(R.id.data_show_ll);
		listView = (ListView) findViewById(R.id.list);
		sideBar = (SideBar) findViewById(R.id.sidebar);
	}
	
	@SuppressLint("InflateParams") 
	private void setViews() {
		pinyinComparator = new PinyinComparator();
		sideBar = (SideBar) findViewById(R.id.sidebar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);

		// 设置右侧SideBar触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = mFriendAdapter.getPositionForSection(s.charAt(0));
				// The adapter returns -1 when no row starts with the touched letter, so the list
				// is left where it is.
				if (position != -1) {
					listView.setSelection(position);
				}

			}
		});
		
		listView.setOnItemClickListener(onItemClick);

		if(mContactList.isEmpty()){
			mDataShowll.setVisibility(View.GONE);
			mEmptyContentTv.setText(getResources().getString(R.string.friend_is_null));
			mEmptyContentRL.setVisibility(View.VISIBLE);
		}else{
			// SourceDateList is kept as the full sorted list, and each filter pass is built from
			// it.
			SourceDateList = filledFriendData(mContactList);

			// 根据a-z进行排序源数据
			Collections.sort(SourceDateList, pinyinComparator);
			mEmptyContentRL.setVisibility(View.GONE);
			mFriendAdapter = new SelectFriendAdapter(this, SourceDateList);
			listView.setAdapter(mFriendAdapter);
		}
		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);

		// 根据输入框输入值的改变来过滤搜索
		mClearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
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
	
	public void back(View view) {
		finish();
	}

	private void getContactList() {
		mContactList.clear();
		Map<String, UserData> users = BaseApplication.getInstance().getContactList();
		// Copies contacts into mContactList and marks users with no known nickname by storing null
		// in the shared nickname map.
		Iterator<Map.Entry<String, UserData>> iterator = users.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, UserData> entry = iterator.next();
			// 跳过列表中的占位条目
			if ((null != entry.getKey()) && !entry.getKey().equals("item_new_friends") 
					&& !entry.getKey().equals("item_groups") && !entry.getKey().equals("item_search_friends") 
					&& !entry.getKey().equals("1") && !entry.getKey().equalsIgnoreCase("BYB_GZH_1")) {
				// Keys such as the new-friends, groups and search entries, "1" and the BYB_GZH_1
				// account are skipped, so only real contacts can be chosen.
				mContactList.add(entry.getValue());
			}
			
			if (!entry.getKey().equals("item_search_friends") && !entry.getKey().equals("item_groups") 
					&& !entry.getKey().equals("item_new_friends")) { // 判断到底用户是否不存在
				UserData user = BaseApplication.getNickPhotoObjHM().get(entry.getKey());
				// A missing user or an empty nickname is stored as a null entry for that key.
				if (user == null || user.getNick() == null || user.getNick().equals("")) {
					BaseApplication.getNickPhotoObjHM().put(entry.getKey(), null);
				}
			}

		}

		// Runs asynchronously, so the list may first show bare usernames until the task finishes
		// and refreshes the adapter.
		new GetNickPhotoTask().execute();
	}

	/**
	 * 为ListView填充数据
	 * 
	 * @param userDataList
	 */
	private List<SortModel> filledFriendData(List<UserData> userDataList) {
		List<SortModel> mSortList = new ArrayList<SortModel>();

		for (UserData userData : userDataList) {
			SortModel sortModel = new SortModel();
			sortModel.setUserData(userData);

			// The shown name prefers the remark name built from the nickname map and falls back to
			// the raw username.
			UserData user = BaseApplication.getNickPhotoObjHM().get(userData.getUsername());
			if (user != null) {
				sortModel.setName(UserUtils.getUserRemarkName(user.getNick(), user.getUserObjId()));
			} else {
				sortModel.setName(userData.getUsername());
			}

			// 汉字转换成拼音
			String sortString;
			// A first character outside the CJK range is used as is. For example, "anna" gives
			// "A", and a Chinese first character is turned into pinyin and its first letter is
			// used.
			if (!RegexUtil.isMatches(sortModel.getName().substring(0, 1), "[\u4e00-\u9fa5]")) {
				sortString = sortModel.getName().substring(0, 1).toUpperCase(Locale.getDefault());
			} else {
				String pinyin = PinYinTool.getSpells(sortModel.getName().substring(0, 1));
				// If pinyin conversion returns nothing, the raw first character is used instead.
				if (StringUtil.isEmpty(pinyin)) { // 转换失败
					sortString = sortModel.getName().substring(0, 1).toUpperCase(Locale.getDefault());
				} else {
					sortString = pinyin.substring(0, 1).toUpperCase(Locale.getDefault());
				}
			}

			// Anything that is not a single A–Z letter, such as "7bob" giving "7", is grouped
			// under "#".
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
	 * 根据输入框中的值来过滤数据并更新ListView
	 */
	private void filterData(String filterStr) {
		List<SortModel> filterDateList = new ArrayList<SortModel>();

		// An empty search restores the full source list rather than a copy.
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = SourceDateList;
		} else {
			filterDateList.clear();
			for (SortModel sortModel : SourceDateList) {
				String name = sortModel.getName().toLowerCase(Locale.getDefault());
				// A row is kept if its lowercased name contains the text as typed or starts with
				// the lowercased text. For example, "Li" against "lisa" fails indexOf but passes
				// startsWith.
				if (name.indexOf(filterStr.toString()) != -1 || name.startsWith(filterStr.toLowerCase(Locale.getDefault()))) {
					filterDateList.add(sortModel);
				}
			}
		}

		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		// The filtered list is sorted again so its sidebar sections stay in order.
		mFriendAdapter.updateListView(filterDateList);
	}
	
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) { // 确认转发
			Intent intent = new Intent(ForwardMessageActivity.this, ChatActivity.class);
			// With no selected contact there is nothing to forward, so the method returns early.
			if(null == selectUserData)return;
			// ChatActivity receives the target user and the id of the message to forward.
			intent.putExtra("userId", selectUserData.getUsername());
			intent.putExtra("forward_msg_id", forward_msg_id);
			startActivity(intent);
			// Finishing removes this picker from the back stack.
			finish();
		} 

		super.onActivityResult(requestCode, resultCode, data);
	}

	// 获取昵称和头像
	public class GetNickPhotoTask extends AsyncTask<Integer, String, String> {

		UserApi restApi = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			restApi = new UserApi();
			
			LogUtil.log("i","GetNickPhotoTask=============>", "get info");

		}

		@Override
		protected String doInBackground(Integer... paramss) {
			// isQuerying is shared application state. When it is already set, this task skips the
			// network call and returns an empty string.
			if (BaseApplication.isQuerying) {
				return "";
			} else {
				// The flag is raised before the blocking nickname and photo request, so concurrent
				// fetches started elsewhere back off.
				BaseApplication.isQuerying = true;
				return restApi.nickPhotoUidPost();
			}
		}

		@Override
		protected void onPostExecute(String result) {
			// 与 service.GetNickPhotoTask 一样放开标志，否则之后再也取不到昵称头像
			BaseApplication.isQuerying = false;
			// The adapter exists only when contacts were found. Refreshing it shows any nicknames
			// now in the shared map.
			if (mFriendAdapter != null)
				mFriendAdapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}
	}
	
	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			// pos indexes the adapter's current list, which may be the filtered one.
			SortModel sortModel = (SortModel) mFriendAdapter.getItem(pos);
			selectUserData = sortModel.getUserData();
			
			Intent intent = new Intent(ForwardMessageActivity.this, HXAlertDialog.class);
			intent.putExtra("cancel", true);
			intent.putExtra("titleIsCancel", true);
			
			
			// The dialog text uses the same remark-name-or-username rule as the list rows.
			UserData user = BaseApplication.getNickPhotoObjHM().get(selectUserData.getUsername());
			String name = selectUserData.getUsername();
			if (user != null) {
				name = UserUtils.getUserRemarkName(user.getNick(), user.getUserObjId());
			}
			
			intent.putExtra("msg", getString(R.string.confirm_forward_to, name));
			// Request code 1 is sent, but onActivityResult acts on the result code alone.
			startActivityForResult(intent, 1);
		}
	};

}
