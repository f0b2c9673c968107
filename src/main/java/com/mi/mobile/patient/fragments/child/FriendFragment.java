/*
 * Shows the user's contacts as a list grouped by first letter, with a side letter bar, a search
 * box that filters by name, and fixed entries for groups and friend search at the top.
 * getContactList copies the application's contact map into mContactList, and filledFriendData
 * wraps each entry in a SortModel with a display name and a sort letter. The sorted result is kept
 * in sourceDateListOrign, while sourceDateList, the list the adapter shows, holds either all of it
 * or only the rows matching filterStr. A refresh runs on resume, when the fragment is shown again,
 * and on several broadcasts. A long press opens a confirm dialog, and a DELETE_FRIEND_ACTION
 * broadcast carrying an hxId starts DeleteFriendTask, which deletes the contact on the chat
 * server, in the local database and in memory, then on the app's own server.
 */
package com.mi.mobile.patient.fragments.child;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMContactManager;
import com.mi.library.umeng.UmengUtil;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.act.chat.ExitGroupDialog;
import com.mi.mobile.patient.act.contacts.AddContactActivity;
import com.mi.mobile.patient.act.contacts.ContactCardActivity;
import com.mi.mobile.patient.act.contacts.NewFriendsMsgActivity;
import com.mi.mobile.patient.fragments.adapter.ContactSortAdapter;
import com.mi.mobile.patient.hxdb.UserDao;
import com.mi.mobile.patient.hxutils.PreferenceUtils;
import com.mi.mobile.patient.hxutils.UserUtils;
import com.mi.mobile.patient.presenter.api.FriendApi;
import com.mi.mobile.patient.presenter.data.UserData;
import com.mi.mobile.patient.sliderbar.PinyinComparator;
import com.mi.mobile.patient.sliderbar.SideBar;
import com.mi.mobile.patient.sliderbar.SortModel;
import com.mi.mobile.patient.utils.PinYinTool;
import com.mi.mobile.patient.utils.RegexUtil;
import com.mi.mobile.patient.utils.StringUtil;
import com.mi.mobile.patient.view.dialog.WaitingDialog;
import com.mi.mobile.patient.widget.ClearEditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FriendFragment extends Fragment {
	
	private ListView mContactListView;
	private ClearEditText mClearEditText;
	
	/**
	 * 删除好友请求码
	 */
	public static final int REQUEST_CODE_DELETE_FRIEND = 0;
	/**
	 * Action that deleteFriendRecevier listens for; the same string is also passed to
	 * ExitGroupDialog as confirmType.
	 */
	public static String DELETE_FRIEND_ACTION = "DELETE_FRIEND_ACTION";
	/**
	 * Any broadcast with this action makes the list reload through refresh.
	 */
	public static String REFRESH_FRIEND_LIST_ACTION = "REFRESH_FRIEND_LIST_ACTION";
	
	/**
	 * Set by onHiddenChanged; onResume skips its refresh while this is true, and showing the
	 * fragment again refreshes from onHiddenChanged instead.
	 */
	private boolean hidden;
	/**
	 * Raw contacts in display order: item_groups, then item_search_friends, then the rest sorted
	 * by username. It is cleared and refilled in place by getContactList.
	 */
	private List<UserData> mContactList = new ArrayList<UserData>();
	/***************************** 索引列表run *****************************/
	private SideBar sideBar;
	/**
	 * 显示字母
	 */
	private TextView dialog;
	/**
	 * 数据适配器
	 */
	private ContactSortAdapter mAdapter;
	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PinyinComparator pinyinComparator;
	/**
	 * 数据源
	 */
	private List<SortModel> sourceDateList = new ArrayList<SortModel>();
	/**
	 * Full sorted list that filterData searches. setViews creates it, and later rebuilds clear and
	 * refill this same object, so it must exist before refresh or filterData run.
	 */
	private List<SortModel> sourceDateListOrign;
	/**
	 * Created lazily by deleteFriend and dismissed from DeleteFriendTask when the chat-side
	 * deletion ends, on both success and failure.
	 */
	private ProgressDialog progressDialog;
	/***************************** 索引列表end *****************************/

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		return inflater.inflate(R.layout.fragment_friend, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		//注册昵称，头像 相关 刷新广播
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("BROADCAST_NICKPHOTO_REFRESH");
		//注册广播      
		getActivity().registerReceiver(mNickPhotoRefreshRecevier = new NickPhotoRefreshRecevier(), myIntentFilter);
		//注册删除好友广播
		IntentFilter deleteFilter = new IntentFilter();
		deleteFilter.addAction(DELETE_FRIEND_ACTION);
		// Registered on the activity rather than the fragment; onDestroy unregisters all three
		// receivers.
		getActivity().registerReceiver(deleteFriendRecevier, deleteFilter);
		//注册刷新列表广播
		IntentFilter refreshFiltet = new IntentFilter();
		refreshFiltet.addAction(REFRESH_FRIEND_LIST_ACTION);
		getActivity().registerReceiver(refreshFriendReceiver,refreshFiltet);
		
		// getContactList must run before setViews, which builds sourceDateListOrign from
		// mContactList. findViews must also run before setViews, which uses the views and
		// comparator it sets.
		getContactList();
		findViews();
		setViews();
	}

	private void findViews() {
		mContactListView = (ListView) getView().findViewById(R.id.friend_lv);
		pinyinComparator = new PinyinComparator();
		sideBar = (SideBar) getView().findViewById(R.id.sidebar);
		dialog = (TextView) getView().findViewById(R.id.dialog);
		mClearEditText = (ClearEditText) getView().findViewById(R.id.filter_edit);
	}
	
	private void setViews() {
		sideBar.setTextView(dialog);
		//设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				//该字母首次出现的位置
				int position = mAdapter.getPositionForSection(s.charAt(0));
				// getPositionForSection returns -1 when no row has that letter; in that case the
				// list stays where it is.
				if(position != -1){
					mContactListView.setSelection(position);
				}
			}
		});
		
		// Creates sourceDateListOrign here. Every later rebuild clears and refills this object
		// instead of replacing it.
		sourceDateListOrign = filledFriendData(mContactList);
		// 根据a-z进行排序源数据
		Collections.sort(sourceDateListOrign, pinyinComparator);
		sourceDateList.clear();
		sourceDateList.addAll(sourceDateListOrign);
		
		// The adapter holds sourceDateList itself, so every later change clears and refills that
		// list and then calls notifyDataSetChanged.
		mAdapter = new ContactSortAdapter(getActivity(), R.layout.row_contact, sourceDateList);
		mContactListView.setAdapter(mAdapter);
		mContactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				SortModel sortModel = mAdapter.getItem(position);
				// Rows are dispatched on username; item_new_friends, item_groups and
				// item_search_friends are fixed entries, not real contacts.
				String username = sortModel.getUserData().getUsername();
				// 进入申请与通知通知页面
				if ("item_new_friends".equals(username)) {
					//游客模式下，未登录的处理
			        if (PreferenceUtils.getInstance().getLogonType() != 5) {
			            // Resets the unread count on the new-friends entry in the application's
			            // contact map before opening it; skipped when the logon type is 5.
			            BaseApplication.getInstance().getContactList().get("item_new_friends").setUnreadMsgCount(0);
			        }
					startActivity(new Intent(getActivity(), NewFriendsMsgActivity.class));
				} else if ("item_groups".equals(username)) {
					//进入群聊列表
					if (!BaseApplication.getInstance().isTouristLogonMode(getActivity(), ""))
						startActivity(new Intent(getActivity(), CommunityActivity.class));
				} else if ("item_search_friends".equals(username)) {
					//添加朋友
					if (!BaseApplication.getInstance().isTouristLogonMode(getActivity(), "")) {
						//友盟事件用户点击添加朋友按钮
						UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "friend_search");
						startActivity(new Intent(getActivity(), AddContactActivity.class));
					}
				} else {
					// For a real contact, "key" carries the username and detailType records where
					// the card was opened from.
					Intent intent = new Intent(getActivity(), ContactCardActivity.class);
					//环信id
					intent.putExtra("key", username);
					intent.putExtra("detailType", "FRIEND_FRAGMENT");
					startActivity(intent);
				}
			}
		});
		mContactListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {                       
				SortModel sortModel = mAdapter.getItem(position);
				String username = sortModel.getUserData().getUsername();
				// The hxId sent to the dialog comes from the user object id in the nickname/photo
				// cache when the cache has this user, and otherwise from the row's own UserData.
				UserData user = BaseApplication.getNickPhotoUserByKey(username);
				String hxId = sortModel.getUserData().getUserObjId();
				if(user!=null){
					hxId = user.getUserObjId();
				}
				// Fixed rows and BYB_GZH_1 (matched ignoring case) cannot be deleted. The listener
				// returns true in every case, so the long press is always consumed and no item
				// click follows it.
				if (!"item_new_friends".equals(username) 
						&& !"item_groups".equals(username) 
						&& !"item_search_friends".equals(username) 
						&& !"BYB_GZH_1".equalsIgnoreCase(username)) {
					// 删除联系人
					Intent intent = new Intent(getActivity(), ExitGroupDialog.class);
					intent.putExtra("deleteToast", getString(R.string.delete_friend_hint));
					intent.putExtra("deleteConfirm", getString(R.string.delete));
					intent.putExtra("hxId", hxId);
					intent.putExtra("confirmType", DELETE_FRIEND_ACTION);
					startActivityForResult(intent, REQUEST_CODE_DELETE_FRIEND);
				}
				return true;
			}
		});
		
		//根据输入框输入值的改变来过滤搜索
		mClearEditText.addTextChangedListener(new TextWatcher() {

			// Filters on every keystroke. An empty box restores the full list through filterData.
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				//当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		this.registerForContextMenu(mContactListView);
	}
	
	/**
	 * Rebuilds the list from the application's contact map and reapplies the current filter, so a
	 * search in progress survives a reload. The work is posted to the UI thread, so callers on any
	 * thread can use it. An exception, such as a null getActivity() after the fragment detaches,
	 * is printed and ignored.
	 */
	public void refresh(){
		try {
			this.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					getContactList();
					
					sourceDateListOrign.clear();
					sourceDateListOrign.addAll(filledFriendData(mContactList));
					Collections.sort(sourceDateListOrign, pinyinComparator);
					// With no filter text the full list is copied; otherwise filterData copies
					// only the matches and notifies the adapter itself.
					if(StringUtil.isEmpty(filterStr)){
						sourceDateList.clear();
						sourceDateList.addAll(sourceDateListOrign);
						mAdapter.notifyDataSetChanged();
					}else{
						filterData(filterStr);
					}
					
					
				}
			});
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	
	@Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Stored for onResume, which refreshes only while the fragment is visible.
        this.hidden = hidden;
        if (!hidden) {
            refresh();
        }
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Each unregister is wrapped on its own, so one failure does not stop the others;
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered.
		try{
			if(mNickPhotoRefreshRecevier!=null)getActivity().unregisterReceiver(mNickPhotoRefreshRecevier);
		}catch(Exception e){

		}
		try{
			if(deleteFriendRecevier!=null)getActivity().unregisterReceiver(deleteFriendRecevier);
		}catch(Exception e){

		}
		try{
			if(refreshFriendReceiver!=null)getActivity().unregisterReceiver(refreshFriendReceiver);
		}catch(Exception e){
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// While hidden, the fragment skips this refresh; onHiddenChanged refreshes when it is
		// shown again.
		if (!hidden) {
			refresh();
		}
	}
	
	/**
	 * 获取联系人列表并排序
	 */
	private void getContactList() {
		// Refilled in place because the receivers and refresh rebuild their lists from this same
		// object.
		mContactList.clear();
        
        //游客模式下，未登录的处理
        if (PreferenceUtils.getInstance().getLogonType() != 5) 
        {
            // Real contacts are read only when the logon type is not 5; otherwise the else branch
            // adds just the two fixed entries.
            Map<String, UserData> users = BaseApplication.getInstance().getContactList();
    		Iterator<Map.Entry<String, UserData>> iterator = users.entrySet().iterator();
    		while (iterator.hasNext()) {
    			Map.Entry<String, UserData> entry = iterator.next();
    			
    			// 不能有 item_new_friends, item_groups, item_search_friends, 1 用户
                if (entry.getKey() != null && !entry.getKey().equals("item_new_friends") && !entry.getKey().equals("item_groups")
                        && !entry.getKey().equals("item_search_friends") && !entry.getKey().equals("1") ) 
    			{
    				// Adds every real contact. BYB_GZH_1 is kept in the list here, unlike in the
    				// cache step below.
    				mContactList.add(entry.getValue());
    			}
    			
    			// 不能有 item_new_friends, item_groups, item_search_friends, 1, BYB_GZH_1 用户
    			if (!entry.getKey().equals("item_groups") && !entry.getKey().equals("item_new_friends")&&
    					!entry.getKey().equals("item_search_friends") && !entry.getKey().equals("1")&&
    					!entry.getKey().equalsIgnoreCase("BYB_GZH_1")) 
    			{
                    // Puts a null value under the key when the cache has no entry for it, or an
                    // entry whose nick is null or empty. Entries that already have a nick are left
                    // unchanged.
                    UserData u = BaseApplication.getNickPhotoObjHM().get(entry.getKey());
                    if(u==null)BaseApplication.getNickPhotoObjHM().put(entry.getKey(), null);	// 空的
                    else{		// 没有Nick的
                        if(u.getNick()==null || u.getNick().equals(""))BaseApplication.getNickPhotoObjHM().put(entry.getKey(), null);
                    }	
    			}
    		}
    		// 开始异步获取nick
    		Intent intent = new Intent("BROADCAST_NICKPHOTO_TASK");
    		// Sent after the loop, so every key marked above is already in the cache when the
    		// broadcast goes out.
    		getActivity().sendBroadcast(intent);                 
    		// 排序(升序)
    		Collections.sort(mContactList, new Comparator<UserData>() {
    			@Override
    			public int compare(UserData lhs, UserData rhs) {
    				// Plain String.compareTo, so the order is case-sensitive, with uppercase
    				// before lowercase ("Zoe" comes before "adam"). This orders only mContactList;
    				// the rows shown are sorted again by pinyinComparator.
    				return lhs.getUsername().compareTo(rhs.getUsername());
    			}
    		});
    		
    		// Each insert goes to index 0, so item_groups, added last, ends up first:
    		// [item_groups, item_search_friends, contacts...]. The map's own entry is used when
    		// present; otherwise a new UserData carrying only that username is inserted.
    		if(users.get("item_search_friends") != null) {
    			mContactList.add(0, users.get("item_search_friends"));
    		}else{
    			UserData SEARCH_FRIENDS = new UserData();
    			SEARCH_FRIENDS.setUsername("item_search_friends");
    			mContactList.add(0, SEARCH_FRIENDS);
    		}
    		if(users.get("item_groups") != null) {
    			mContactList.add(0, users.get("item_groups"));
    		}else{
    			UserData GROUP = new UserData();
    			GROUP.setUsername("item_groups");
    			mContactList.add(0, GROUP);
    		}	
        }
        else
        {
            //游客模式下，item_search_friends和item_groups固定显示在最上面
            UserData searchFriends = new UserData();
            // Same two inserts at index 0 as above, so item_groups again ends up first.
            searchFriends.setUsername("item_search_friends");
            mContactList.add(0, searchFriends);
            
            UserData item_groups = new UserData();
            item_groups.setUsername("item_groups");
            mContactList.add(0, item_groups);
        }
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	
	private WaitingDialog waitingDlg=null;
	/**
	 * Closes any dialog already shown before opening a new one, so at most one waiting dialog is
	 * open.
	 */
	public void showDialog(String str){
		if(waitingDlg!=null){
			waitingDlg.closeDlg();
		}
		waitingDlg = new WaitingDialog(getActivity(),str);
		waitingDlg.showDlg();
	}
	public void dismissDialog(){
		if(waitingDlg!=null){
			waitingDlg.closeDlg();
		}
	}
	
	/**
	 * Reads strings from the application's resources, so it does not depend on an attached
	 * activity.
	 */
	public String resourceString(int res){
		return BaseApplication.getInstance().getResources().getString(res);
	}
	
	/**
	 * Performs the deletion in two stages, chosen by params[0], with params[1] as the id.
	 * "deleteHx" does the chat-side and local deletion and, on success, starts a second task with
	 * "deleteByb", which asks FriendApi to delete on the app server. doInBackground always returns
	 * "Request Success"; outcomes are reported from the inner thread.
	 */
	private class DeleteFriendTask extends AsyncTask<String, String, String>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(final String... params) {
			if("deleteHx".equals(params[0])){
				// The chat-side work runs on a separate thread, so doInBackground returns at once.
				// Looper.prepare gives that thread a message queue before the calls below run.
				new Thread(new Runnable() {
					@Override
					public void run() {
						Looper.prepare();
						try {
							// 删除环信好友
							EMContactManager.getInstance().deleteContact(params[1]);
							EMContactManager.getInstance().deleteContact(params[1]);
							// 删除db和内存中此好友的数据
							UserDao dao = new UserDao(BaseApplication.getInstance());
							// Removes the contact from the local database and then from the
							// in-memory map that getContactList reads, so the refresh below no
							// longer shows it.
							dao.deleteContact(params[1]);
							BaseApplication.getInstance().getContactList().remove(params[1]);
							getActivity().runOnUiThread(new Runnable() {
								public void run() {
									// The app-server deletion starts only after the chat-side
									// deletion has succeeded. It is started on the UI thread,
									// where AsyncTask.execute is meant to be called.
									new DeleteFriendTask().execute("deleteByb",params[1]);
									refresh();
									progressDialog.dismiss();
									// Duration 0 is Toast.LENGTH_SHORT.
									Toast.makeText(getActivity(), "删除成功", 0).show();
								}
							});
						} catch (final Exception e) {
							// On failure only the dialog is closed and the message is shown; local
							// data stays as it was and the app server is not called.
							getActivity().runOnUiThread(new Runnable() {
								public void run() {
									progressDialog.dismiss();
									Toast.makeText(getActivity(), "删除失败" + e.getMessage() , 0).show();
								}
							});
						}
						Looper.loop();
					}
				}).start();
			}else if("deleteByb".equals(params[0])){
				FriendApi f=new FriendApi();
				// The result of friendOptionGet is not checked.
				f.friendOptionGet(params[1], "delete");
			}
			return "Request Success";
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
	}
	
	/**
	 * 为ListView填充数据
	 * @param userDataList
	 * @return
	 */
	private List<SortModel> filledFriendData(List<UserData> userDataList){
		// Keeps input order and assigns each row one sort letter; callers sort the result.
		// Examples: "zhang" gets "Z"; a name starting with a Chinese character gets the uppercased
		// first letter of its pinyin; "3abc" gets "3", which fails the [A-Z] test and becomes "#".
		List<SortModel> mSortList = new ArrayList<SortModel>();
		
		for(UserData userData : userDataList){
			SortModel sortModel = new SortModel();
			sortModel.setUserData(userData);
			String firstLetter ;
			//name 放昵称或环信ID
			UserData u = BaseApplication.getNickPhotoObjHM().get(userData.getUsername());
			if(u!=null){
				// A cached value can be null, because getContactList marks missing nicks with
				// null; in that case the username is shown.
				sortModel.setName(UserUtils.getUserRemarkName(u.getNick(), u.getUserObjId()));
			}else{
				sortModel.setName(userData.getUsername());
			}
			
			// All three fixed entries get the letter "A".
			if(("item_search_friends".equals(userData.getUsername())) 
					|| ("item_new_friends".equals(userData.getUsername())) 
					 || ("item_groups".equals(userData.getUsername()))){
				// 固定位置
				firstLetter = "A";
			}else if(!RegexUtil.isMatches(sortModel.getName().substring(0, 1), "[\u4e00-\u9fa5]")){//判断首字符不是中文则转为大写再截取首字符
			    firstLetter = sortModel.getName().substring(0, 1).toUpperCase(Locale.getDefault());
			}else{
				String pinyin= PinYinTool.getSpells(sortModel.getName().substring(0, 1));
				// When no pinyin is returned, the character itself is used; it then fails the
				// [A-Z] test below and the row gets "#".
				if(StringUtil.isEmpty(pinyin)){
					firstLetter = sortModel.getName().substring(0, 1).toUpperCase(Locale.getDefault());
				}else{	
					firstLetter = pinyin.substring(0, 1).toUpperCase(Locale.getDefault());
				}
			}
			if(firstLetter.matches("[A-Z]")){
				sortModel.setSortLetters(firstLetter.toUpperCase(Locale.getDefault()));
			}else{
				sortModel.setSortLetters("#");
			}
			mSortList.add(sortModel);
		}
		return mSortList;
	}

	private String filterStr;
	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		// Stores the text so refresh and NickPhotoRefreshRecevier can reapply the same filter
		// after a rebuild.
		this.filterStr=filterStr;
		List<SortModel> filterDateList = new ArrayList<SortModel>();
		if(TextUtils.isEmpty(filterStr)){
			// With empty text, this refers to sourceDateListOrign itself, so the sort below runs
			// on that list in place before its rows are copied.
			filterDateList = sourceDateListOrign;
		}else{
			filterDateList.clear();
			for(SortModel sortModel : sourceDateListOrign){
				String name = sortModel.getName().toLowerCase(Locale.getDefault());
				// The name is lowercased, but the first test uses the text as typed. So "ang"
				// matches "zhang" anywhere, while "Li" matches only names starting with "li",
				// through the second test.
				if(name.indexOf(filterStr.toString()) != -1 || name.startsWith(filterStr.toLowerCase(Locale.getDefault()))){
					filterDateList.add(sortModel);
				}
			}
		}
		
		//根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		
		sourceDateList.clear();
		sourceDateList.addAll(filterDateList);
		mAdapter.notifyDataSetChanged();
	}
	
	//刷新昵称，头像BroadCast
	public class NickPhotoRefreshRecevier extends BroadcastReceiver {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	if(mAdapter!=null){
	    		sourceDateListOrign.clear();
				sourceDateListOrign.addAll(filledFriendData(mContactList));
				Collections.sort(sourceDateListOrign, pinyinComparator);
				if(StringUtil.isEmpty(filterStr)){
					sourceDateList.clear();
					sourceDateList.addAll(sourceDateListOrign);
					mAdapter.notifyDataSetChanged();
				}else{
					filterData(filterStr);
				}
	    	}
	    }
	}
	private BroadcastReceiver mNickPhotoRefreshRecevier = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
		   String action = intent.getAction();
		   if("BROADCAST_NICKPHOTO_REFRESH".equals(action)){
			   if(mAdapter!=null){
				   // Rebuilds sourceDateList directly from mContactList, without touching
				   // sourceDateListOrign or the current filter.
				   sourceDateList.clear();
					sourceDateList.addAll(filledFriendData(mContactList));
					Collections.sort(sourceDateList, pinyinComparator);
					mAdapter.notifyDataSetChanged();
			   }
		   }
	    }
	};
	
	
	private BroadcastReceiver deleteFriendRecevier = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context content, Intent intent) {
	    	String action = intent.getAction();
	    	if(DELETE_FRIEND_ACTION.equals(action)){
	    		// An empty hxId shows a failure toast and reloads the list; otherwise deletion
	    		// starts.
	    		if(StringUtil.isEmpty(intent.getStringExtra("hxId"))){
	    			Toast.makeText(getActivity(), "删除失败，请稍后再试", 0).show();
	    			refresh();
	    		}else{
	    			deleteFriend(intent.getStringExtra("hxId"));
	    		}
	    	}
	    }
	};
	
	private BroadcastReceiver refreshFriendReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context content, Intent intent) {
			String action = intent.getAction();
			if(REFRESH_FRIEND_LIST_ACTION.equals(action)){
				// Runs refresh, which reloads from the application's contact map and reapplies the
				// current filter.
				refresh();
			}
		}
	};
	
	private void deleteFriend(final String hxId){
		if(!StringUtil.isEmpty(hxId)){
			// The one ProgressDialog is reused across deletions; its message is set again each
			// time before it is shown.
			if (progressDialog == null){
            	progressDialog = new ProgressDialog(getActivity());
            }
			progressDialog.setMessage(resourceString(R.string.is_delete_friend));
			progressDialog.show();
			new DeleteFriendTask().execute("deleteHx",hxId);
		}else{
			Toast.makeText(getActivity(), "删除成功", 0).show();
			refresh();
		}
	}

}
