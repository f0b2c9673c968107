/*
 * Shows the chat conversation list and keeps it current. onActivityCreated registers two broadcast
 * receivers, binds the XListView to a ChatMessageAdapter over mConversationList, then calls
 * refresh(). refresh() starts MessageRefreshAsyncTask: its background step, reloadData, builds the
 * rows from BaseApplication state and EMChatManager, and its UI-thread step swaps them into
 * mConversationList. Row clicks, the context menu and deleteItem all branch on the conversation's
 * user name, because some rows are synthetic entries ("MESSAGE_TYPE_ROOM", "MESSAGE_TYPE_BOTTLE",
 * "item_new_friends") rather than real chats. Loading also updates shared BaseApplication maps:
 * entry 8 of getNewInfoHM, the bottle user list, mRoomMessageHm and the nick/photo request map.
 */
package com.mi.mobile.patient.fragments.child;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.mi.library.xlistview.XListView;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.ConstData;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.act.TabMainActivity;
import com.mi.mobile.patient.act.chat.BottleListActivity;
import com.mi.mobile.patient.act.chat.ChatActivity;
import com.mi.mobile.patient.act.contacts.NewFriendsMsgActivity;
import com.mi.mobile.patient.fragments.adapter.ChatMessageAdapter;
import com.mi.mobile.patient.hxdb.InviteMessgeDao;
import com.mi.mobile.patient.hxutils.PreferenceUtils;
import com.mi.mobile.patient.presenter.data.BottleData;
import com.mi.mobile.patient.presenter.data.InviteMessage;
import com.mi.mobile.patient.presenter.data.UserData;
import com.mi.mobile.patient.utils.LogUtil;
import com.mi.mobile.patient.utils.MSDateUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

public class ChatMessageFragment extends Fragment implements
		XListView.IXListViewListener {
	private XListView mDataSLv;

	/**
	 * The same list instance is handed to every adapter; onPostExecute clears and refills it
	 * rather than replacing it.
	 */
	private List<EMConversation> mConversationList = new ArrayList<EMConversation>();

	private ChatMessageAdapter mAdapter;

	/**
	 * Both receivers are created and registered once, guarded by the null checks in
	 * onActivityCreated, and unregistered in onDestroy.
	 */
	private NickPhotoRefreshRecevier mNickPhotoRefreshRecevier = null;
	private DataRefreshRecevier mDataRefreshRecevier = null;

	/**
	 * True while a reload is in flight; refresh() checks it so that a second
	 * MessageRefreshAsyncTask is not started during a load.
	 */
	private boolean isLoading = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_chat_message, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (mNickPhotoRefreshRecevier == null) {
			IntentFilter mFilter = new IntentFilter(
					"BROADCAST_NICKPHOTO_REFRESH");
			mNickPhotoRefreshRecevier = new NickPhotoRefreshRecevier();
			getActivity().registerReceiver(mNickPhotoRefreshRecevier, mFilter);
		}

		if (mDataRefreshRecevier == null) {
			IntentFilter mFilter = new IntentFilter(
					"BROADCAST_CHATMESSAGE_REFRESH");
			mDataRefreshRecevier = new DataRefreshRecevier();
			getActivity().registerReceiver(mDataRefreshRecevier, mFilter);
		}

		mDataSLv = (XListView) getView().findViewById(R.id.chat_message_slv);
		// Both pull gestures are off, so reloads come from refresh() calls (resume, unhide,
		// broadcasts, deletes), not from the list itself.
		mDataSLv.setPullLoadEnable(false);
		mDataSLv.setPullRefreshEnable(false);
		mAdapter = new ChatMessageAdapter(getActivity(), mConversationList);
		mDataSLv.setAdapter(mAdapter);
		mDataSLv.setOnItemClickListener(onItemClick);
		// Needed so that a long press on a row reaches onCreateContextMenu and
		// onContextItemSelected.
		registerForContextMenu(mDataSLv);

		refresh();
	}

	/**
	 * Ends any pull animation and stamps the refresh time; runs after every load and also when
	 * refresh() is called mid-load.
	 */
	private void onLoad() {
		mDataSLv.stopRefresh();
		mDataSLv.stopLoadMore();
		mDataSLv.setRefreshTime(MSDateUtil.getCurrentDate());
	}

	@Override
	public void onRefresh() {
		refresh();
	}

	@Override
	public void onLoadMore() {
	}

	// 隐藏输入键盘
	void hideSoftKeyboard() {
		try {
			// Acts only when the window's soft input is not already in the hidden state and some
			// view has focus; any exception, such as from a detached fragment, is ignored.
			if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
				if (getActivity().getCurrentFocus() != null) {
					InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
							.getSystemService(
									Context.INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(getActivity()
							.getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		} catch (Exception e) {
		}
	}

	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// List positions are one ahead of adapter indexes, so position 1 maps to item 0.
			EMConversation conversation = mAdapter.getItem(position - 1);
			String username = conversation.getUserName();
			if (username.contains("MESSAGE_TYPE_ROOM")) {
				// The group id is the text before the marker: "g42MESSAGE_TYPE_ROOM" splits to
				// "g42".
				String[] arr = username.split("MESSAGE_TYPE_ROOM");
				Intent intent = new Intent(getActivity(), ChatActivity.class);
				intent.putExtra("chatType", 2);
				intent.putExtra("groupId", arr[0]);
				startActivity(intent);
			} else if (username.equals("MESSAGE_TYPE_BOTTLE")) {
				// 选择瓶子消息类型，则清空未读消息
				BaseApplication.getNewInfoHM().put(8, 0);

				// Opening the bottle entry also zeroes the unread count of every conversation
				// whose last message carries plp=true.
				List<EMConversation> emList = loadBottomConversations();
				if (emList != null && emList.size() > 0) {
					for (EMConversation emCon : emList) {
						if (emCon != null) {
							EMMessage emMessage = emCon.getLastMessage();
							if (emMessage != null) {
								boolean plp = emMessage.getBooleanAttribute(
										"plp", false);
								if (plp) {
									LogUtil.log("i", "-------------->>>",
											"rest unread msg");
									emCon.resetUnreadMsgCount();
								}
							}
						}
					}
				}

				// Redraws the rows so the cleared counts show before the bottle list opens.
				mAdapter.notifyDataSetChanged();

				Intent intent = new Intent(getActivity(),
						BottleListActivity.class);
				startActivity(intent);

			} else if (username.equals("item_new_friends")) {
				startActivity(new Intent(getActivity(),
						NewFriendsMsgActivity.class));
			} else if (username.equals(BaseApplication.getInstance()
					.getAccount())) {
				String cantChatMessage = getResources().getString(
						R.string.Cant_chat_with_yourself);
				Toast.makeText(getActivity(), cantChatMessage, Toast.LENGTH_SHORT)
						.show();
			} else {

				Intent intent = new Intent(getActivity(), ChatActivity.class);
				if (conversation.isGroup()) {
					// it is group chat
					intent.putExtra("chatType", 2);
					intent.putExtra("groupId", username);
				} else {
					// it is single chat
					intent.putExtra("userId", username);
				}
				startActivity(intent);
			}
		}
	};

	/**
	 * Room, bottle and new-friends rows get no menu; if looking up the row throws, the delete menu
	 * is still inflated.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		try {
			int pos = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
			EMConversation conversation = mAdapter.getItem(pos - 1);
			String username = conversation.getUserName();
			if (username.contains("MESSAGE_TYPE_ROOM"))
				return;
			if (username.equals("MESSAGE_TYPE_BOTTLE"))
				return;
			else if (username.equals("item_new_friends"))
				return;
		} catch (Exception e) {
		}
		getActivity().getMenuInflater().inflate(R.menu.delete_message, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// With logon type 5 the selection is consumed and nothing happens.
		if (PreferenceUtils.getInstance().getLogonType() == 5) {
			return true;
		}
		try {
			int pos = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
			EMConversation conversation = mAdapter.getItem(pos - 1);
			String username = conversation.getUserName();
			if (username.contains("MESSAGE_TYPE_ROOM"))
				return true;
			if (username.equals("MESSAGE_TYPE_BOTTLE"))
				return true;
			else if (username.equals("item_new_friends"))
				return true;
		} catch (Exception e) {
		}

		// Casts the host to TabMainActivity so the tab's unread badge updates after deletion; this
		// assumes that host.
		if (item.getItemId() == R.id.delete_message) {
			EMConversation tobeDeleteCons = null;
			int pos = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
			tobeDeleteCons = mAdapter.getItem(pos - 1);
			deleteItem(tobeDeleteCons);
			((TabMainActivity) getActivity()).updateUnreadLabel();
			return true;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Runs on the background thread. Row order is the rooms from mRoomList, then
	 * "item_new_friends" when unread invites exist, then the bottle entry when the bottle flag is
	 * set and getBottleOpen() is 0, then recent chats sorted newest first.
	 */
	private List<EMConversation> reloadData() {

		List<EMConversation> list = new ArrayList<EMConversation>();
		isLoading = true;

		if (PreferenceUtils.getInstance().getLogonType() == 5) {
			return list;
		}

		// The room message map is rebuilt on each load; loadConversationsWithRecentChat refills
		// it.
		BaseApplication.mRoomMessageHm.clear();
		List<EMConversation> conList = loadConversationsWithRecentChat();
		if (PreferenceUtils.getInstance().getLogonType() != 5) {
			// 群聊部分
			for (int i = 0; i < BaseApplication.mRoomList.size(); i++) {
				list.add(new EMConversation(BaseApplication.mRoomList.get(i)));
			}
		}

		// 添加"申请与通知"，在其余项目中得靠后一点
		if (PreferenceUtils.getInstance().getLogonType() != 5) {
			if (getUnreadAddressCountTotal() > 0) {
				EMConversation newFriendsConversation = new EMConversation(
						"item_new_friends");
				list.add(newFriendsConversation);
			}

		}

		// 添加"瓶子消息"，在其余项目前面显示
		if (BaseApplication.hasBottleFlag()) {
			if (PreferenceUtils.getInstance().getConfigInfo().getBottleOpen() == 0) {
				EMConversation conversation = new EMConversation(
						"MESSAGE_TYPE_BOTTLE");
				list.add(conversation);
			}
		}

		list.addAll(conList);

		isLoading = false;
		return list;
	}

	/**
	 * Notifies the adapter first so current data redraws at once; exceptions are only printed.
	 */
	public void refresh() {
		try {
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
			if (isLoading) {
				onLoad();
			} else {
				new MessageRefreshAsyncTask().execute();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取"申请与通知"未读消息数
	 * 
	 * @return
	 */
	public int getUnreadAddressCountTotal() {
		// Counts invite messages in state BEINVITEED or BEAPPLYED; for example, statuses
		// BEINVITEED, BEAPPLYED and another give 2. A message that fails the cast is skipped. The
		// total is also written to the "item_new_friends" contact when that contact exists.
		int unreadCount = 0;
		try {
			InviteMessgeDao dao = new InviteMessgeDao(getActivity());
			List<Object> msgs = dao.getMessagesList();
			if (msgs != null) {
				if (msgs.size() > 0) {
					for (int i = 0; i < msgs.size(); i++) {
						try {
							if (((InviteMessage) msgs.get(i)).getStatus() == InviteMessage.InviteMesageStatus.BEINVITEED
									|| ((InviteMessage) msgs.get(i))
											.getStatus() == InviteMessage.InviteMesageStatus.BEAPPLYED)
								unreadCount++;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			UserData user = BaseApplication.getInstance().getContactList()
					.get("item_new_friends");
			user.setUnreadMsgCount(unreadCount);
		} catch (Exception e) {

		}
		return unreadCount;
	}

	/**
	 * 获取所有会话
	 * 
	 * @return
	 */
	private List<EMConversation> loadConversationsWithRecentChat() {
		// 获取所有会话，包括最近聊天和圈子的会话
		List<EMConversation> list = new ArrayList<EMConversation>();
		// Each SDK conversation goes one of three ways. One whose last message has plp=true counts
		// as a bottle chat and is kept out of the result. Accounts found in mRoomPhotoHm go to
		// mRoomMessageHm. The rest, unless cleared, go into the returned list.
		if (PreferenceUtils.getInstance().getLogonType() != 5) {
			LogUtil.log("i", "------------------------->>>>>",
					"load conversication");
			Hashtable<String, EMConversation> conversations = EMChatManager
					.getInstance().getAllConversations();

			// 瓶子消息数目处理
			BaseApplication.getNewInfoHM().put(8, 0); // 重置瓶子消息
			BaseApplication.mRoomMessageHm.clear();

			for (EMConversation conversation : conversations.values()) {
				// 瓶子消息数目处理
				if (conversation != null) {
					EMMessage emMessage = conversation.getLastMessage();
					if (emMessage != null) {
						boolean plp;
						plp = emMessage.getBooleanAttribute(
								"plp", false);
						if (plp) {
							BottleData bottleData = new BottleData();
							bottleData.setType(3);
							bottleData.setMessageType(1);
							bottleData.setEmMessage(emMessage);
							// Only the first three bottle conversations met are added to the
							// bottle user list.
							if (BaseApplication.getBottleUserHm().size() < 3) {
								BaseApplication.getBottleUserHm()
										.add(bottleData);
							}
							if (conversation.getUnreadMsgCount() > 0) {
								int num = BaseApplication.getNewInfoHM().get(8);
								num++;
								if (num > ConstData.BOTTLE_USER_MAX) {
									num = 3;
								}
								BaseApplication.getNewInfoHM().put(8, num);

								// Every unread bottle conversation triggers its own tab badge
								// broadcast.
								Intent bottleIntent = new Intent(
										"BROADCAST_TAB_NEWINFO_REFRESH");
								BaseApplication.getInstance().sendBroadcast(
										bottleIntent);
							}
							continue;
						}
					}
				}
				// Conversations with no messages are skipped entirely: they are not listed, stored
				// or queued for nick/photo lookup.
				if (conversation.getAllMessages().size() != 0) {
					String account = conversation.getUserName();
					// 账号为"1"或房间会话，则清除这些消息
					if (account.equals("1")
							|| account.contains("MESSAGE_TYPE_ROOM")) {
						try {
							// Conversations under account "1" or a room marker are emptied in the
							// SDK and not shown; failures are ignored.
							EMChatManager.getInstance().clearConversation(
									account);
						} catch (Exception e) {

						}
					} else {
						// 当前不处于群组列表内容
						if (!BaseApplication.mRoomPhotoHm.containsKey(account)) {
							// 只不添加群聊
							list.add(conversation);
						} else {
							BaseApplication.mRoomMessageHm.put(account,
									conversation);
						}
					}

					// 单聊保存头像昵称
					if (!conversation.isGroup()) {
						UserData user = BaseApplication
								.getNickPhotoUserByKey(account);
						if (user == null
								&& account != null
								&& !account.equals("1")
								&& !account.equalsIgnoreCase("BYB_GZH_1")) {
							// 准备去网上获取头像昵称
							BaseApplication.getNickPhotoObjHM().put(account,
									null);
						}
					}
				}
			}

			// 已保存最近聊天联系人到Map,通知获取头像昵称
			Intent intent = new Intent("BROADCAST_NICKPHOTO_TASK");
			BaseApplication.getInstance().sendBroadcast(intent);
			sortConversationByLastChatTime(list);
		}
		return list;
	}

	/**
	 * Returns every conversation whose last message has plp=true; used by the bottle row's click
	 * and delete.
	 */
	private List<EMConversation> loadBottomConversations() {

		Hashtable<String, EMConversation> conversations = EMChatManager
				.getInstance().getAllConversations();
		List<EMConversation> list = new ArrayList<EMConversation>();
		for (EMConversation conversation : conversations.values()) {
			if (conversation != null) {
				EMMessage emMessage = conversation.getLastMessage();
				if (emMessage != null) {
					boolean plp;
					plp = emMessage.getBooleanAttribute(
							"plp", false);
					if (plp) {
						list.add(conversation);
					}
				}
			}
		}
		return list;
	}

	/**
	 * 根据最后一条消息的时间排序
	 * 
	 * @param conversationList
	 */
	private void sortConversationByLastChatTime(
			List<EMConversation> conversationList) {
		// Sorts by last message time, newest first: times 200 and 100 order as 200, 100, and equal
		// times compare as 0.
		Collections.sort(conversationList, new Comparator<EMConversation>() {
			@Override
			public int compare(final EMConversation con1, final EMConversation con2) {

				EMMessage con2LastMessage = con2.getLastMessage();
				EMMessage con1LastMessage = con1.getLastMessage();
				if (con2LastMessage.getMsgTime() == con1LastMessage.getMsgTime()) {
					return 0;
				} else if (con2LastMessage.getMsgTime() > con1LastMessage
						.getMsgTime()) {
					return 1;
				} else {
					return -1;
				}
			}
		});
	}

	/**
	 * onPreExecute sets isLoading on the UI thread before the background work begins, so a
	 * refresh() arriving in between sees the load.
	 */
	private class MessageRefreshAsyncTask extends
			AsyncTask<String, String, List<EMConversation>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
		}

		@Override
		protected List<EMConversation> doInBackground(String... params) {
			return reloadData();
		}

		@Override
		protected void onPostExecute(List<EMConversation> result) {
			super.onPostExecute(result);
			mConversationList.clear();
			mConversationList.addAll(result);
			isLoading = false;
			// A new adapter is installed on each load, then the pull state is reset by onLoad.
			mAdapter = new ChatMessageAdapter(getActivity(), mConversationList);
			mDataSLv.setAdapter(mAdapter);
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
			onLoad();
		}
	}

	/**
	 * BROADCAST_CHATMESSAGE_REFRESH triggers a full reload.
	 */
	public class DataRefreshRecevier extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			refresh();
		}
	}

	public void scrollTop() {

	}

	/**
	 * Posts refresh() to the UI thread so callers on any thread can use it; refresh() touches the
	 * adapter and starts an AsyncTask.
	 */
	public void refreshIndex() {
		try {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					refresh();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only redraws rows with the current data, so updated nicknames and photos appear without a
	 * reload.
	 */
	public class NickPhotoRefreshRecevier extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Set by onHiddenChanged so onResume reloads only while this fragment is visible.
	 */
	private boolean hidden;

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		this.hidden = hidden;
		if (!hidden) {
			refresh();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with onPageStart in onResume so the "IndexScreen" page time covers the visible
		// period.
		MobclickAgent.onPageEnd("IndexScreen");
	}

	@Override
	public void onResume() {
		super.onResume();
		// 如果某一段时间内使他处于可见的状态，则此startPage和endPage必须在此时间段内
		LogUtil.log("i", "onResume",
				"------------------->>>>>>>>>>>>>>onResumeonResumeonResume");

		if (!hidden) {
			LogUtil.log("i", "onResume",
					"------------------->>>>>>>>>>>>>>onResumeonResumeonResume22");
			refresh();
		}

		MobclickAgent.onPageStart("IndexScreen");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			if (mNickPhotoRefreshRecevier != null) {
				getActivity().unregisterReceiver(mNickPhotoRefreshRecevier);
			}
			if (mDataRefreshRecevier != null) {
				getActivity().unregisterReceiver(mDataRefreshRecevier);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 删除会话
	 * 
	 * @param conversation
	 */
	private void deleteItem(EMConversation conversation) {
		String username = conversation.getUserName();
		// Room and new-friends rows are not deleted here, though the tab broadcast below is still
		// sent.
		if (username.equals("MESSAGE_TYPE_ROOM")
				|| username.equals("item_new_friends")) {
		} else if (username.equals("MESSAGE_TYPE_BOTTLE")) {
			// Deleting the bottle row empties every plp conversation (by its last message's user
			// name), zeroes entry 8, clears the bottle user list and resets hasRecommendGroup.
			List<EMConversation> mBottleHm = loadBottomConversations();
			if (mBottleHm != null && mBottleHm.size() > 0) {
				for (int i = 0; i < mBottleHm.size(); i++) {
					EMConversation userCon = mBottleHm.get(i);
					if (userCon != null) {
						EMMessage emMessage = userCon.getLastMessage();
						if (emMessage != null) {
							String userAccount = emMessage.getUserName();
							EMChatManager.getInstance().clearConversation(
									userAccount);
						}
					}
				}
			}
			// 选择瓶子消息类型，则清空未读消息
			BaseApplication.getNewInfoHM().put(8, 0);
			BaseApplication.getBottleUserHm().clear();
			BaseApplication.hasRecommendGroup = false;
			refresh();
		} else {
			// 删除此会话
			String account = conversation.getUserName();
			EMChatManager.getInstance().clearConversation(account);
			refresh();
		}

		Intent bottleIntent = new Intent(
				"BROADCAST_TAB_NEWINFO_REFRESH");
		BaseApplication.getInstance().sendBroadcast(bottleIntent);
	}
}
