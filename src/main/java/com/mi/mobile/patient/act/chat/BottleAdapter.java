/*
 * Shows a list of recommended patients and recommended groups, built from BottleData rows that
 * BottleListActivity supplies, and lets the user send a friend request or join a group from a row.
 * getView chooses a layout from each row's type. Type 1 and 2 rows show a section title, and type
 * 4 and 5 rows show a "more" link. Every other type shows a user card (messageType 1) or a group
 * card (messageType 2). Friend requests go through addContact and AddFriendAsyncTask, then a
 * background call to EMContactManager. Group joins go through a confirm dialog, joinCircle,
 * EMGroupManager and then JoinCircleAsyncTask. Each path marks the row on success and calls
 * notifyDataSetChanged.
 */
package com.mi.mobile.patient.act.chat;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;
import com.mi.library.roundimage.RoundedImageView;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.act.contacts.AddContactActivity;
import com.mi.mobile.patient.act.contacts.ContactCardActivity;
import com.mi.mobile.patient.hxutils.PreferenceUtils;
import com.mi.mobile.patient.presenter.api.FcommonApi;
import com.mi.mobile.patient.presenter.data.BottleData;
import com.mi.mobile.patient.presenter.data.GroupData;
import com.mi.mobile.patient.presenter.data.UserData;
import com.mi.mobile.patient.utils.imageloader.AnimateFirstDisplayListener;
import com.mi.mobile.patient.utils.imageloader.DisplayImageOptionConfig;
import com.mi.mobile.patient.view.dialog.CommonDialog;
import com.mi.mobile.patient.view.dialog.WaitingDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds BottleData rows to bottle_list_item views; the list passed in is the same list the async
 * callbacks index by position when they update rows.
 */
public class BottleAdapter extends ArrayAdapter<BottleData> {
	/**
	 * Same list object given to the superclass, so positions here match the adapter's own
	 * positions.
	 */
	private List<BottleData> bottleList;
	private LayoutInflater inflater;
	private ProgressDialog progressDialog;
	private BottleListActivity mAct;
	/**
	 * Contacts snapshot taken once at construction and used only to choose the add-friend icon;
	 * addContact re-reads the contact list for its own check.
	 */
	private Map<String, UserData> friendHm;
	/**
	 * Universal Image Loader singleton, used only when a photo URL is not already in
	 * BaseApplication.photoHm.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * The layout id 1 passed to the superclass is never used for inflation, because getView
	 * inflates bottle_list_item itself. A null contact map is replaced by an empty one, so
	 * containsKey in getView needs no null check.
	 */
	public BottleAdapter(BottleListActivity act, List<BottleData> objects) {
		super(act, 1, objects);
		this.mAct = act;
		friendHm = BaseApplication.getInstance().getContactList();
		if (friendHm == null) {
			friendHm = new HashMap<String, UserData>();
		}
		bottleList = objects;
		inflater = LayoutInflater.from(mAct);
	}

	/**
	 * Reports the row's menu type as its view type; every row inflates the same bottle_list_item
	 * layout.
	 */
	@Override
	public int getItemViewType(int position) {

		return bottleList.get(position).getMenuType();

	}

	@Override
	public int getViewTypeCount() {

		return 1;

	}

	/**
	 * Builds one row from the inflated layout by showing only the part its BottleData type calls
	 * for, then attaches click handlers that capture this row's data and position. The handlers
	 * are replaced on every call, so a recycled view never acts on an older row.
	 */
	@Override
	public View getView(final int mPosition, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.bottle_list_item, parent,
					false);
		}
		// A fresh holder is filled on every call, even when convertView is reused; the tag is set
		// but never read back here.
		final ViewHolder holder = new ViewHolder();
		holder.bottleTitleTv = (TextView) convertView
				.findViewById(R.id.bottleTitleTv);
		holder.bottleMoreTv = (TextView) convertView
				.findViewById(R.id.bottleMoreTv);

		holder.bottle_user_item_layout = (RelativeLayout) convertView
				.findViewById(R.id.bottle_user_item_layout);
		holder.name = (TextView) convertView.findViewById(R.id.name);
		holder.avatar = (RoundedImageView) convertView
				.findViewById(R.id.avatar);
		holder.helpNumTv = (TextView) convertView.findViewById(R.id.helpNumTv);
		holder.dynamicNumTv = (TextView) convertView
				.findViewById(R.id.dynamicNumTv);
		holder.commentNumTv = (TextView) convertView
				.findViewById(R.id.commentNumTv);
		holder.addFriendBtn = (ImageView) convertView
				.findViewById(R.id.addFriendBtn);

		holder.bottle_group_item_layout = (RelativeLayout) convertView
				.findViewById(R.id.bottle_group_item_layout);
		holder.groupName = (TextView) convertView
				.findViewById(R.id.group_name);
		holder.message = (TextView) convertView.findViewById(R.id.message);
		holder.groupAvatar = (RoundedImageView) convertView
				.findViewById(R.id.group_avatar);
		holder.groupAddBtn = (ImageView) convertView
				.findViewById(R.id.groupAddBtn);
		holder.lineTv = (TextView) convertView.findViewById(R.id.line_tv);
		convertView.setTag(holder);

		// Resets the divider and the "more" link on each bind, because a recycled view may still
		// carry the visibility from a type 4 or 5 row.
		holder.lineTv.setVisibility(View.VISIBLE);
		holder.bottleMoreTv.setVisibility(View.GONE);
		// The row is read by position from bottleList, so an index at or beyond its size throws.
		final BottleData bottleData = bottleList.get(mPosition);
		final int type = bottleData.getType();
		// Type 1 is a section header, so both cards stay hidden and only the title shows.
		if (type == 1) {// 推荐病友

			holder.bottleTitleTv.setVisibility(View.VISIBLE);
			holder.bottleMoreTv.setVisibility(View.GONE);
			holder.bottle_user_item_layout.setVisibility(View.GONE);
			holder.bottle_group_item_layout.setVisibility(View.GONE);

			holder.bottleTitleTv.setText("推荐病友");

		} else if (type == 2) {// 推荐群

			holder.bottleTitleTv.setVisibility(View.VISIBLE);
			holder.bottleMoreTv.setVisibility(View.GONE);
			holder.bottle_user_item_layout.setVisibility(View.GONE);
			holder.bottle_group_item_layout.setVisibility(View.GONE);

			holder.bottleTitleTv.setText("推荐群");

		} else if (type == 4) {

			// Type 4 and type 5 rows show only the "more" link with no divider; its click handler
			// below picks the target screen from the same type.
			holder.bottleTitleTv.setVisibility(View.GONE);
			holder.lineTv.setVisibility(View.GONE);
			holder.bottleMoreTv.setVisibility(View.VISIBLE);
			holder.bottle_user_item_layout.setVisibility(View.GONE);
			holder.bottle_group_item_layout.setVisibility(View.GONE);

		} else if (type == 5) {

			holder.bottleTitleTv.setVisibility(View.GONE);
			holder.lineTv.setVisibility(View.GONE);
			holder.bottleMoreTv.setVisibility(View.VISIBLE);
			holder.bottle_user_item_layout.setVisibility(View.GONE);
			holder.bottle_group_item_layout.setVisibility(View.GONE);

		} else {

			// Every type other than 1, 2, 4 and 5 lands here as a content row; messageType then
			// picks the user card or the group card, and any other messageType leaves both cards
			// at their recycled visibility.
			holder.bottleTitleTv.setVisibility(View.GONE);
			holder.bottleMoreTv.setVisibility(View.GONE);
			int messageType = bottleData.getMessageType();
			if (messageType == 1) {
				holder.bottle_user_item_layout.setVisibility(View.VISIBLE);
				holder.bottle_group_item_layout.setVisibility(View.GONE);
				EMMessage emMessage = bottleData.getEmMessage();
				if (emMessage != null) {
					// The user card's data is a JSON string in the message's "msg" attribute. A
					// missing or empty attribute leaves the card's views as they were, and
					// optString/optInt give "" or 0 for absent keys.
					String msg = emMessage.getStringAttribute("msg", "");
					if (msg != null && !"".equals(msg)) {
						JSONObject msgJsonObj;
						try {
							msgJsonObj = new JSONObject(msg);
							String userId = msgJsonObj.optString("userId");
							String userAlia = msgJsonObj.optString("userAlia");
							String userPhoto = msgJsonObj.optString("photo");
							int helpNum = msgJsonObj.optInt("helpNum");
							int dynNum = msgJsonObj.optInt("dynNum");
							int replyNum = msgJsonObj.optInt("replyNum");
	
							holder.name.setText(userAlia);
							// Cached bitmap first, then a network load with the default avatar as
							// placeholder. An empty photo URL goes straight to the default avatar.
							if (userPhoto != null && !"".equals(userPhoto)) {
								Bitmap bitmap = BaseApplication.photoHm
										.get(userPhoto);
								if (bitmap != null) {
									holder.avatar.setImageBitmap(bitmap);
								} else {
									imageLoader.displayImage(
											userPhoto,
											holder.avatar,
											DisplayImageOptionConfig
													.optionInfoImage(R.drawable.default_avatar),
											new AnimateFirstDisplayListener());
								}
							} else {
								holder.avatar
										.setImageResource(R.drawable.default_avatar);
							}
	
							// Counts are shown as label·number, e.g. helpNum 3 gives "求助·3".
							holder.helpNumTv.setText("求助·" + helpNum);
							holder.dynamicNumTv.setText("动态·" + dynNum);
							holder.commentNumTv.setText("回复·" + replyNum);
							
							
							// Button state order matters: a request already sent this session wins
							// over friendship, and friendship wins over "add". Only the last case
							// leaves the button clickable.
							if (bottleData.isHasRequested()) {
								holder.addFriendBtn
										.setImageResource(R.drawable.has_requested);
								holder.addFriendBtn.setEnabled(false);
	
							} else if (friendHm.containsKey(userId)) {
								holder.addFriendBtn
										.setImageResource(R.drawable.bottle_group);
								holder.addFriendBtn.setEnabled(false);
	
							} else {
	
								holder.addFriendBtn
										.setImageResource(R.drawable.bottle_add_friend);
								holder.addFriendBtn.setEnabled(true);
							}
							// The tag carries the user id to the click handler. When the JSON
							// fails to parse, the tag is not set and keeps whatever a recycled
							// view held.
							holder.addFriendBtn.setTag(userId);
	
	
						} catch (JSONException e) {
							e.printStackTrace();
						}
	

					}

				}

			} else if (messageType == 2) {// 群
				holder.bottle_user_item_layout.setVisibility(View.GONE);
				holder.bottle_group_item_layout.setVisibility(View.VISIBLE);
				GroupData groupData = bottleData.getGroupData();
				if (groupData != null) {
					// Title joins name and member count, e.g. name "A" and count 12 give "A(12人)".
					String title = groupData.getCircleName() + "("+ groupData.getCount() + "人)";

					holder.groupName
							.setText(title);
										
					String groupPhoto = groupData.getGroupPhoto();
					if (groupPhoto != null && !"".equals(groupPhoto)) {
						Bitmap bitmap = BaseApplication.photoHm
								.get(groupPhoto);
						if (bitmap != null) {
							holder.groupAvatar.setImageBitmap(bitmap);
						} else {
							imageLoader.displayImage(
									groupPhoto,
									holder.groupAvatar,
									DisplayImageOptionConfig
											.optionInfoImage(R.drawable.group_logo),
									new AnimateFirstDisplayListener());
						}
					} else {
						holder.groupAvatar
								.setImageResource(R.drawable.group_logo);
					}
					holder.groupAvatar.setImageResource(R.drawable.group_logo);

					holder.message.setText(groupData.getDescription());
					// A joined group gets a disabled button; JoinCircleAsyncTask sets isJoin after
					// a successful join so the next bind lands here.
					if (groupData.isJoin()) {
						holder.groupAddBtn
								.setImageResource(R.drawable.bottle_group);
						holder.groupAddBtn.setEnabled(false);
					} else {
						holder.groupAddBtn
								.setImageResource(R.drawable.bottle_add_group);
						holder.groupAddBtn.setEnabled(true);
					}

				}

			}

		}

		// Type 4 opens contact search and type 5 opens group recommendations; other types do
		// nothing.
		holder.bottleMoreTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (bottleData.getType() == 4) {
					Intent mIntent = new Intent(mAct, AddContactActivity.class);
					mAct.startActivity(mIntent);
				} else if (bottleData.getType() == 5) {
					Intent mIntent = new Intent(mAct, GroupRecomActivity.class);
					mAct.startActivity(mIntent);
				}

			}
		});

		// Opens the contact card for the message sender, passed under the extra key "key".
		holder.avatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EMMessage emMessage = bottleData.getEmMessage();
				Intent mIntent = new Intent(mAct,
						ContactCardActivity.class);
				mIntent.putExtra("key", emMessage.getFrom());
				mAct.startActivity(mIntent);

			}
		});

		// Opens the group card for the row's chat-service group id, passed as "emGroupId".
		holder.bottle_group_item_layout
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						GroupData groupData = bottleData.getGroupData();
						
						Intent mIntent = new Intent(mAct,
								GroupCardActivity.class);
						mIntent.putExtra("emGroupId", groupData.getEmGroupId());
						mAct.startActivity(mIntent);

					}
				});

		// Reads the user id from the tag set during binding rather than reparsing the message; a
		// null or empty tag ignores the click.
		holder.addFriendBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String userId = (String) v.getTag();
				if (userId != null && !"".equals(userId)) {
					// The position travels as a string because AsyncTask params are Strings; e.g.
					// 7 becomes "7" and doInBackground parses it back.
					addContact(userId, mPosition + "");
				}

			}
		});
		
		holder.groupAddBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
		
				// Only content rows holding a group may join; the type captured at bind time is
				// checked together with the current messageType.
				if(type == 3 && bottleData.getMessageType() == 2){
					final GroupData groupData = bottleData.getGroupData();

					// The confirm text is the resource prompt plus the circle name and "?";
					// joining starts only from the sure button.
					final CommonDialog warningDialog = new CommonDialog(mAct, BaseApplication
							.getInstance().getResources()
							.getString(R.string.patientcircle_dlg_content)
							+ groupData.getCircleName() + "?");
					warningDialog.setTitle(BaseApplication.getInstance()
							.getResources()
							.getString(R.string.patientcircle_dlg_title));

					warningDialog
							.setSureClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									warningDialog.dismiss();
									joinCircle(mPosition, groupData);
								}
							});

					warningDialog
							.setCancelClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									warningDialog.dismiss();
								}
							});

					warningDialog.show();
				}
				
				
			
			}
		});

		return convertView;
	}

	/**
	 * Refuses to add yourself or an existing contact by showing HXAlertDialog with a message.
	 * Otherwise it shows a modal progress dialog and starts AddFriendAsyncTask with the position
	 * and user id.
	 */
	public void addContact(String userId, String position) {
		if (BaseApplication.getInstance().getAccount().equals(userId)) {
			String st = mAct.getResources().getString(R.string.not_add_myself);
			mAct.startActivity(new Intent(mAct, HXAlertDialog.class).putExtra(
					"msg", st));
			return;
		}

		// Reads the live contact list here, not the snapshot in friendHm, so a friend added after
		// the adapter was built is still caught.
		if (BaseApplication.getInstance().getContactList().containsKey(userId)) {
			String st4 = mAct.getResources().getString(
					R.string.This_user_is_already_your_friend);
			mAct.startActivity(new Intent(mAct, HXAlertDialog.class).putExtra(
					"msg", st4));
			return;
		} else {
			if (!"".equals(userId)) {
				// Stored in the field so the task's callbacks can dismiss it; starting a second
				// request replaces the reference before the first finishes.
				progressDialog = new ProgressDialog(mAct);
				String stri = mAct.getResources().getString(
						R.string.Is_sending_a_request);
				progressDialog.setMessage(stri);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();

				new AddFriendAsyncTask().execute(position, userId);
			}
		}
	}

	/**
	 * Carries the row position and user id to onPostExecute; the network call itself runs on a
	 * plain thread started from there.
	 */
	private class AddFriendAsyncTask extends AsyncTask<String, String, String> {
		int pos = 0;
		String userId;

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// params[0] is the position string and params[1] the user id, in the order addContact
			// passes them.
			pos = Integer.valueOf(params[0]);
			userId = params[1];
			return "Request Success";
		}

		@Override
		protected void onPostExecute(String result) {

			// On success a new thread sends the request, because EMContactManager.addContact
			// blocks and cannot run on the UI thread that calls onPostExecute.
			if (result.equals("Request Success")) {
				new Thread(new Runnable() {
					public void run() {

						try {
							String s1 = mAct.getResources().getString(
									R.string.Add_a_friend);
							String jsonStr = "{}";
							JSONObject jsonObj = new JSONObject();
							// The request payload carries reason, nick and avatar from the current
							// account's cached profile. If no profile is cached it is sent as
							// "{}".
							UserData nickUser = BaseApplication
									.getNickPhotoObjHM().get(
											PreferenceUtils.getInstance()
													.getAccount());
							if (nickUser != null) {

								jsonObj.put("reason", mAct.getResources()
										.getString(R.string.Add_a_friend));
								jsonObj.put("nick", nickUser.getNick());
								jsonObj.put("avatar", nickUser.getAvatar());

							}

							jsonStr = jsonObj.toString();
							EMContactManager.getInstance().addContact(userId,
									jsonStr);
							mAct.runOnUiThread(new Runnable() {
								public void run() {

									progressDialog.dismiss();
									String s3 = mAct.getResources().getString(
											R.string.send_successful);
									Toast.makeText(mAct, s3,
											Toast.LENGTH_SHORT).show();
									// Back on the UI thread, the row is marked as requested only
									// if it is still a user card at that position; the rebind then
									// shows the has_requested icon and disables the button.
									BottleData bData = bottleList.get(pos);

									if (bData.getType() == 3
											&& bData.getMessageType() == 1) {
										bData.setHasRequested(true);
									}

									notifyDataSetChanged();

								}
							});
						} catch (final Exception e) {
							// Any failure dismisses the dialog and appends the exception message
							// to the failure text.
							mAct.runOnUiThread(new Runnable() {
								public void run() {
									progressDialog.dismiss();
									String s2 = mAct.getResources().getString(
											R.string.Request_add_buddy_failure);
									Toast.makeText(mAct, s2 + e.getMessage(),
											Toast.LENGTH_SHORT).show();
								}
							});
						}

					}
				}).start();
			} else {

				progressDialog.dismiss();
				Toast.makeText(mAct, result, Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Holds the views of both cards; getView toggles the two RelativeLayouts so only one is
	 * visible per row.
	 */
	private static class ViewHolder {
		TextView bottleTitleTv, bottleMoreTv;

		RelativeLayout bottle_user_item_layout;
		TextView name;
		RoundedImageView avatar;
		TextView helpNumTv, dynamicNumTv, commentNumTv;
		ImageView addFriendBtn;

		RelativeLayout bottle_group_item_layout;
		TextView groupName, message;
		RoundedImageView groupAvatar;
		ImageView groupAddBtn;

		TextView lineTv;

	}

	/**
	 * Registers a joined chat-service group with the app's circle API and then marks the row. It
	 * is started only after EMGroupManager.joinGroup has succeeded in joinCircle.
	 */
	private class JoinCircleAsyncTask extends AsyncTask<String, String, String> {

		String groupId = "";
		int pos = 0;
		FcommonApi fcommonApi = new FcommonApi();

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			List<String> list = new ArrayList<String>();
			// Parameter order is group id, circle id, circle name, then position, matching the
			// execute call in joinCircle.
			groupId = params[0];
			String circleId = params[1];
			String circleName = params[2];
			pos = Integer.valueOf(params[3]);

			list.add(groupId);
			// joinCirclePost runs on the background thread, and its returned string decides
			// success in onPostExecute.
			return fcommonApi.joinCirclePost(circleId, circleName, list);
		}

		@Override
		protected void onPostExecute(String result) {
			// Closes the waiting dialog opened by joinCircle on both the success and the failure
			// path.
			if (waitingDlg != null) {
				waitingDlg.closeDlg();
			}

			// Only the exact string "Request Success" counts as success; any other result is shown
			// to the user as a toast.
			if (result.equals("Request Success")) {
				Toast.makeText(
						BaseApplication.getInstance(),
						BaseApplication.getInstance().getResources()
								.getString(R.string.patientcircle_item_joined_success),
						Toast.LENGTH_SHORT).show();
						// The group is marked joined only if the row at that position is still a
						// group card; notifyDataSetChanged rebinds it with the disabled joined
						// icon.
						BottleData bData = bottleList.get(pos);

						if (bData.getType() == 3
								&& bData.getMessageType() == 2) {
							bData.getGroupData().setJoin(true);
						}
						notifyDataSetChanged();
			} else {

				Toast.makeText(BaseApplication.getInstance(), result,
						Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Shared by joinCircle, its error path and JoinCircleAsyncTask, so the dialog can be closed
	 * from whichever finishes.
	 */
	WaitingDialog waitingDlg = null;

	/**
	 * Joins the chat-service group on a background thread, then hands over to JoinCircleAsyncTask
	 * on the UI thread. A chat-service failure closes the waiting dialog and skips the circle API
	 * call.
	 */
	private void joinCircle(final int pos, final GroupData groupData) {

		waitingDlg = new WaitingDialog(mAct, BaseApplication.getInstance()
				.getResources().getString(R.string.waiting_dlg_loading_text));
		waitingDlg.showDlg();

		new Thread(new Runnable() {
			public void run() {
				try {
					EMGroupManager.getInstance().joinGroup(
							groupData.getEmGroupId());
					mAct.runOnUiThread(new Runnable() {
						public void run() {
							// AsyncTask.execute is called from the UI thread here, which is why
							// the hand-off goes through runOnUiThread.
							new JoinCircleAsyncTask()
									.execute(groupData.getEmGroupId(),
											groupData.get_id(),
											groupData.getCircleName(),
											pos + "");

						}
					});
				} catch (final EaseMobException e) {

					mAct.runOnUiThread(new Runnable() {
						public void run() {

							if (waitingDlg != null) {
								waitingDlg.closeDlg();
							}

							String s2 = mAct.getResources().getString(
									R.string.falied_join_group);
							Toast.makeText(mAct, s2 + e.getLocalizedMessage(),
									Toast.LENGTH_SHORT).show();

						}
					});
				}
			}
		}).start();
	}

}
