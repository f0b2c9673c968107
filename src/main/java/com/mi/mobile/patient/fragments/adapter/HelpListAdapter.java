/*
 * Binds a list of help requests to rows of a list screen, and turns taps on those rows into
 * navigation, server calls and local edits to the shared list. getView builds each row from its
 * HelpInfoData: avatar, time, reward, title, content, counts, attachments and up to five replies.
 * Each reply row gets a "position,replyIndex" string tag. The reply listeners parse that tag into
 * the mRemoteId, mUserId and mReplyId fields, then open the host screen's reply bar or start a
 * reply deletion. The AsyncTasks call the help, reply and option APIs off the main thread. On the
 * string "Request Success" they change mDataList and call notifyDataSetChanged to redraw.
 */
package com.mi.mobile.patient.fragments.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.Toast;

import com.easemob.util.DateUtils;
import com.mi.library.roundimage.RoundedImageView;
import com.mi.library.umeng.UmengUtil;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.ConstData;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.act.contacts.ContactCardActivity;
import com.mi.mobile.patient.act.forward.ForwardBean;
import com.mi.mobile.patient.act.forward.SelectFriendOrGroupActivity;
import com.mi.mobile.patient.act.help.HelpInfoDetailActivity;
import com.mi.mobile.patient.act.help.HelpSimilarActivity;
import com.mi.mobile.patient.common.AttachGridAdapter;
import com.mi.mobile.patient.hxutils.PreferenceUtils;
import com.mi.mobile.patient.hxutils.SmileUtils;
import com.mi.mobile.patient.hxutils.UserUtils;
import com.mi.mobile.patient.hxwidget.ExpandGridView;
import com.mi.mobile.patient.hxwidget.PasteEditText;
import com.mi.mobile.patient.presenter.api.HelpApi;
import com.mi.mobile.patient.presenter.api.OptionApi;
import com.mi.mobile.patient.presenter.api.ReplyApi;
import com.mi.mobile.patient.presenter.data.HelpInfoData;
import com.mi.mobile.patient.presenter.data.ReplyData;
import com.mi.mobile.patient.presenter.data.UserData;
import com.mi.mobile.patient.service.ForwardPostAsyncTask;
import com.mi.mobile.patient.utils.MSDateUtil;
import com.mi.mobile.patient.utils.StringUtil;
import com.mi.mobile.patient.utils.imageloader.AnimateFirstDisplayListener;
import com.mi.mobile.patient.utils.imageloader.DisplayImageOptionConfig;
import com.mi.mobile.patient.utils.imageloader.HeaderFirstDisplayListener;
import com.mi.mobile.patient.view.dialog.CommonDialog;
import com.mi.mobile.patient.view.dialog.WaitingDialog;
import com.mi.mobile.patient.widget.TextViewExt;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter depends on an Activity: it uses it to start screens, show dialogs, look up the input
 * method service and dim the window while the forward popup is open.
 */
public class HelpListAdapter extends BaseAdapter {

	/**
	 * Built once from the activity in the constructor and used by getView to inflate each row.
	 */
	private LayoutInflater mInflater = null;
	private Activity mAct = null;
	/**
	 * Holds items by index. The delete and collect tasks look items up by the position they
	 * captured when they were started.
	 */
	private List<HelpInfoData> mDataList = null;// 数据列表
	/**
	 * Reply bar owned by the host screen. showCommentView only makes it visible and focuses it;
	 * the host handles sending.
	 */
	private LinearLayout mBottomReplyLL;
	/**
	 * Input field inside the reply bar. Its text and hint are reset when the reply target changes.
	 */
	private PasteEditText mEditTextContent;
	/**
	 * Set by the reply listeners from the tapped row's tag. It is reset to an empty string at the
	 * start of each reply tap and stays null until the first tap.
	 */
	private String mRemoteId;// 求助ID
	/**
	 * Author of the tapped reply. It stays empty when the tag's reply index is 5 or more, as with
	 * the sixth row and the reply button, so the reply goes to the help request itself.
	 */
	private String mUserId;// 评论者ID
	/**
	 * Only the long-press delete path sets this. It is passed to deleteReplyAsyncTask as the reply
	 * to remove.
	 */
	private String mReplyId;// 评论ID

	/**
	 * The reply bar and its edit field come from the host screen, so replies typed there go to
	 * whatever target the adapter's listeners last recorded.
	 */
	public HelpListAdapter(Activity act, List<HelpInfoData> dataList,
			LinearLayout bottomReplyLL, PasteEditText editTextContent) {
		mBottomReplyLL = bottomReplyLL;
		mEditTextContent = editTextContent;
		mAct = act;
		mInflater = LayoutInflater.from(act);
		// A null list becomes an empty list, so getCount returns 0 instead of throwing. A non-null
		// list is kept by reference, so removals made by the delete tasks also change the caller's
		// list.
		if (dataList == null) {
			mDataList = new ArrayList<HelpInfoData>();
		} else {
			mDataList = dataList;
		}
	}

	/**
	 * 获得回复的求助ID
	 * 
	 * @return
	 */
	public String getInfoRemoteId() {
		// Returns the help ID recorded by the most recent reply tap. It is null before any tap and
		// an empty string if that tap's tag could not be used.
		return mRemoteId;
	}

	/**
	 * 获得被回复者的ID
	 * 
	 * @return
	 */
	public String getReplyUserId() {
		// Returns the reply author recorded by the most recent reply tap. It is empty when the tap
		// targeted the help request rather than a reply.
		return mUserId;
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	/**
	 * Returns the position boxed as an Integer rather than the HelpInfoData. Callers that need the
	 * item must index the list themselves.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflates a new row on every call and ignores convertView, so no state carries over from an
	 * earlier row. Because of that, the reply rows only need to be hidden or shown, and flags such
	 * as setDeleteAvaliable(true) are never reset.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		// The holder is stored as the view's tag. Here it only groups the findViewById results for
		// the binding code below.
		ViewHolder holder = new ViewHolder();

		view = mInflater.inflate(R.layout.help_list_item, null);
		holder.itemLL = (RelativeLayout) view
				.findViewById(R.id.helpinfo_item_all_ll);
		holder.headerIv = (RoundedImageView) view
				.findViewById(R.id.helpinfo_item_1_header_iv);
		holder.loveBeanLayout = (LinearLayout) view
				.findViewById(R.id.helpdetail_item_1_corn_layout);
		holder.loveBeanReward = (TextView) view
				.findViewById(R.id.love_bean_reward);
		holder.timeTv = (TextView) view
				.findViewById(R.id.helpinfo_item_1_time_tv);
		holder.deleteTv = (TextView) view
				.findViewById(R.id.helpinfo_item_1_delete_tv);
		holder.nameTv = (TextView) view
				.findViewById(R.id.helpinfo_item_1_name_tv);
		holder.titleTv = (TextView) view
				.findViewById(R.id.helpinfo_item_1_title_tv);
		holder.contentTv = (TextView) view
				.findViewById(R.id.helpinfo_item_2_content_tv);
		holder.replyNumTv = (TextView) view
				.findViewById(R.id.helpinfo_item_reply_btn_replynum_tv);
		holder.resaveNumTv = (TextView) view
				.findViewById(R.id.helpinfo_item_reply_btn_resave_tv);
		holder.collectNumTv = (TextView) view
				.findViewById(R.id.helpinfo_item_reply_btn_collect_tv);
		holder.collectNumIv = (ImageView) view
				.findViewById(R.id.helpinfo_item_reply_btn_collect_iv);
		holder.similarTv = (TextView) view
				.findViewById(R.id.helpinfo_item_reply_btn_similar_tv);
		holder.similarIv = (ImageView) view
				.findViewById(R.id.helpinfo_item_reply_btn_similar_iv);
		holder.attachExpandGridView = (ExpandGridView) view
				.findViewById(R.id.attach_gridview);
		holder.midAttachLL = (LinearLayout) view
				.findViewById(R.id.helpinfo_item_2_attachment_ll);
		holder.replyInfoLL = (LinearLayout) view
				.findViewById(R.id.helpinfo_item_reply_ll);
		holder.reply1Rl = (RelativeLayout) view
				.findViewById(R.id.helpinfo_item_reply_1_rl);
		holder.reply2Rl = (RelativeLayout) view
				.findViewById(R.id.helpinfo_item_reply_2_rl);
		holder.reply3Rl = (RelativeLayout) view
				.findViewById(R.id.helpinfo_item_reply_3_rl);
		holder.reply4Rl = (RelativeLayout) view
				.findViewById(R.id.helpinfo_item_reply_4_rl);
		holder.reply5Rl = (RelativeLayout) view
				.findViewById(R.id.helpinfo_item_reply_5_rl);
		holder.reply6Rl = (RelativeLayout) view
				.findViewById(R.id.helpinfo_item_reply_6_rl);
		holder.replyBtn = (Button) view
				.findViewById(R.id.helpinfo_item_reply_6_reply_btn);
		holder.reply1ContentTv = (TextViewExt) view
				.findViewById(R.id.helpinfo_item_reply_1_content_tv);
		holder.reply2ContentTv = (TextViewExt) view
				.findViewById(R.id.helpinfo_item_reply_2_content_tv);
		holder.reply3ContentTv = (TextViewExt) view
				.findViewById(R.id.helpinfo_item_reply_3_content_tv);
		holder.reply4ContentTv = (TextViewExt) view
				.findViewById(R.id.helpinfo_item_reply_4_content_tv);
		holder.reply5ContentTv = (TextViewExt) view
				.findViewById(R.id.helpinfo_item_reply_5_content_tv);
		holder.collectRl = (LinearLayout) view
				.findViewById(R.id.helpinfo_item_reply_btn_collect_rl);
		holder.resaveRl = (LinearLayout) view
				.findViewById(R.id.helpinfo_item_reply_btn_resave_rl);
		holder.speratorTv = (TextView) view.findViewById(R.id.sperator_tv);
		view.setTag(holder);

		// final so that the click listeners created below can capture this row's item.
		final HelpInfoData info = mDataList.get(position);

		// The divider is hidden only on the last row. For example, with 4 items, position 3 has no
		// divider and positions 0 to 2 show one.
		if (position == mDataList.size() - 1) {
			holder.speratorTv.setVisibility(View.GONE);
		} else {
			holder.speratorTv.setVisibility(View.VISIBLE);
		}

		// A status of 0 marks a deleted item. Tapping it shows a short toast (duration 0 is
		// Toast.LENGTH_SHORT) instead of opening the detail screen. Otherwise the detail screen
		// gets the remote ID and the current collected flag.
		holder.itemLL.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (info.getStatus() == 0) {
					Toast.makeText(mAct, "该求助已被删除", 0).show();
				} else {
					Intent intent = new Intent(mAct,
							HelpInfoDetailActivity.class);
					intent.putExtra("remote_id",
							info.getRemoteId());
					intent.putExtra("isCollected", info.isCollected());
					mAct.startActivity(intent);
				}
			}
		});

		// The text and the icon for similar requests have identical handlers. Both pass the help
		// ID and title to the similar-requests screen, with the same deleted-status guard.
		holder.similarTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (info.getStatus() == 0) {
					Toast.makeText(mAct, "该求助已被删除", 0).show();
				} else {
					Intent intent = new Intent(mAct, HelpSimilarActivity.class);
					intent.putExtra("help_id", info
							.getRemoteId());
					intent.putExtra("help_title", info
							.getTitle());
					mAct.startActivity(intent);
				}
			}
		});

		holder.similarIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (info.getStatus() == 0) {
					Toast.makeText(mAct, "该求助已被删除", 0).show();
				} else {
					Intent intent = new Intent(mAct, HelpSimilarActivity.class);
					intent.putExtra("help_id", info
							.getRemoteId());
					intent.putExtra("help_title", info
							.getTitle());
					mAct.startActivity(intent);
				}
			}
		});

		// When isTouristLogonMode returns true, nothing more happens here. Otherwise the row
		// position is passed as a string, because CollectAsyncTask takes String parameters and
		// parses the number back.
		holder.collectRl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (BaseApplication.getInstance().isTouristLogonMode(mAct, "")) {
				} else {
					new CollectAsyncTask().execute(position + "");
				}
			}
		});
		// Logs an analytics event, then opens the forward popup anchored to the host's reply bar,
		// which acts only as the parent view for showAtLocation.
		holder.resaveRl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (BaseApplication.getInstance().isTouristLogonMode(mAct, "")) {
				} else {
					UmengUtil.addSimpleEvent(BaseApplication.getInstance(),
							"help_item_share");
					showForwardWindow(info, mBottomReplyLL);
				}
			}
		});
		final UserData user = info.getUserData();
		// A null or empty avatar URL shows the default avatar. Otherwise the in-memory photoHm
		// cache is tried first, and only on a miss is the URL loaded through ImageLoader, with the
		// default avatar as placeholder.
		if (info.getUserData().getAvatar() != null
				&& !info.getUserData().getAvatar().equals("")) {
			Bitmap bitmap = BaseApplication.photoHm.get(info.getUserData()
					.getAvatar());
			if (bitmap != null) {
				holder.headerIv.setImageBitmap(bitmap);
			} else {
				imageLoader.displayImage(info.getUserData().getAvatar(),
						holder.headerIv, DisplayImageOptionConfig
								.optionInfoImage(R.drawable.default_avatar),
						new HeaderFirstDisplayListener());
			}
		} else {
			holder.headerIv.setImageResource(R.drawable.default_avatar);
		}

		// createTime is expected to be a numeric timestamp string. If Long.parseLong or the
		// conversion throws, the raw string is kept and shown as it is.
		String timeStr = info.getCreateTime();
		try {
			timeStr = DateUtils.getTimestampString(MSDateUtil
					.timeStamp2Date(Long.parseLong(timeStr)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A reward of exactly "0" hides the reward badge with INVISIBLE, so its space stays in the
		// layout. Any other value, including null or "", is shown as text.
		if ("0".equals(info.getRewardNum())) {
			holder.loveBeanLayout.setVisibility(View.INVISIBLE);
		} else {
			holder.loveBeanLayout.setVisibility(View.VISIBLE);
			holder.loveBeanReward.setText(info.getRewardNum());
		}

		holder.timeTv.setText(timeStr + "");
		holder.nameTv.setText(UserUtils.getUserRemarkName(user.getNick(),
				user.getUserObjId()));
		holder.titleTv.setText(info.getTitle() + "");
		holder.contentTv.setText(info.getContent() + "");

		// For a deleted item, the content is replaced with a deleted notice and the whole reply
		// section is hidden. None of the listeners below are attached, so the avatar, delete and
		// reply controls do nothing.
		if (info.getStatus() == 0) {
			holder.contentTv.setText("该收藏已被删除");
			holder.replyInfoLL.setVisibility(View.GONE);
		} else {
			holder.headerIv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(mAct, ContactCardActivity.class);
					intent.putExtra("key",
							user.getUserObjId());
					mAct.startActivity(intent);
				}
			});

			// Deletion goes through a confirmation dialog. Only the confirm button logs the event
			// and starts DeleteHelpAsyncTask, with the remote ID and this row's position.
			holder.deleteTv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (BaseApplication.getInstance().isTouristLogonMode(mAct,
							"")) {
					} else {

						final CommonDialog warningDialog = new CommonDialog(
								mAct, "确定删除?");

						warningDialog.setTitle(BaseApplication.getInstance()
								.getResources()
								.getString(R.string.patientcircle_dlg_title));
						warningDialog
								.setSureClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										warningDialog.dismiss();
										UmengUtil
												.addSimpleEvent(
														BaseApplication
																.getInstance(),
														"help_item_remove");
										new DeleteHelpAsyncTask()
												.execute(info.getRemoteId(),
														position + "");
									}
								});
						warningDialog
								.setCancelClickListener(new OnClickListener() {
									@Override
									public void onClick(View arg0) {
										warningDialog.dismiss();
									}
								});
						warningDialog.show();
					}
				}
			});

			holder.replyNumTv.setText("回复 " + info.getReplyNum() + "");
			holder.collectNumTv.setText("收藏 " + info.getCollectNum());
			holder.resaveNumTv.setText("转发 " + info.getResaveNum());
			// The icon shows the local collected flag, which CollectAsyncTask flips after a
			// successful call.
			if (info.isCollected()) {
				holder.collectNumIv
						.setImageResource(R.drawable.icon_collect_yes_39);
			} else {
				holder.collectNumIv
						.setImageResource(R.drawable.icon_collect_no_39);
			}

			// The delete control is visible only when the logged-in user's ID equals the author's
			// ID, so each user sees it on their own posts only.
			if (PreferenceUtils.getInstance().getUserObjId()
					.equals(user.getUserObjId())) {
				holder.deleteTv.setVisibility(View.VISIBLE);
			} else {
				holder.deleteTv.setVisibility(View.GONE);
			}

			// The attachment area starts hidden and is shown only for a non-empty file list. Each
			// row gets a new AttachGridAdapter over that list.
			holder.midAttachLL.setVisibility(View.GONE);
			if (info.getFileList() != null && info.getFileList().size() > 0) {
				holder.midAttachLL.setVisibility(View.VISIBLE);
				AttachGridAdapter attachGridAdapter = new AttachGridAdapter(
						mAct, info.getFileList());
				holder.attachExpandGridView.setAdapter(attachGridAdapter);
			}

			holder.replyInfoLL.setVisibility(View.VISIBLE);
			// All five reply rows are hidden first. The loop below shows one row for each reply
			// present.
			holder.reply1Rl.setVisibility(View.GONE);
			holder.reply2Rl.setVisibility(View.GONE);
			holder.reply3Rl.setVisibility(View.GONE);
			holder.reply4Rl.setVisibility(View.GONE);
			holder.reply5Rl.setVisibility(View.GONE);
			// Each index from 0 to 4 fills the matching fixed row. Replies at index 5 and above
			// fall into the default branch, so at most five replies appear. For example, 7 replies
			// fill rows 1 to 5, and the last two are not shown.
			if (info.getReplyList() != null && info.getReplyList().size() > 0) {
				for (int i = 0; i < info.getReplyList().size(); i++) {
					String name0, name00;
					String name1, name11;
					String name2, name22;
					String name3, name33;
					String name4, name44;
					switch (i) {
					// Builds the reply line from the author's display name and, when the reply has
					// a target user with a non-empty nick, that target's display name.
					// SmileUtils.getSmiledText joins them with the reply word, and the result is
					// shown as spannable text.
					case 0:
						holder.reply1Rl.setVisibility(View.VISIBLE);
						name0 = UserUtils.getUserRemarkName(info.getReplyList()
								.get(0).getUserData().getNick(), info
								.getReplyList().get(0).getUserData()
								.getUserObjId());
						name00 = "";
						UserData toUserData0 = info.getReplyList().get(0)
								.getToUserData();
						if (toUserData0 != null && toUserData0.getNick() != null
								&& !toUserData0.getNick().equals("")) {
							name00 = UserUtils.getUserRemarkName(toUserData0
									.getNick(), toUserData0.getUserObjId());
						}
						holder.reply1ContentTv.setText(SmileUtils
								.getSmiledText(
										mAct,
										info.getReplyList().get(0).getContent(),
										name0, "回复", name00),
								BufferType.SPANNABLE);
						// Long-press delete is enabled only for the current user's own replies,
						// and only when the reply is not adopted. The copy text is always the raw
						// reply content.
						if (info.getReplyList().get(0).getUserData()
								.getUserObjId().equals(
										PreferenceUtils.getInstance()
												.getUserObjId())
								&& !info.getReplyList().get(0).getAdopted()) {
							holder.reply1ContentTv.setDeleteAvaliable(true);
						}
						holder.reply1ContentTv.setCopyMsg(info.getReplyList()
								.get(0).getContent());
						// An adopted reply gets a leading drawable. setBounds uses the drawable's
						// minimum size, which setCompoundDrawables needs in order to draw it.
						if (info.getReplyList().get(0).getAdopted()) {
							Drawable drawable = mAct
									.getResources()
									.getDrawable(
											R.drawable.helpinfo_item_reply_corn);
							drawable.setBounds(0, 0,
									drawable.getMinimumWidth(), drawable
											.getMinimumHeight());
							holder.reply1ContentTv.setCompoundDrawables(
									drawable, null, null, null);
						} else {
							holder.reply1ContentTv.setCompoundDrawables(null,
									null, null, null);
						}
						break;
					// Cases 1 to 4 repeat case 0 for their own row and index: author name,
					// optional target name, delete rule for own non-adopted replies, and copy
					// text.
					case 1:
						holder.reply2Rl.setVisibility(View.VISIBLE);
						name1 = UserUtils.getUserRemarkName(info.getReplyList()
								.get(1).getUserData().getNick(), info
								.getReplyList().get(1).getUserData()
								.getUserObjId());
						name11 = "";
						UserData toUserData1 = info.getReplyList().get(1)
								.getToUserData();
						if (toUserData1 != null && toUserData1.getNick() != null
								&& !toUserData1.getNick().equals("")) {
							name11 = UserUtils.getUserRemarkName(toUserData1
									.getNick(), toUserData1.getUserObjId());
						}
						holder.reply2ContentTv.setText(SmileUtils
								.getSmiledText(
										mAct,
										info.getReplyList().get(1).getContent(),
										name1, "回复", name11),
								BufferType.SPANNABLE);
						if (info.getReplyList().get(1).getUserData()
								.getUserObjId().equals(
										PreferenceUtils.getInstance()
												.getUserObjId())
								&& !info.getReplyList().get(1).getAdopted()) {
							holder.reply2ContentTv.setDeleteAvaliable(true);
						}
						holder.reply2ContentTv.setCopyMsg(info.getReplyList()
								.get(1).getContent());
						break;
					case 2:
						holder.reply3Rl.setVisibility(View.VISIBLE);
						name2 = UserUtils.getUserRemarkName(info.getReplyList()
								.get(2).getUserData().getNick(), info
								.getReplyList().get(2).getUserData()
								.getUserObjId());
						name22 = "";
						UserData toUserData2 = info.getReplyList().get(2)
								.getToUserData();
						if (toUserData2 != null && toUserData2.getNick() != null
								&& !toUserData2.getNick().equals("")) {
							name22 = UserUtils.getUserRemarkName(toUserData2
									.getNick(), toUserData2.getUserObjId());
						}
						holder.reply3ContentTv.setText(SmileUtils
								.getSmiledText(
										mAct,
										info.getReplyList().get(2).getContent(),
										name2, "回复", name22),
								BufferType.SPANNABLE);
						if (info.getReplyList().get(2).getUserData()
								.getUserObjId().equals(
										PreferenceUtils.getInstance()
												.getUserObjId())
								&& !info.getReplyList().get(2).getAdopted()) {
							holder.reply3ContentTv.setDeleteAvaliable(true);
						}
						holder.reply3ContentTv.setCopyMsg(info.getReplyList()
								.get(2).getContent());
						break;
					case 3:
						holder.reply4Rl.setVisibility(View.VISIBLE);
						name3 = UserUtils.getUserRemarkName(info.getReplyList()
								.get(3).getUserData().getNick(), info
								.getReplyList().get(3).getUserData()
								.getUserObjId());
						name33 = "";
						UserData toUserData3 = info.getReplyList().get(3)
								.getToUserData();
						if (toUserData3 != null && toUserData3.getNick() != null
								&& !toUserData3.getNick().equals("")) {
							name33 = UserUtils.getUserRemarkName(toUserData3
									.getNick(), toUserData3.getUserObjId());
						}
						holder.reply4ContentTv.setText(SmileUtils
								.getSmiledText(
										mAct,
										info.getReplyList().get(3).getContent(),
										name3, "回复", name33),
								BufferType.SPANNABLE);
						if (info.getReplyList().get(3).getUserData()
								.getUserObjId().equals(
										PreferenceUtils.getInstance()
												.getUserObjId())
								&& !info.getReplyList().get(3).getAdopted()) {
							holder.reply4ContentTv.setDeleteAvaliable(true);
						}
						holder.reply4ContentTv.setCopyMsg(info.getReplyList()
								.get(3).getContent());
						break;
					case 4:
						holder.reply5Rl.setVisibility(View.VISIBLE);
						name4 = UserUtils.getUserRemarkName(info.getReplyList()
								.get(4).getUserData().getNick(), info
								.getReplyList().get(4).getUserData()
								.getUserObjId());
						name44 = "";
						UserData toUserData4 = info.getReplyList().get(4)
								.getToUserData();
						if (toUserData4 != null && toUserData4.getNick() != null
								&& !toUserData4.getNick().equals("")) {
							name44 = UserUtils.getUserRemarkName(toUserData4
									.getNick(), toUserData4.getUserObjId());
						}
						holder.reply5ContentTv.setText(SmileUtils
								.getSmiledText(
										mAct,
										info.getReplyList().get(4).getContent(),
										name4, "回复", name44),
								BufferType.SPANNABLE);
						if (info.getReplyList().get(4).getUserData()
								.getUserObjId().equals(
										PreferenceUtils.getInstance()
												.getUserObjId())
								&& !info.getReplyList().get(4).getAdopted()) {
							holder.reply5ContentTv.setDeleteAvaliable(true);
						}
						holder.reply5ContentTv.setCopyMsg(info.getReplyList()
								.get(4).getContent());
						break;
					default:
						break;
					}
				}
			} else {
				// Hides the five rows again when there are no replies. Row 6 and its reply button
				// stay visible as the entry point for replying.
				holder.reply1Rl.setVisibility(View.GONE);
				holder.reply2Rl.setVisibility(View.GONE);
				holder.reply3Rl.setVisibility(View.GONE);
				holder.reply4Rl.setVisibility(View.GONE);
				holder.reply5Rl.setVisibility(View.GONE);
			}

			// position,replylocation
			holder.reply1Rl
					.setTag(new StringBuilder().append(position).append(",")
							.append(0).toString());
			// Tags hold "position,replyIndex". For example, "2,1" means item 2, reply 1. The
			// listeners split on the comma to recover both numbers.
			holder.reply2Rl
					.setTag(new StringBuilder().append(position).append(",")
							.append(1).toString());
			holder.reply3Rl
					.setTag(new StringBuilder().append(position).append(",")
							.append(2).toString());
			holder.reply4Rl
					.setTag(new StringBuilder().append(position).append(",")
							.append(3).toString());
			holder.reply5Rl
					.setTag(new StringBuilder().append(position).append(",")
							.append(4).toString());
			// Index 5 is not a real reply. Because the listeners read a reply author only when the
			// index is below 5, a tag like "2,5" targets help request 2 without a reply author.
			holder.reply6Rl
					.setTag(new StringBuilder().append(position).append(",")
							.append(5).toString());
			holder.replyBtn
					.setTag(new StringBuilder().append(position).append(",")
							.append(5).toString());
			// 发表评论
			holder.reply1Rl.setOnClickListener(replyEvent);
			// One shared listener serves all reply rows and the reply button. Each tap is told
			// apart only by the tag set above.
			holder.reply2Rl.setOnClickListener(replyEvent);
			holder.reply3Rl.setOnClickListener(replyEvent);
			holder.reply4Rl.setOnClickListener(replyEvent);
			holder.reply5Rl.setOnClickListener(replyEvent);
			holder.replyBtn.setOnClickListener(replyEvent);
			holder.reply6Rl.setOnClickListener(replyEvent);

			// The content views carry the same tags as their rows, so TextViewExt's tap and
			// long-press callbacks can find the item and reply.
			holder.reply1ContentTv.setTag(new StringBuilder()
					.append(position).append(",").append(0).toString());
			holder.reply2ContentTv.setTag(new StringBuilder()
					.append(position).append(",").append(1).toString());
			holder.reply3ContentTv.setTag(new StringBuilder()
					.append(position).append(",").append(2).toString());
			holder.reply4ContentTv.setTag(new StringBuilder()
					.append(position).append(",").append(3).toString());
			holder.reply5ContentTv.setTag(new StringBuilder()
					.append(position).append(",").append(4).toString());
			// extListener receives TextViewExt's click-to-reply and long-press-to-delete callbacks
			// for each visible reply text.
			holder.reply1ContentTv.setListener(extListener);
			holder.reply2ContentTv.setListener(extListener);
			holder.reply3ContentTv.setListener(extListener);
			holder.reply4ContentTv.setListener(extListener);
			holder.reply5ContentTv.setListener(extListener);
		}
		return view;
	}

	/**
	 * 发布回复
	 */
	private OnClickListener replyEvent = new OnClickListener() {
		// Turns a tapped row's tag into the reply target and opens the reply bar. Nothing happens
		// in tourist mode.
		@Override
		public void onClick(View v) {
			if (BaseApplication.getInstance().isTouristLogonMode(mAct, "")) {
			} else {
				String posInfo = (String) v.getTag();
				try {
					// The target fields are cleared first, so a tag that fails to parse cannot
					// leave the previous tap's target in place.
					mRemoteId = "";
					mUserId = "";
					String hintText = "";
					// A null or empty tag skips the reply bar entirely.
					if (posInfo != null && !posInfo.equals("")) {
						String[] posItem = posInfo.split(",");
						HelpInfoData helpData = mDataList.get(Integer
								.valueOf(posItem[0]));
						mRemoteId = helpData.getRemoteId();
						try {
							// If the reply index is 5 or more, or the reply lookup throws (for
							// example the index is beyond the list), the inner catch leaves
							// mUserId and the hint empty. The bar still opens, targeting the help
							// request.
							if (Integer.valueOf(posItem[1]).intValue() < 5) {
								UserData user = helpData.getReplyList()
										.get(Integer.valueOf(posItem[1]))
										.getUserData();
								mUserId = user.getUserObjId();
								hintText = "回复" + user.getNick();
							}
						} catch (Exception e) {
						}
						showCommentView(hintText);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Opens the shared reply bar for the target just stored in mRemoteId and mUserId, logging an
	 * analytics event first.
	 */
	private void showCommentView(String hintText) {
		UmengUtil.addSimpleEvent(BaseApplication.getInstance(),
				"help_item_reply");
		// When BaseApplication.isSameReply returns true for this target, the text and hint are
		// left alone. Otherwise the text is cleared and the hint is set to the given text, or to
		// empty.
		if (!BaseApplication.isSameReply(mRemoteId, mUserId)) {
			mEditTextContent.setText("");
			if (hintText != null && !hintText.equals("")) {
				mEditTextContent.setHint(hintText);
			} else {
				mEditTextContent.setHint("");
			}
		}
		// Both the bar and the edit field request focus, so the soft keyboard is shown for the
		// edit field.
		mBottomReplyLL.setVisibility(View.VISIBLE);
		mBottomReplyLL.requestFocus();
		mEditTextContent.requestFocus();
		// The keyboard request is posted to the bar's queue, so it runs after this call returns,
		// once the visibility and focus changes have been handled.
		mBottomReplyLL.post(new Runnable() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) mEditTextContent
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(mEditTextContent, 0);
			}
		});
	}

	/*
	 * 点击回复、长按删除回复
	 */
	private TextViewExt.Listener extListener = new TextViewExt.Listener() {
		// Same tag parsing and target setup as replyEvent, but the tag is checked with
		// StringUtil.isEmpty and inner errors are printed.
		@Override
		public void onClickReplyListner(View view) {
			if (BaseApplication.getInstance().isTouristLogonMode(mAct, "")) {
			} else {
				String posInfo = (String) view.getTag();
				try {
					mRemoteId = "";
					mUserId = "";
					String hintText = "";
					if (!StringUtil.isEmpty(posInfo)) {
						String[] posItem = posInfo.split(",");
						HelpInfoData helpData = mDataList.get(Integer
								.valueOf(posItem[0]));
						mRemoteId = helpData.getRemoteId();

						try {
							if (Integer.valueOf(posItem[1]).intValue() < 5) {
								UserData user = helpData.getReplyList()
										.get(Integer.valueOf(posItem[1]))
										.getUserData();
								mUserId = user.getUserObjId();
								hintText = "回复" + user.getNick();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						showCommentView(hintText);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// Long press deletes a reply. It runs only when the reply's author matches the logged-in
		// user, which mirrors the condition that enabled long-press in getView.
		@Override
		public void onLongClickDeleteListner(View view) {
			if (BaseApplication.getInstance().isTouristLogonMode(mAct, "")) {
			} else {
				String posInfo = (String) view.getTag();
				try {
					mRemoteId = "";
					mUserId = "";
					if (!StringUtil.isEmpty(posInfo)) {
						String[] posItem = posInfo.split(",");
						HelpInfoData helpData = mDataList.get(Integer
								.valueOf(posItem[0]));
						mRemoteId = helpData.getRemoteId();
						// The reply ID is read before the index check. For a tag with index 5 or
						// above, or one outside the reply list, this throws and the outer catch
						// stops the deletion.
						mReplyId = helpData.getReplyList()
								.get(Integer.valueOf(posItem[1])).getRemoteId();

						try {
							if (Integer.valueOf(posItem[1]).intValue() < 5) {
								UserData user = helpData.getReplyList()
										.get(Integer.valueOf(posItem[1]))
										.getUserData();
								mUserId = user.getUserObjId();
								if (mUserId.equals(PreferenceUtils.getInstance()
										.getUserObjId())) {
									// Arguments are the reply ID, the type value 3 as a string and
									// the parent help ID, in that order, as doInBackground reads
									// params[0], params[1] and params[2].
									new deleteReplyAsyncTask().execute(
											mReplyId, String.valueOf(3),
											mRemoteId);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * 删除回复 AsyncTask
	 */
	private class deleteReplyAsyncTask extends AsyncTask<String, String, String> {
		/**
		 * The IDs are saved from the parameters in doInBackground, so onPostExecute can find the
		 * reply to remove from the local list.
		 */
		ReplyApi replyApi = new ReplyApi();
		String replyId = null;
		String parentId = null;
		private WaitingDialog dialog = null;

		/**
		 * The waiting dialog is shown on the main thread before the request and closed in
		 * onPostExecute, whatever the result.
		 */
		@Override
		protected void onPreExecute() {
			dialog = new WaitingDialog(mAct, BaseApplication.getInstance()
					.getResources().getString(R.string.waiting_dlg_loading_text));
			dialog.showDlg();
			super.onPreExecute();
		}

		/**
		 * params[1] must be an integer string, because Integer.parseInt throws on anything else.
		 */
		@Override
		protected String doInBackground(String... params) {
			replyId = params[0];
			parentId = params[2];
			return replyApi.deleteReply(replyId, Integer.parseInt(params[1]),
					parentId);
		}

		@Override
		protected void onPostExecute(final String result) {
			// Only the exact string "Request Success" counts as success. Any other result is shown
			// to the user as a toast.
			if (result.equals("Request Success")) {
				// Scans every item with the parent ID and removes each reply with the matching ID,
				// through the iterator so the list can be changed while it is walked. Then the
				// list is redrawn.
				for (HelpInfoData helpInfo : mDataList) {
					if (helpInfo.getRemoteId().equals(parentId)) {
						List<ReplyData> replyDataList = helpInfo.getReplyList();
						Iterator<ReplyData> iterator = replyDataList.iterator();
						while (iterator.hasNext()) {
							ReplyData replyData = iterator.next();
							if (replyData.getRemoteId().equals(replyId)) {
								iterator.remove();
							}
						}
					}
				}
				notifyDataSetChanged();
			} else {
				Toast.makeText(BaseApplication.getInstance(), result,
						Toast.LENGTH_SHORT).show();
			}
			if (dialog != null) {
				dialog.closeDlg();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * 删除答疑求助
	 * 
	 */
	private class DeleteHelpAsyncTask extends AsyncTask<String, String, String> {
		/**
		 * position is the row index given when the delete was confirmed, and it is used to remove
		 * that row on success.
		 */
		HelpApi helpApi = new HelpApi();
		int position;
		private WaitingDialog waitingDlg = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			waitingDlg = new WaitingDialog(mAct, BaseApplication.getInstance()
					.getResources().getString(R.string.waiting_dlg_loading_text));
			waitingDlg.showDlg();
		}

		/**
		 * params[0] is the remote ID sent to the server. params[1] is the row position, parsed
		 * here and kept for onPostExecute.
		 */
		@Override
		protected String doInBackground(String... params) {
			position = Integer.valueOf(params[1]);
			return helpApi.deleteHelpInfoPost(params[0]);
		}

		@Override
		protected void onPostExecute(final String result) {
			// Both branches close the waiting dialog. On success the row is removed by index, not
			// by ID. On failure the server's message is shown.
			if (result.equals("Request Success")) {
				if (waitingDlg != null) {
					waitingDlg.closeDlg();
				}
				mDataList.remove(position);
				notifyDataSetChanged();
			} else {
				if (waitingDlg != null) {
					waitingDlg.closeDlg();
				}
				Toast.makeText(BaseApplication.getInstance(), result,
						Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * 求助收藏 AsyncTask
	 */
	private class CollectAsyncTask extends AsyncTask<String, String, String> {
		/**
		 * pos is replaced in doInBackground by the position passed to execute. onPostExecute
		 * reuses it to update the same item.
		 */
		OptionApi infoApi = new OptionApi();
		int pos;

		public CollectAsyncTask() {
			pos = 0;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Reads the collected flag on the background thread to choose the call. A collected item
		 * is removed from the collection with type 7, and any other item is added through
		 * optionGet with 2 and 7.
		 */
		@Override
		protected String doInBackground(String... params) {
			String s;
			pos = Integer.valueOf(params[0]);
			if (mDataList.get(pos).isCollected()) {
				UmengUtil.addSimpleEvent(BaseApplication.getInstance(),
						"help_item_collection_cancel");
				s = infoApi.collectDelete(7, mDataList.get(pos).getRemoteId());
			} else {
				UmengUtil.addSimpleEvent(BaseApplication.getInstance(),
						"help_item_collection");
				s = infoApi.optionGet(mDataList.get(pos).getRemoteId(),
						2, 7);
			}
			return s;
		}

		@Override
		protected void onPostExecute(final String result) {

			// On success the count changes in the direction given by the flag before it flips. For
			// example, not collected with a count of 4 becomes collected with a count of 5, and
			// the reverse goes from 5 back to 4. The flag is flipped after the count so the check
			// reads the old state.
			if (result.equals("Request Success")) {
				try {
					if (mDataList.get(pos).isCollected()) {
						mDataList.get(pos).setCollectNum(
								mDataList.get(pos).getCollectNum() - 1);
					} else {
						mDataList.get(pos).setCollectNum(
								mDataList.get(pos).getCollectNum() + 1);
					}
					mDataList.get(pos).setCollected(
							!mDataList.get(pos).isCollected());
					notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(BaseApplication.getInstance(), result,
						Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Groups the views of one row. Each getView call makes a new holder, and the reply rows 1 to 5
	 * each pair a container with its content text.
	 */
	static class ViewHolder {
		public RelativeLayout itemLL;
		public LinearLayout loveBeanLayout;
		public TextView loveBeanReward;
		public RoundedImageView headerIv;
		public TextView timeTv;
		public TextView deleteTv;
		public TextView nameTv;
		public TextView titleTv;
		public TextView contentTv;
		private TextView replyNumTv;
		private TextView resaveNumTv;
		private TextView collectNumTv;
		private ImageView collectNumIv;
		private TextView similarTv;
		private ImageView similarIv;
		public LinearLayout midAttachLL;
		public ExpandGridView attachExpandGridView;

		public LinearLayout replyInfoLL;
		private RelativeLayout reply1Rl;
		private TextViewExt reply1ContentTv;
		private RelativeLayout reply2Rl;
		private TextViewExt reply2ContentTv;
		private RelativeLayout reply3Rl;
		private TextViewExt reply3ContentTv;
		private RelativeLayout reply4Rl;
		private TextViewExt reply4ContentTv;
		private RelativeLayout reply5Rl;
		private TextViewExt reply5ContentTv;
		private RelativeLayout reply6Rl;
		private Button replyBtn;
		public LinearLayout collectRl;
		public LinearLayout resaveRl;

		private TextView speratorTv;
	}

	/**
	 * Shows a full-width popup at the bottom of the screen with forward targets, and dims the
	 * activity window while it is open.
	 */
	private void showForwardWindow(final HelpInfoData mInfoData,
			final View parent) {

		// Focusable with outside touches enabled, so tapping outside or pressing back dismisses
		// it. Dismissal runs the listener that restores the window's full opacity.
		final PopupWindow mPopuWindow = new PopupWindow(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		mPopuWindow.setAnimationStyle(R.style.custom_popupwindow_push_style);
		mPopuWindow.setOutsideTouchable(true);
		mPopuWindow.setFocusable(true);
		mPopuWindow.update();

		mPopuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				LayoutParams lp = mAct.getWindow().getAttributes();
				lp.alpha = 1f;
				mAct.getWindow().setAttributes(lp);
			}
		});

		View view = LayoutInflater.from(mAct).inflate(
				R.layout.forward_item_popupwindows, null, false);
		Button dynamicBtn = (Button) view.findViewById(R.id.forward_item_dynamic);
		Button groupBtn = (Button) view.findViewById(R.id.forward_item_group);
		Button friendBtn = (Button) view.findViewById(R.id.forward_item_friend);
		Button cancelBtn = (Button) view.findViewById(R.id.forward_item_cancel);

		dynamicBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showForwardDyn(mInfoData);
				mPopuWindow.dismiss();
			}
		});
		// Group and friend forwarding open the picker screen with a serializable ForwardBean
		// holding the ID, title, content, the first attachment's small image if any, and the help
		// type. The forward count is increased locally as soon as the picker opens, without
		// waiting for the outcome.
		groupBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BaseApplication.getInstance(), SelectFriendOrGroupActivity.class);
				intent.putExtra("selectType", ConstData.GROUP_TYPE);
				ForwardBean forwardBean = new ForwardBean();
				forwardBean.setId(mInfoData.getRemoteId());
				forwardBean.setTitle(mInfoData.getTitle());
				forwardBean.setContent(mInfoData.getContent());
				// Only the first attachment is used as the preview image. With no attachments the
				// bean's image is not set.
				if (mInfoData.getFileList() != null && !mInfoData.getFileList().isEmpty()) {
					forwardBean.setImg(mInfoData.getFileList().get(0).getSmallUrl());
				} 
				forwardBean.setType(String.valueOf(ConstData.HELP_TYPE));
				Bundle bundle = new Bundle(); 
				bundle.putSerializable("forwardBean", forwardBean);
				intent.putExtras(bundle); 
				mAct.startActivity(intent);
				mPopuWindow.dismiss();
				mInfoData.setResaveNum(mInfoData.getResaveNum()+1);
				notifyDataSetChanged();
			}
		});
		friendBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BaseApplication.getInstance(), SelectFriendOrGroupActivity.class);
				intent.putExtra("selectType", ConstData.FRIEND_TYPE);
				ForwardBean forwardBean = new ForwardBean();
				forwardBean.setId(mInfoData.getRemoteId());
				forwardBean.setTitle(mInfoData.getTitle());
				forwardBean.setContent(mInfoData.getContent());
				if (mInfoData.getFileList() != null && !mInfoData.getFileList().isEmpty()) {
					forwardBean.setImg(mInfoData.getFileList().get(0).getSmallUrl());
				} 
				forwardBean.setType(String.valueOf(ConstData.HELP_TYPE));
				Bundle bundle = new Bundle(); 
				bundle.putSerializable("forwardBean", forwardBean);
				intent.putExtras(bundle); 
				mAct.startActivity(intent);
				mPopuWindow.dismiss();
				mInfoData.setResaveNum(mInfoData.getResaveNum()+1);
				notifyDataSetChanged();
			}
		});
		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopuWindow.dismiss();
			}
		});

		mPopuWindow.setContentView(view);
		// 0x000000 has zero alpha, so the background is fully transparent. Setting a background
		// drawable still lets the popup react to outside touches.
		ColorDrawable cd = new ColorDrawable(0x000000);
		mPopuWindow.setBackgroundDrawable(cd);
		mPopuWindow.setWidth(LayoutParams.FILL_PARENT);
		mPopuWindow.setHeight(LayoutParams.WRAP_CONTENT);
		mPopuWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);

		// Alpha 0.4 dims the activity under the popup. The dismiss listener sets it back to 1.
		LayoutParams lp = mAct.getWindow().getAttributes();
		lp.alpha = 0.4f;
		mAct.getWindow().setAttributes(lp);
		mPopuWindow.update();
	}

	/**
	 * Shared ImageLoader instance. It is set when the adapter is constructed, before getView or
	 * showForwardDyn can use it.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Shows a dialog for forwarding the help request as a post with the user's own comment, and
	 * sends it through ForwardPostAsyncTask when send is tapped.
	 */
	public void showForwardDyn(final HelpInfoData mInfoData) {
		final AlertDialog dlg;
		// The dialog is shown before its window's content is set. Calling setContentView on the
		// window after show replaces the default dialog layout with the forward layout.
		dlg = new AlertDialog.Builder(mAct).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.act_forward);

		ImageView userPhotoId = (ImageView) window
				.findViewById(R.id.userPhotoId);
		TextView forwardTitleId = (TextView) window
				.findViewById(R.id.forwardTitleId);
		TextView forwardContentId = (TextView) window
				.findViewById(R.id.forwardContentId);
		final EditText forwardSayId = (EditText) window
				.findViewById(R.id.forwardSayId);
		TextView forwardCancel = (TextView) window
				.findViewById(R.id.forward_cancel);
		TextView forwardSend = (TextView) window.findViewById(R.id.forward_send);
		// The preview shows the first attachment's small image when one exists, and the app
		// launcher icon otherwise.
		if (mInfoData.getFileList()!=null && mInfoData.getFileList().size() > 0) {
			imageLoader.displayImage(mInfoData.getFileList().get(0).getSmallUrl(), userPhotoId,
					DisplayImageOptionConfig.optionInfo(),
					new AnimateFirstDisplayListener());
		} else {
			userPhotoId.setImageResource(R.drawable.ic_launcher);
		}
		forwardTitleId.setText(mInfoData.getTitle());
		forwardContentId.setText(mInfoData.getContent());

		forwardSend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The JSON carries the comment, the help type, the ID, the optional first image,
				// the title, the content and an isParse flag. A JSONException is only printed, and
				// whatever was already added is still sent.
				JSONObject contJsonObject = new JSONObject();
				try {
					contJsonObject.put("forwardContent", forwardSayId.getText().toString());
					contJsonObject.put("type", ConstData.HELP_TYPE);
					contJsonObject.put("id", mInfoData.getRemoteId());
					if (mInfoData.getFileList() != null && mInfoData.getFileList().size() > 0) {
						contJsonObject.put("img", mInfoData.getFileList().get(0).getSmallUrl());
					} 
					contJsonObject.put("title", mInfoData.getTitle());
					contJsonObject.put("content", mInfoData.getContent());
					contJsonObject.put("isParse", 1);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The post runs in the background. The forward count is increased locally right
				// away and does not depend on the task's result.
				new ForwardPostAsyncTask(BaseApplication.getInstance())
						.execute(contJsonObject.toString());
				mInfoData.setResaveNum(mInfoData.getResaveNum()+1);
				notifyDataSetChanged();
				closeInputMethod(v);
				// The keyboard is hidden first, and the dialog is dismissed 200 ms later through
				// closeDialogDelay.
				closeDialogDelay(dlg, 200);
			}
		});

		forwardCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeInputMethod(v);
				closeDialogDelay(dlg, 200);
			}
		});

		// AlertDialog windows are created with these flags set, which keeps the soft keyboard from
		// reaching an EditText inside. Clearing them lets the comment field take input.
		dlg.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		dlg.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		// Forces the keyboard open for the comment field once the dialog has been set up.
		asyncInputMethodWindow(forwardSayId);
	}

	/**
	 * 异步显示软键盘
	 * 
	 * @param view
	 */
	private void asyncInputMethodWindow(View view) {
		// A zero delay still posts the toggle to the view's message queue, so it runs after the
		// current dialog setup finishes. SHOW_FORCED keeps the keyboard up until it is hidden
		// explicitly.
		view.postDelayed(new Runnable() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) mAct
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
			}
		}, 0);
	}

	/**
	 * Hides the keyboard using the given view's window token, then hides it a second time if the
	 * input method manager still reports itself active.
	 */
	protected void closeInputMethod(View view) {
		InputMethodManager imm = (InputMethodManager) mAct
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		boolean isOpen = imm.isActive();
		if (isOpen) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * new Handler() binds to the calling thread's Looper, so this must be called from a thread
	 * that has one. Here it is called from click handlers on the main thread. A null dialog is
	 * skipped when the delay ends.
	 */
	public void closeDialogDelay(final AlertDialog dialog, int delayMillis) {
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		}, delayMillis);
	}
}
