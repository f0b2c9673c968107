/*
 * Builds and shows a two-part list: user bottle rows taken from the application-wide bottle list,
 * then recommended groups fetched in the background, each part wrapped in marker rows of types 1/4
 * and 2/5. setViews fills the user part at startup, and GetRecommCirTask later clears bottleList
 * and rebuilds both parts when the request succeeds. emList holds the messages of the shown user
 * rows and bottleGroupList keeps the last fetched groups, so a delete can rebuild the list.
 * Swiping a user row deletes it from the shared application list, the chat SDK conversation and
 * this screen.
 */
package com.mi.mobile.patient.act.chat;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.mi.library.swipelist.SwipeMenu;
import com.mi.library.swipelist.SwipeMenuCreator;
import com.mi.library.swipelist.SwipeMenuItem;
import com.mi.library.swipelist.SwipeMenuListView;
import com.mi.mobile.patient.BaseActivity;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.ConstData;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.presenter.api.GroupApi;
import com.mi.mobile.patient.presenter.data.BottleData;
import com.mi.mobile.patient.presenter.data.GroupData;
import com.mi.mobile.patient.utils.DensityUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class BottleListActivity extends BaseActivity {
	private Button mTopBackBtn;
	private TextView mTopTitleTv;
	private SwipeMenuListView mInfoLv;
	
	private BottleAdapter mAdapter;
	/**
	 * Rows handed to the adapter, in order: user header (type 1), user rows, user footer (type 4),
	 * group header (type 2), group rows, group footer (type 5).
	 */
	private List<BottleData> bottleList = new ArrayList<BottleData>();
	private List<GroupData> bottleGroupList = new ArrayList<GroupData>();
	
	/**
	 * One message per shown user row. It is recreated by refreshUserData, and when it becomes
	 * empty the whole list is rebuilt without the user part.
	 */
	private List<EMMessage> emList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_bottle_list);
		findViews();
		setViews();
		
		// Started after setViews, so mAdapter already exists when onPostExecute calls
		// notifyDataSetChanged.
		new GetRecommCirTask().execute();
	}

	private void findViews() {
		mTopBackBtn = (Button) findViewById(R.id.common_navbar_back_btn);
		mTopTitleTv = (TextView) findViewById(R.id.common_navbar_title_tv);
		mInfoLv = (SwipeMenuListView) findViewById(R.id.bottle_list);
		mInfoLv.setPullLoadEnable(false);
		mInfoLv.setPullRefreshEnable(false);
	}

	private void setViews() {
		mTopBackBtn.setOnClickListener(onClick);
		mTopTitleTv.setText(resourceString(R.string.bottle));
		
		refreshUserData();
		
		mAdapter = new BottleAdapter(BottleListActivity.this,bottleList);
		mInfoLv.setAdapter(mAdapter);
		
		registerForContextMenu(mInfoLv);
		
		initSwipeMenu();
	}
	
	
	private void initSwipeMenu() {
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// Only rows reporting view type 3 get a delete item, so the menu index is always 0
				// when a click arrives.
				if(menu.getViewType() == 3){
					// create "delete" item
					SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
					// set item background
					deleteItem.setBackground(new ColorDrawable(Color.parseColor("#ff0000")));
					// set item width
					deleteItem.setWidth(DensityUtil.dp2px(BottleListActivity.this, 80));
					// set item title
					deleteItem.setTitle("删除");
					// set item title fontsize
					deleteItem.setTitleSize(16);
					// set item title font color
					deleteItem.setTitleColor(Color.WHITE);
					// add to menu
					menu.addMenuItem(deleteItem);

				}
			}
		};
		// set creator
		mInfoLv.setMenuCreator(creator);
		
		mInfoLv.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
				switch (index) {
				case 0:
					BottleData bData = mAdapter.getItem(position);
					// Group rows (message type 2) can show the menu too, but this check makes
					// delete do nothing for them.
					if(bData.getType() == 3 && bData.getMessageType() == 1){
						EMMessage emMessage = bData.getEmMessage();
						
						String account = emMessage.getUserName();
						List<BottleData> mBottleHm = BaseApplication.getBottleUserHm();
						if(mBottleHm != null && mBottleHm.size() > 0){
							// Removes only the first shared entry with the same account; the break
							// also avoids skipping an element after the index shift.
							for(int i=0;i<mBottleHm.size();i++){
								BottleData tmpBottleData = mBottleHm.get(i);
								if(tmpBottleData != null && tmpBottleData.getType() == 3 && tmpBottleData.getMessageType() == 1){
									EMMessage tmpEmMsg = tmpBottleData.getEmMessage();
									if(tmpEmMsg.getUserName().equals(account)){
										mBottleHm.remove(i);
										break;
									}
								}
							}
						}
						EMChatManager.getInstance().clearConversation(account);
						
						// Drops every message from this account, so no user row for it is left
						// counted.
						if(emList != null && emList.size() > 0){
							Iterator<EMMessage> it = emList.iterator();
					        while(it.hasNext()){
					            EMMessage esg = it.next();
					            if(esg.getUserName().equals(account)){  
					                it.remove();  
					            }  
					        }
						}
						
						// Once the last user row is gone, only the user header and footer would
						// remain. The list is rebuilt with just the group part from
						// bottleGroupList, and every conversation marked "plp" is cleared. The
						// later remove finds bData already gone.
						if(emList.size() == 0 && bottleList.size() > 0){
							BaseApplication.getBottleUserHm().clear();
							bottleList.clear();
							refreshGroupData(bottleGroupList);
							clearAllBottleConversition();
						}
						
						mAdapter.remove(bData);
						mAdapter.notifyDataSetChanged();
					}
					break;
				}
				// false : close the menu; true : not close the menu
				return false;
			}
		});
	}
	
	private void clearAllBottleConversition(){
		// Any exception from the chat SDK is swallowed, so the delete still finishes updating the
		// screen.
		try {
			List<EMConversation> mBottleHm = loadConversationsWithBottom();
			if(mBottleHm != null && mBottleHm.size() > 0){
				for(int i=0;i<mBottleHm.size();i++){
					EMConversation userCon = mBottleHm.get(i);
					if(userCon != null){
						EMMessage emMessage = userCon.getLastMessage();
						if(emMessage != null){
							
							EMChatManager.getInstance().clearConversation(emMessage.getUserName());
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Keeps conversations whose last message has the boolean attribute "plp" set to true. A
	 * missing attribute counts as false, and conversations with no last message are skipped.
	 */
	private List<EMConversation> loadConversationsWithBottom() {
		// 获取所有的会话
		Hashtable<String, EMConversation> conversations = EMChatManager.getInstance().getAllConversations();
		// 只保留最后一条消息带有plp属性的conversation
		List<EMConversation> list = new ArrayList<EMConversation>();
		for (EMConversation conversation : conversations.values()) {
			if (conversation != null) {
				EMMessage emMessage = conversation.getLastMessage();
				if(emMessage != null){
					boolean plp = emMessage.getBooleanAttribute("plp", false);
					if(plp){
						list.add(conversation);
					}
				}
				
			}
		}
		return list;
	}
	
	/**
	 * Appends to bottleList, so callers must clear it first or rows repeat. The header and footer
	 * are added whenever the shared list is non-empty, even if no entry passes the filter.
	 */
	private void refreshUserData(){
		List<BottleData> mUserBottles = BaseApplication.getBottleUserHm();
		emList = new ArrayList<EMMessage>();
		if(mUserBottles != null && mUserBottles.size() > 0){
			BottleData tmp0 = new BottleData();
			tmp0.setType(1);
			bottleList.add(0, tmp0);
			// The limit counts source entries, not accepted rows. For example, with a limit of 10
			// and 12 entries, only the first 10 are checked, even if some of them are skipped.
			for(int i=0;i<mUserBottles.size() && i<ConstData.BOTTLE_USER_MAX;i++){
				BottleData bottleData = mUserBottles.get(i);
				if(bottleData != null && bottleData.getType() == 3 && bottleData.getMessageType() == 1){
					emList.add(bottleData.getEmMessage());
					bottleList.add(bottleData);
				}
					
			}
			BottleData tmp2 = new BottleData();
			tmp2.setType(4);
			bottleList.add(tmp2);
		}
	}
	
	private void refreshGroupData(List<GroupData> groupList){
		// A null or empty group list adds nothing, not even the type 2 and type 5 markers.
		if(groupList != null && groupList.size() > 0){
			BottleData tmp0 = new BottleData();
			tmp0.setType(2);
			bottleList.add(tmp0);
			for(GroupData groupData : groupList){
				BottleData bottleData = new BottleData();
				bottleData.setType(3);
				bottleData.setMessageType(2);
				bottleData.setGroupData(groupData);
				bottleList.add(bottleData);
			}
			BottleData tmp2 = new BottleData();
			tmp2.setType(5);
			bottleList.add(tmp2);
		}
	}
	
	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_navbar_back_btn:
				BottleListActivity.this.finish();
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		bottleList.clear();
	}
	
	private class GetRecommCirTask extends AsyncTask<String, String, String> {
		GroupApi groupApi = new GroupApi();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			// Returns a status string, and the group list is then read from groupApi in
			// onPostExecute.
			return groupApi.getRecommCir("1", "3");
		}
		
		protected void onPostExecute(String result) {
			// Any other result leaves the list as setViews built it at startup.
			if (result.equals("Request Success")) {
				List<GroupData> groupList = groupApi.getmGroupInfoList();
				bottleGroupList.clear();
				// Saved separately so a later delete can rebuild the group part after bottleList
				// is cleared.
				bottleGroupList.addAll(groupList);
				
				bottleList.clear();
				refreshUserData();
				refreshGroupData(groupList);
				
				mAdapter.notifyDataSetChanged();
			} 
			super.onPostExecute(result); 
		}
	}
}
