/*
 * Shows every member of one chat group in a grid and lets the user invite new members or remove
 * existing ones. onCreate loads the group from the local group manager, binds its member list to
 * GridAdapter and then calls updateGroup to fetch fresh data from the server. GridAdapter appends
 * two action cells, invite and remove, after the members. Adding goes through
 * GroupPickContactsActivity, onActivityResult and AddMemberTask; removing goes through a member
 * click in delete mode and DeleteMemberTask. Both tasks post to the app server first and only then
 * apply the change through the chat SDK. The shared field isInDeleteMode decides how every cell is
 * drawn.
 */
package com.mi.mobile.patient.act.chat;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.util.NetUtils;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.BaseFragmentActivity;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.act.contacts.ContactCardActivity;
import com.mi.mobile.patient.hxutils.PreferenceUtils;
import com.mi.mobile.patient.hxutils.UserUtils;
import com.mi.mobile.patient.hxwidget.ExpandGridView;
import com.mi.mobile.patient.presenter.api.FcommonApi;
import com.mi.mobile.patient.presenter.data.UserData;
import com.mi.mobile.patient.utils.LogUtil;
import com.mi.mobile.patient.utils.imageloader.DisplayImageOptionConfig;
import com.mi.mobile.patient.utils.imageloader.HeaderFirstDisplayListener;
import com.mi.mobile.patient.view.dialog.WaitingDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 群成员信息
 * 
 */
public class GroupAllMemActivity extends BaseFragmentActivity implements View.OnClickListener {
	/**
	 * Request code for GroupPickContactsActivity; onActivityResult matches it to start adding the
	 * picked members.
	 */
	private static final int REQUEST_CODE_ADD_USER = 0;

	private ExpandGridView userGridview;
	private ProgressBar loadingPB;
	private GridAdapter adapter;
	private String groupId = "";
	private EMGroup group;
	/**
	 * Public and changed from adapter click handlers and the delete thread; every getView call
	 * reads it to choose which badges and action cells to show.
	 */
	public boolean isInDeleteMode = false;
	/**
	 * Set by AddMemberTask on its worker thread and read later by the follow-up thread, so the
	 * chosen ids outlive the task call.
	 */
	private String newmembers[];
	private ProgressDialog progressDialog;
	/**
	 * Holds the member currently being removed, written in DeleteMemberTask.doInBackground and
	 * read again by the SDK removal thread.
	 */
	private String userNameTmp = "";
	/**
	 * Stays registered from onCreate until onDestroy, so nickname and avatar refreshes redraw the
	 * grid while the screen is open.
	 */
	private NickPhotoRefreshRecevier mNickPhotoRefreshRecevier = null;
	//图片加载
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_all_groupmem);
		progressDialog = new ProgressDialog(this);
		// The null check keeps a single receiver instance, so onDestroy has exactly one to
		// unregister.
		if(mNickPhotoRefreshRecevier==null)
        {
        	IntentFilter iFilter = new IntentFilter("BROADCAST_NICKPHOTO_REFRESH");
        	mNickPhotoRefreshRecevier=new NickPhotoRefreshRecevier();
        	this.registerReceiver(mNickPhotoRefreshRecevier, iFilter);
        }
		userGridview = (ExpandGridView) findViewById(R.id.gridview);
		loadingPB = (ProgressBar) findViewById(R.id.progressBar);
		// The group is taken from the SDK's local cache by the id passed in the intent; the rest
		// of the screen assumes this lookup found a group.
		groupId = getIntent().getStringExtra("groupId");
		group = EMGroupManager.getInstance().getGroup(groupId);
		
		// Members with no cached nickname or photo are entered into the shared map with a null
		// value. One broadcast is then sent for the whole batch rather than one per user.
		if(group.getMembers()!=null && group.getMembers().size()>0)
		{
			for(int i=0;i<group.getMembers().size();i++)
			{
				String userName = group.getMembers().get(i);
				UserData user = BaseApplication.getNickPhotoUserByKey(userName);
				if(user==null)
				{
					BaseApplication.getNickPhotoObjHM().put(userName, null);
				}
			}
			Intent taskIntent = new Intent("BROADCAST_NICKPHOTO_TASK");
	        sendBroadcast(taskIntent);
		}
		((TextView) findViewById(R.id.group_name)).setText(getResources().getString(R.string.group_mem)+"(" + group.getAffiliationsCount() + ")");
		// The adapter wraps the group's own member list, so later SDK updates to that group are
		// picked up when notifyDataSetChanged is called.
		adapter = new GridAdapter(this, R.layout.grid, group.getMembers());
		userGridview.setAdapter(adapter);
		// The grid first renders from local data, then is refreshed from the server in the
		// background.
		updateGroup();
	}

	/***
	 * 获取群聊详情
	 */
	protected void updateGroup() {
		// Network and database calls run on a plain thread, and every view change is posted back
		// through runOnUiThread.
		new Thread(new Runnable() {
			public void run() {
				try {
					final EMGroup returnGroup = EMGroupManager.getInstance().getGroupFromServer(groupId);
					// 更新本地数据
					EMGroupManager.getInstance().createOrUpdateLocalGroup(returnGroup);

					// After the local group is updated, the title count and grid are redrawn and
					// the spinner is hidden.
					runOnUiThread(new Runnable() {

						public void run() {
							((TextView) findViewById(R.id.group_name)).setText(getResources().getString(R.string.group_mem)+"(" + group.getAffiliationsCount() + ")");
							loadingPB.setVisibility(View.INVISIBLE);
							adapter.notifyDataSetChanged();
						}
					});

				} catch (Exception e) {
					// On any failure the spinner is still hidden, and the grid keeps showing the
					// locally cached members.
					runOnUiThread(new Runnable() {
						public void run() {
							loadingPB.setVisibility(View.INVISIBLE);
						}
					});
				}
			}
		}).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		String st1 = getResources().getString(R.string.being_added);
		// Nothing happens when the picker is cancelled; only RESULT_OK continues.
		if (resultCode == RESULT_OK) {
			
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(st1);
				progressDialog.setCanceledOnTouchOutside(false);
			}
			switch (requestCode) {
			case REQUEST_CODE_ADD_USER:// 添加群成员
				// The picker returns the chosen user ids as a string array under the key
				// "newmembers".
				final String[] newmembers = data.getStringArrayExtra("newmembers");

				progressDialog.setMessage(st1);
				progressDialog.show();
				addMembersToGroup(newmembers);
				break;
			default:
				break;
			}
		}

	}

	/**
	 * 增加群成员
	 * 
	 * @param newmembers
	 */
	private void addMembersToGroup(final String[] newmembers) {
		new AddMemberTask().execute(newmembers);
	}
	
	/**
	 * Posts the additions to the app server in the background and, once the server accepts them,
	 * applies them through the chat SDK.
	 */
	private class AddMemberTask extends AsyncTask<String[], String, String>
	{
		FcommonApi fcommonApi = new FcommonApi();
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		} 

		@Override
		protected String doInBackground(String[] ... params) {
			// Only the first varargs entry is used; it is the whole array passed by
			// addMembersToGroup.
			newmembers=params[0];
			return fcommonApi.addMemberPost(groupId, newmembers);
		}

		@Override
		protected void onPostExecute(String result) {
			// The server reply is compared exactly against "Request Success"; any other text is
			// shown to the user as a toast.
			if(result.equals("Request Success"))
			{
				new Thread(new Runnable() {
					
					public void run() {
						try {
							
							// The group owner adds members directly through the SDK. Any other
							// member instead sends each invitee a CMD message carrying the invite.
							if(EMChatManager.getInstance().getCurrentUser().equals(group.getOwner()))
							{
								// 创建者调用add方法
								EMGroupManager.getInstance().addUsersToGroup(groupId, newmembers);
							}else{
								
								// Null or empty ids are skipped, so with ["a", "", "b"] only two
								// invites are sent.
								for(int i=0;i<newmembers.length;i++)
								{
									String friendId = newmembers[i];
									if(friendId!=null && !friendId.equals(""))
									{
										sendChatMessage(friendId);
									}
								}
							}
							// The title here uses the group name rather than the string resource
							// used in onCreate, followed by the member count.
							runOnUiThread(new Runnable() {
								public void run() {
									progressDialog.dismiss();
									adapter.notifyDataSetChanged();
									((TextView) findViewById(R.id.group_name)).setText(group.getGroupName() + "(" + group.getAffiliationsCount() + ")");
								}
							});
						} catch (Exception e) {
							// An SDK failure dismisses the progress dialog and shows the exception
							// message after the localized failure text.
							runOnUiThread(new Runnable() {
								public void run() {
									progressDialog.dismiss();
									Toast.makeText(getApplicationContext(), getResources().getString(R.string.Add_group_members_fail) + e.getMessage(), 0).show();
								}
							});
						}
					}
				}).start();
			}else{
				progressDialog.dismiss();
				Toast.makeText(BaseApplication.getInstance(), result, 0).show();
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * 删除群成员
	 */
	private class DeleteMemberTask extends AsyncTask<String, String, String>
	{
		FcommonApi fcommonApi = new FcommonApi();
		WaitingDialog waitingDlg = null;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The waiting dialog is shown before the server call and is closed on every path in
			// onPostExecute.
			waitingDlg = new WaitingDialog(GroupAllMemActivity.this,getResources().getString(R.string.Are_removed));
			waitingDlg.showDlg();
		}

		@Override
		protected String doInBackground(String ... params) {
			// The target user is stored in the activity field so the follow-up thread can pass the
			// same user to the SDK.
			userNameTmp=params[0];
			return fcommonApi.deleteMemberPost(groupId, userNameTmp);
		}

		@Override
		protected void onPostExecute(String result) {
			// As with adding, the SDK removal runs only after the server reply equals "Request
			// Success".
			if(result.equals("Request Success"))
			{
				new Thread(new Runnable() {
					
					public void run() {
						try {
							EMGroupManager.getInstance().removeUserFromGroup(groupId, userNameTmp);
							// Leaving delete mode here makes the next redraw hide the delete
							// badges and show the invite and remove cells again.
							isInDeleteMode = false;
							runOnUiThread(new Runnable() {
								public void run() {
									if(waitingDlg!=null)
									{
										waitingDlg.closeDlg();
									}
									adapter.notifyDataSetChanged();
									((TextView) findViewById(R.id.group_name)).setText(group.getGroupName() + "(" + group.getAffiliationsCount() + ")");
								}
							});
							
						} catch (Exception e) {
							// Here the dialog is closed from the worker thread itself, and only
							// the toast is posted to the UI thread.
							if(waitingDlg!=null)
							{
								waitingDlg.closeDlg();
							}
							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(getApplicationContext(), getResources().getString(R.string.Delete_failed)+ e.getMessage(), 0).show();
								}
							});
						}
					}
				}).start();
			}else{
				if(waitingDlg!=null)
				{
					waitingDlg.closeDlg();
				}
				Toast.makeText(BaseApplication.getInstance(), result, 0).show();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Required by View.OnClickListener; the grid's buttons use their own listeners.
	 */
	@Override
	public void onClick(View v) {

	}
	
	/**
	 * 发送CMD透传消息
	 */
	private void sendChatMessage(final String friendId)
	{
		// The invite text needs the current user's nickname, looked up in the shared map by the
		// stored user object id.
		if (group != null ) {
			String content = "";
			if (group!=null)
			{
				UserData nickUser = BaseApplication.getNickPhotoObjHM().get(PreferenceUtils.getInstance().getUserObjId());
				String nick = "";
				if(nickUser!=null)
				{
					nick = UserUtils.getUserRemarkName(nickUser.getNick(),nickUser.getUserObjId());
				}
				// If no nickname resolves, content stays empty and the invite is still sent with
				// an empty body and message attribute.
				if(nick!=null && !nick.equals(""))
				{
					content = nick+"已邀请你加入"+group.getName();
				}
			}
			else{
				content = "你已被邀请加入"+group.getName();
			}
			
			// A CMD message is delivered without appearing in a conversation; the receiver reads
			// the invite_group attributes to learn which group it was invited to.
			EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);  
	        CmdMessageBody cmdBody = new CmdMessageBody(content);
	        // A CMD message goes to one recipient, so sendChatMessage is called once per invitee.
	        cmdMsg.setReceipt(friendId);//透传方需要单独发给每个要透传的用户。
	        cmdMsg.setAttribute("invite_group_flag", true);
	        cmdMsg.setAttribute("invite_group_name", group.getName());
	        cmdMsg.setAttribute("invite_group_id", group.getGroupId());
	        cmdMsg.setAttribute("invite_message", content);
	        cmdMsg.addBody(cmdBody); 
	        LogUtil.log("i", "------------->>>>CMD 透传消息", "--->"+friendId);
			// The send result is ignored: success, error and progress callbacks are all empty.
			EMChatManager.getInstance().sendMessage(cmdMsg, new EMCallBack() {

				@Override
				public void onSuccess() {
				}

				@Override
				public void onError(int code, String error) {
				}

				@Override
				public void onProgress(int progress, String status) {
					
				}
			});
		}
	}

	/**
	 * 群组成员gridadapter
	 */
	private class GridAdapter extends ArrayAdapter<String> {

		/**
		 * Layout inflated for every cell, including the two action cells.
		 */
		private int res;

		public GridAdapter(Context context, int textViewResourceId, List<String> objects) {
			super(context, textViewResourceId, objects);
			res = textViewResourceId;
			// Creating the adapter resets delete mode, so the grid always starts in normal view.
			isInDeleteMode = false;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A fresh view is inflated on each call and convertView is never reused, so the
			// visibility set below always starts from the layout's defaults.
			final ViewHolder holder = new ViewHolder();
			View view = LayoutInflater.from(getContext()).inflate(res, null);
			holder.imageView = (ImageView) view.findViewById(R.id.iv_avatar);
			holder.textView = (TextView) view.findViewById(R.id.tv_name);
			holder.badgeDeleteView = (ImageView) view.findViewById(R.id.badge_delete);
			view.setTag(holder);
			
			LinearLayout button = (LinearLayout) view.findViewById(R.id.button_avatar);
			
			// The last position is the remove cell and the one before it is the invite cell. With
			// 3 members getCount is 5: positions 0 to 2 are members, 3 is invite and 4 is remove.
			if (position == getCount() - 1) {
				// 移除群组成员按钮
				holder.textView.setText("移除");
				holder.textView.setTextColor(Color.parseColor("#2dbe60"));
				holder.imageView.setImageResource(R.drawable.group_mem_del_btn);
				// 如果不是创建者，不提供移除按钮
				if (!group.getOwner().equals(EMChatManager.getInstance().getCurrentUser())) {
					// A non-owner gets the remove cell hidden and no click listener.
					view.setVisibility(View.GONE);
				} else {
					// 正处于删除模式下，隐藏添加和删除按钮
					if (isInDeleteMode) {
						view.setVisibility(View.GONE);
					} else {
						view.setVisibility(View.VISIBLE);
						view.findViewById(R.id.badge_delete).setVisibility(View.INVISIBLE);
					}
					button.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Tapping remove switches to delete mode; the redraw hides both action
							// cells and shows delete badges on members.
							isInDeleteMode = true;
							notifyDataSetChanged();
						}
					});
				}
			} else if (position == getCount() - 2) {
				holder.textView.setText("邀请");
				holder.textView.setTextColor(Color.parseColor("#2dbe60"));
				holder.imageView.setImageResource(R.drawable.group_mem_add_btn);
				
				// The invite cell is hidden only when groupId is a key of mRoomPhotoHm and the
				// current user is not the owner; otherwise anyone may invite.
				if (BaseApplication.mRoomPhotoHm.containsKey(groupId) 
						&& !group.getOwner().equals(EMChatManager.getInstance().getCurrentUser()))
				{
					view.setVisibility(View.GONE);
				}else{
					// 正处于删除模式下，隐藏添加和删除按钮
					if (isInDeleteMode) {
						view.setVisibility(View.GONE);
					} else {
						view.setVisibility(View.VISIBLE);
						view.findViewById(R.id.badge_delete).setVisibility(View.INVISIBLE);
					}
					
					button.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// addfriend
							startActivityForResult((new Intent(GroupAllMemActivity.this, GroupPickContactsActivity.class).putExtra("groupId", groupId)),	REQUEST_CODE_ADD_USER);
						}
					});
				}
			} else { // 普通成员
				// Member positions map straight onto the wrapped list, because the two action
				// cells come after it.
				final String username = getItem(position);
				view.setVisibility(View.VISIBLE);
				button.setVisibility(View.VISIBLE);

				
				// If no profile is cached, the member name is shown as the label and the default
				// avatar is used.
				UserData nickUser = BaseApplication.getNickPhotoObjHM().get(username);
				String nick = "";
				String photo="";
				if(nickUser!=null)
				{
					nick = UserUtils.getUserRemarkName(nickUser.getNick(),nickUser.getUserObjId());
				
					photo = nickUser.getAvatar();
				}
				else{
					// An unknown member is recorded with a null value, so a later refresh
					// broadcast can redraw the cell once the profile arrives.
					BaseApplication.putNickPhotoObjHM(username, null);
				}
				if (nick!=null && !nick.equals("")) 
				{
					holder.textView.setText(nick+"");
				}
				else{
					holder.textView.setText(username);
				}
				
				holder.textView.setTextColor(Color.parseColor("#343434"));
				// An avatar already kept in BaseApplication.photoHm is shown at once; otherwise
				// ImageLoader loads it from the photo URL.
				if (photo!=null && !photo.equals("")) 
				{
					Bitmap bitmap = BaseApplication.photoHm.get(photo);
					if (bitmap!=null) 
					{
						holder.imageView.setImageBitmap(bitmap);
					}else
					{
						imageLoader.displayImage(photo, holder.imageView, DisplayImageOptionConfig.optionInfo(),new HeaderFirstDisplayListener());
					}
				} else 
				{
					holder.imageView.setImageResource(R.drawable.default_avatar);
				}
				
				// In delete mode every member except the owner gets a delete badge, so the owner
				// can never be removed from this grid.
				if (isInDeleteMode&& !group.getOwner().equals(username)) {
					view.findViewById(R.id.badge_delete).setVisibility(View.VISIBLE);
					
					if (username.equals(group.getOwner())) 
					{
						view.findViewById(R.id.badge_delete).setVisibility(View.GONE);
						view.findViewById(R.id.group_owner_id).setVisibility(View.VISIBLE);
					}
					

				} else {
					view.findViewById(R.id.badge_delete).setVisibility(View.GONE);
					try {
						if (username.equals(group.getOwner())) 
						{
							view.findViewById(R.id.group_owner_id).setVisibility(View.VISIBLE);
						}
						else{
							view.findViewById(R.id.group_owner_id).setVisibility(View.INVISIBLE);
						}
					} catch (Exception e) {
					}
				}
				// The same tap removes the member in delete mode, or opens their contact card
				// otherwise.
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Network availability is checked before the remove task starts, so an
						// offline tap shows a toast and starts no task.
						if (isInDeleteMode && !group.getOwner().equals(username)) {
							// If we are in delete mode, a click on a member
							// results in removing
							// him from the group
							if (!NetUtils.hasNetwork(GroupAllMemActivity.this.getApplicationContext())) {
								Toast.makeText(getApplicationContext(), getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
							} else {
								deleteMembersFromGroup(username);
							}
						} else {
							//查看联系人详细信息
							Intent intent = new Intent(GroupAllMemActivity.this,ContactCardActivity.class);
							intent.putExtra("key", username);
							startActivity(intent);
						}
					}

					/**
					 * 将不想要的群成员用户从群中删除
					 * 
					 * @param username 用户名
					 */
					protected void deleteMembersFromGroup(String username) {
						new DeleteMemberTask().execute(username);
					}
				});

			}
			return view;
		}

		@Override
		public int getCount() {
			// Adds the invite and remove cells to the member count.
			return super.getCount() + 2;
		}
	}

	/**
	 * Filled in getView and attached as the view's tag; getView itself never reads the tag back.
	 */
	private static class ViewHolder {
		ImageView imageView;
		TextView textView;

		ImageView badgeDeleteView;

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver registered in onCreate so it is not left registered after the
		// activity is destroyed.
		if (mNickPhotoRefreshRecevier!=null) 
		{
			unregisterReceiver(mNickPhotoRefreshRecevier);
		}
	}
	
	/**
	 * Reports RESULT_OK to the caller before closing.
	 */
	public void back(View view) {
		setResult(RESULT_OK);
		finish();
	}
	
    /**
     * Listens for "BROADCAST_NICKPHOTO_REFRESH" and redraws the grid so newly cached nicknames and
     * avatars appear.
     */
    public class NickPhotoRefreshRecevier  extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {
        	try{
        		if(adapter!=null)
        		{
        			// A redraw is enough, because getView reads the shared nickname and photo maps
        			// each time it builds a cell.
        			adapter.notifyDataSetChanged();
        		}
            }catch(Exception e){}
        }
    }
	
}
