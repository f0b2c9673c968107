/*
 * Binds a list of feed posts to rows with a header, text, attachments, forwarded-item panel,
 * action bar and up to five inline replies. The host activity supplies the list, a flag for
 * whether the viewer owns these posts, and a bottom reply bar with its edit field. getView wires
 * each row's buttons to OptionAsyncTask for collect and praise, and to inner AsyncTasks that
 * delete a post or a reply. These tasks mutate mDataList in place and call notifyDataSetChanged.
 * Tapping reply records the target post and user in mRemoteId and mUserId, then opens the bottom
 * bar; the host reads them back through the two getters when it sends.
 */
package com.mi.mobile.patient.act.dynamic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.util.DateUtils;
import com.mi.library.roundimage.RoundedImageView;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.ConstData;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.act.contacts.ContactCardActivity;
import com.mi.mobile.patient.act.fund.FundDetailActivity;
import com.mi.mobile.patient.act.help.HelpInfoDetailActivity;
import com.mi.mobile.patient.act.successcase.SuccessfulCaseDetailActivity;
import com.mi.mobile.patient.act.webview.WebDetailActivity;
import com.mi.mobile.patient.act.webview.WebViewActivity;
import com.mi.mobile.patient.common.AttachGridAdapter;
import com.mi.mobile.patient.hxutils.PreferenceUtils;
import com.mi.mobile.patient.hxutils.SmileUtils;
import com.mi.mobile.patient.hxutils.UserUtils;
import com.mi.mobile.patient.hxwidget.ExpandGridView;
import com.mi.mobile.patient.hxwidget.PasteEditText;
import com.mi.mobile.patient.presenter.api.DynamicApi;
import com.mi.mobile.patient.presenter.api.ReplyApi;
import com.mi.mobile.patient.presenter.data.DynamicData;
import com.mi.mobile.patient.presenter.data.ReplyData;
import com.mi.mobile.patient.presenter.data.UserData;
import com.mi.mobile.patient.service.AsyncRequestListener;
import com.mi.mobile.patient.service.ListenNetState;
import com.mi.mobile.patient.service.OptionAsyncTask;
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
 * A plain BaseAdapter; rows are not recycled, so every call to getView rebuilds a row from the
 * layout.
 */
public class MineDynamicAdapter extends BaseAdapter {
	private LayoutInflater mInflater = null;
	private Activity mAct;
	private List<DynamicData> mDataList;
	/**
	 * Remote id of the post the pending reply targets. It is set by the reply button or by a tap
	 * on an inline reply.
	 */
	private String mRemoteId;
	/**
	 * User the pending reply addresses. An empty string means the reply goes to the post itself
	 * rather than to a commenter.
	 */
	private String mUserId;
	private String mReplyId;
	/**
	 * When true, each row shows its delete button, so the list is treated as the viewer's own
	 * posts.
	 */
	private Boolean mSelf = true;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
    private ImageView voiceImageView;
	/**
	 * Edit field and bottom bar owned by the host layout; showCommentView shows them, fills the
	 * hint and raises the keyboard.
	 */
	private PasteEditText mEditTextContent;
	private LinearLayout mBottomReplyLL;

	/**
	 * A null list is replaced by an empty one, so getCount and getView never see null. Otherwise
	 * the caller's list is held by reference, so deletions and count changes made here also appear
	 * in that list.
	 */
	public MineDynamicAdapter(Activity act, List<DynamicData> dataList, Boolean selfOrNot, LinearLayout bottomReplyLL, 
			PasteEditText editTextContent) {
		this.mAct = act;
		mInflater = LayoutInflater.from(mAct);
		if (dataList == null) {
			mDataList = new ArrayList<DynamicData>();
		} else {
			mDataList = dataList;
		}
		this.mSelf = selfOrNot;
		this.mBottomReplyLL = bottomReplyLL;
		this.mEditTextContent = editTextContent;
	}
	
	/**
	 * Returns the post id chosen by the last reply action. The host pairs it with getReplyUserId
	 * when posting the comment.
	 */
	public String getInfoRemoteId() {
		return mRemoteId;
	}
	
	/**
	 * Returns "" when the reply targets the post, or the commenter's user id when an inline reply
	 * was tapped.
	 */
	public String getReplyUserId() {
		return mUserId;
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	/**
	 * Returns the position itself, not the DynamicData; callers must index mDataList to get the
	 * item.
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
	 * Builds one row. Because a fresh view and holder are made on each call, every listener below
	 * captures this call's position and info.
	 */
	@SuppressLint("InflateParams") @Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		// convertView is ignored and a new row is inflated, so no state from a previously shown
		// item can leak into this row.
		convertView = mInflater.inflate(R.layout.dynamic_list_item, null);
		
		holder.itemLL = (LinearLayout)convertView.findViewById(R.id.tabmain_dynamic_item_item_ll);
		holder.smallItemRl = (RelativeLayout)convertView.findViewById(R.id.tabmain_dynamic_item_1_rl);
		holder.headerIv = (RoundedImageView)convertView.findViewById(R.id.tabmain_dynamic_item_1_header_iv);
		holder.topTimeTv = (TextView)convertView.findViewById(R.id.tabmain_dynamic_item_1_time_tv);
		holder.deleteTv = (TextView)convertView.findViewById(R.id.dynamic_item_1_delete_tv);
		holder.topNameTv = (TextView)convertView.findViewById(R.id.tabmain_dynamic_item_1_name_tv);
		holder.midContentTv = (TextView)convertView.findViewById(R.id.tabmain_dynamic_item_2_content_tv);
		holder.attachExpandGridView = (ExpandGridView)convertView.findViewById(R.id.attach_gridview);
		
		holder.midAttachLL = (LinearLayout)convertView.findViewById(R.id.tabmain_dynamic_item_2_attachment_ll);
		holder.replyInfoRl = (LinearLayout)convertView.findViewById(R.id.tabmain_dynamic_item_reply_ll);
		holder.praiseRl = (RelativeLayout)convertView.findViewById(R.id.tabmain_dynamic_item_reply_praise_rl);
		holder.praiseTv = (TextView)convertView.findViewById(R.id.tabmain_dynamic_item_reply_praisenames_tv);
		holder.collectLL = (LinearLayout)convertView.findViewById(R.id.dynamic_item_option_collect_ll);
		holder.praiseLL = (LinearLayout)convertView.findViewById(R.id.dynamic_item_option_praise_ll);
		holder.replyLL = (LinearLayout)convertView.findViewById(R.id.dynamic_item_option_reply_ll);
		holder.collectNumTv = (TextView)convertView.findViewById(R.id.dynamic_item_option_collect_num_tv);
		holder.praiseNumTv = (TextView)convertView.findViewById(R.id.dynamic_item_option_praise_num_tv);
		holder.replyNumTv = (TextView)convertView.findViewById(R.id.dynamic_item_option_reply_num_tv);
		holder.collectNumIv = (ImageView)convertView.findViewById(R.id.dynamic_item_option_collect_iv);
		holder.praiseNumIv = (ImageView)convertView.findViewById(R.id.dynamic_item_option_praise_iv);
		
		holder.reply1Rl = (RelativeLayout)convertView.findViewById(R.id.tabmain_dynamic_item_reply_1_rl);
		holder.reply2Rl = (RelativeLayout)convertView.findViewById(R.id.tabmain_dynamic_item_reply_2_rl);
		holder.reply3Rl = (RelativeLayout)convertView.findViewById(R.id.tabmain_dynamic_item_reply_3_rl);
		holder.reply4Rl = (RelativeLayout)convertView.findViewById(R.id.tabmain_dynamic_item_reply_4_rl);
		holder.reply5Rl = (RelativeLayout)convertView.findViewById(R.id.tabmain_dynamic_item_reply_5_rl);
		holder.reply1ContentTv = (TextViewExt)convertView.findViewById(R.id.tabmain_dynamic_item_reply_1_content_tv);
		holder.reply2ContentTv = (TextViewExt)convertView.findViewById(R.id.tabmain_dynamic_item_reply_2_content_tv);
		holder.reply3ContentTv = (TextViewExt)convertView.findViewById(R.id.tabmain_dynamic_item_reply_3_content_tv);
		holder.reply4ContentTv = (TextViewExt)convertView.findViewById(R.id.tabmain_dynamic_item_reply_4_content_tv);
		holder.reply5ContentTv = (TextViewExt)convertView.findViewById(R.id.tabmain_dynamic_item_reply_5_content_tv);
		//转发
		holder.forwardRlId = (RelativeLayout)convertView.findViewById(R.id.forwardRlId);
		holder.forwardPhotoId = (ImageView)convertView.findViewById(R.id.forwardPhotoId);
		holder.zfCmtId = (TextView)convertView.findViewById(R.id.zfCmtId);
		convertView.setTag(holder);
		
		final DynamicData info = mDataList.get(position);
		holder.itemLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Without a connection the tap only shows a network-failure toast, and the detail
				// screen is not opened.
				if (!ListenNetState.haveInternet()) {
					Toast.makeText(mAct, "网络连接失败，请检查网络设置", Toast.LENGTH_SHORT).show();
					return;
				}
				
				// Items of type 2 ignore taps on the whole row; their forwarded panel handles
				// navigation through switchIntent instead.
				if(2==info.getType()){
					return;
				}
				Intent intent = new Intent(mAct, DynamicDetailActivity.class);
				intent.putExtra("remote_id", info.getRemoteId());
				mAct.startActivity(intent);
			}
		});
		//点击字条进入详情
		holder.smallItemRl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Unlike the outer row, this header area opens the detail screen without checking
				// the network, and for any type.
				Intent intent = new Intent(mAct, DynamicDetailActivity.class);
				intent.putExtra("remote_id", info.getRemoteId());
				mAct.startActivity(intent);
			}
		});
		//动态转发
		holder.forwardRlId.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Opens the screen for the forwarded item; switchIntent does nothing for items
				// whose type is not 2.
				switchIntent(info);
			}
		});
		
		if(mSelf){
			holder.deleteTv.setVisibility(View.VISIBLE);
		}else{
			holder.deleteTv.setVisibility(View.GONE);	
		}
		
		holder.deleteTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletion needs confirmation; only the sure button starts the task, and both
				// buttons dismiss the dialog first.
				final CommonDialog warningDialog = new CommonDialog(mAct, "确定删除?");
				warningDialog.setTitle(BaseApplication.getInstance().getResources().getString(R.string.patientcircle_dlg_title));
				warningDialog.setSureClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						warningDialog.dismiss();
						// The position is passed as a string because AsyncTask params are all
						// String; DeleteDynamicAsyncTask parses it back and removes that index on
						// success.
						new DeleteDynamicAsyncTask().execute(info.getRemoteId(), String.valueOf(position));
					}
				});
				warningDialog.setCancelClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						warningDialog.dismiss();
					}
				});
				warningDialog.show();
			}
		});
		
		holder.collectLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The task is told the current collected state so it can toggle it. On success the
				// count moves by the old state before the flag flips. For example, a collected
				// item with count 5 becomes 4 and uncollected.
				OptionAsyncTask optAsyncTask = new OptionAsyncTask(mAct, mDataList.get(position).isCollected());
				optAsyncTask.setAsyncRequestListener(new AsyncRequestListener() {
					@Override
					public void requestSuccess(String result) {
						if (mDataList.get(position).isCollected()) {
							mDataList.get(position).setCollectNum(mDataList.get(position).getCollectNum() - 1);
						} else {
							mDataList.get(position).setCollectNum(mDataList.get(position).getCollectNum() + 1);
						}
						mDataList.get(position).setCollected(!mDataList.get(position).isCollected());
						// Redraws all rows, so the icon and number pick up the toggled state.
						notifyDataSetChanged();
					}
					@Override
					public void requestError(String error) {
					}
				});
				// Arguments are the post id followed by the fixed values 2 and 6 passed to
				// OptionAsyncTask.
				optAsyncTask.execute(mDataList.get(position).getRemoteId(), String.valueOf(2), String.valueOf(6));
			}
		});
		holder.praiseLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Praise is one-way here: success always marks the post praised, adds 1, and
				// prepends a UserData holding only the viewer's nickname, so the praise names line
				// updates without a reload.
				OptionAsyncTask optAsyncTask = new OptionAsyncTask(mAct);
				optAsyncTask.setAsyncRequestListener(new AsyncRequestListener() {
					@Override
					public void requestSuccess(String result) {
						mDataList.get(position).setPraised(true);
						mDataList.get(position).setPraiseHNum(mDataList.get(position).getPraiseHNum() + 1);
						UserData user = new UserData();
						user.setNick(PreferenceUtils.getInstance().getNickName());
						mDataList.get(position).getPraiseUserList().add(0, user);
						notifyDataSetChanged();
					}
					@Override
					public void requestError(String error) {
					}
				});
				// Same call shape as collect, but with 1 as the second argument.
				optAsyncTask.execute(mDataList.get(position).getRemoteId(), String.valueOf(1), "6");
			}
		});
		holder.replyLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Replying from the action bar targets the post itself, so the user id is cleared
				// and no hint is shown.
				mRemoteId = info.getRemoteId();
				mUserId = "";
				showCommentView("");
			}
		});

		// Icons and counts come from the model on every bind, so the collect and praise handlers
		// only need to edit the model and notify.
		if (info.isCollected()) {
			holder.collectNumIv.setImageResource(R.drawable.icon_collect_yes_48);
		} else {
			holder.collectNumIv.setImageResource(R.drawable.icon_collect_no_48);
		}
		if (info.isPraised()) {
			holder.praiseNumIv.setImageResource(R.drawable.icon_praise_yes_new);
		} else {
			holder.praiseNumIv.setImageResource(R.drawable.icon_praise_no_new);
		}
		holder.collectNumTv.setText(new StringBuilder().append(info.getCollectNum()).toString());
		holder.praiseNumTv.setText(new StringBuilder().append(info.getPraiseHNum()).toString());
		holder.replyNumTv.setText(new StringBuilder().append(info.getReplyNum()).toString());
		
		// The poster's user data is read without a null check, so every item must carry one.
		final UserData user = info.getUserData();
		// 设置头像	
		if (user.getAvatar() == null || user.getAvatar().equals("")) {
			holder.headerIv.setImageResource(R.drawable.default_avatar);
		} else {
			Bitmap bitmap = BaseApplication.photoHm.get(user.getAvatar());
			if (bitmap != null) {
				holder.headerIv.setImageBitmap(bitmap);
			} else {
				imageLoader.displayImage(user.getAvatar(), holder.headerIv, DisplayImageOptionConfig.optionInfo(), new HeaderFirstDisplayListener());
			}
		}

		// createTime is expected as a numeric timestamp string; if parsing fails the raw string is
		// shown unchanged.
		String timeStr = info.getCreateTime();
		try {
			timeStr = DateUtils.getTimestampString(MSDateUtil.timeStamp2Date(Long.parseLong(timeStr)));
		} catch (Exception e) {
		}
		holder.topTimeTv.setText(new StringBuilder().append(timeStr).toString());	
		// Type 2 items store a JSON object in content, holding the forwarded type, a comment, an
		// optional image and the forwarded text.
		if(2==info.getType()){
			String tmpCont=info.getContent();
			try {
				JSONObject contJsonObj = new JSONObject(tmpCont);
				// optInt returns 0 when "type" is absent, and the value picks both the header
				// suffix and the fallback icon.
				int forwardType=contJsonObj.optInt("type");
				String nickName=UserUtils.getUserRemarkName(user.getNick(), user.getUserObjId());
				// fstart and fend mark where the appended suffix lies in the header. For a
				// nickname "abc" plus " 转发了一个链接" (8 chars), fstart is 3 and fend is 11.
				int fstart=0;
				int fend=0;
				if(ConstData.HELP_TYPE==forwardType){
					String tmp=" 转发了一条求助信息";
					nickName=nickName+tmp;
					fstart=nickName.indexOf(tmp);
					fend=fstart+tmp.length();
				}else if(ConstData.DYNAMIC_TYPE==forwardType){
					String tmp=" 转发了一条动态信息";
					nickName=nickName+tmp;
					fstart=nickName.indexOf(tmp);
					fend=fstart+tmp.length();
				}else if(ConstData.SUCCESSFULCASE_TYPE==forwardType){
					// 成功病案
					String tmp=" 转发了一条成功病案";
					nickName=nickName+tmp;
					fstart=nickName.indexOf(tmp);
					fend=fstart+tmp.length();
				}else if(ConstData.LINK_TYPE==forwardType){
					String tmp=" 转发了一个链接";
					nickName=nickName+tmp;
					fstart=nickName.indexOf(tmp);
					fend=fstart+tmp.length();
				}else if(ConstData.LINK_TYPE_DYNAMIC==forwardType){
					String tmp=" 分享了一个链接";
					nickName=nickName+tmp;
					fstart=nickName.indexOf(tmp);
					fend=fstart+tmp.length();
				}else{
					String tmp=" 转发了一个链接";
					nickName=nickName+tmp;
					fstart=nickName.indexOf(tmp);
					fend=fstart+tmp.length();
				}
				SpannableStringBuilder style = new SpannableStringBuilder(nickName);
				// Only the suffix is greyed; the nickname part keeps the text view's own colour.
				style.setSpan(new ForegroundColorSpan(Color.parseColor("#b3b3b3")), fstart, fend, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				holder.topNameTv.setText(style);
				// optString yields "" for a missing key, so an absent forwardContent hides the
				// text line.
				String ctmp=contJsonObj.optString("forwardContent");
				if (ctmp == null || "".equals(ctmp)) {
					holder.midContentTv.setVisibility(View.GONE);
				} else {
					holder.midContentTv.setText(contJsonObj.optString("forwardContent"));
				}
				//转发的下面欲显示的内容
				holder.forwardRlId.setVisibility(View.VISIBLE);
				// An absent or empty "img" both fall back to the per-type icon from setImgView;
				// only a non-empty URL is loaded remotely.
				if(contJsonObj.has("img")){
					String tmpImg=contJsonObj.getString("img");
					if(tmpImg==null||"".equals(tmpImg)){
						setImgView(holder.forwardPhotoId, forwardType);
					}else{
						imageLoader.displayImage(contJsonObj.getString("img"), holder.forwardPhotoId, DisplayImageOptionConfig.optionInfo(), new AnimateFirstDisplayListener());
					}
				}else{
					setImgView(holder.forwardPhotoId, forwardType);
				}
				// getString throws when "content" is absent, which jumps to the catch and skips
				// this line. Both empty text and the stored empty-content placeholder show the tip
				// string instead.
				if (StringUtil.isEmpty(contJsonObj.getString("content"))
						|| mAct.getResources().getString(R.string.dynamic_input_content_is_empty).equals(contJsonObj.getString("content"))) {
					holder.zfCmtId.setText(mAct.getResources().getString(R.string.dynamic_input_content_is_empty_tip));
				}else{
					holder.zfCmtId.setText(contJsonObj.getString("content"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
		// 普通字条内容	
		if (StringUtil.isEmpty(info.getContent())
				|| mAct.getResources().getString(R.string.dynamic_input_content_is_empty).equals(info.getContent())) {
			holder.midContentTv.setVisibility(View.GONE);
		} else {
			holder.midContentTv.setVisibility(View.VISIBLE);
		}
		holder.forwardRlId.setVisibility(View.GONE);
		holder.topNameTv.setText(UserUtils.getUserRemarkName(user.getNick(), user.getUserObjId()));
		holder.midContentTv.setText(info.getContent());
		}
		//点击内容进入详情	
		holder.midContentTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mAct, DynamicDetailActivity.class);
				intent.putExtra("remote_id", info.getRemoteId());
				mAct.startActivity(intent);
			}
		});
		
		// The whole reply area is hidden only when there are neither replies nor praises; either
		// one alone keeps it visible.
		if ((info.getReplyList() == null || info.getReplyList().size() == 0)
				&& (info.getPraiseUserList() == null || info.getPraiseUserList().size() == 0)) {
			holder.replyInfoRl.setVisibility(View.GONE);
		} else {
			holder.replyInfoRl.setVisibility(View.VISIBLE);
		}
		if (info.getPraiseUserList() == null || info.getPraiseUserList().size() <= 0) {
			holder.praiseRl.setVisibility(View.GONE);
		} else {
			holder.praiseRl.setVisibility(View.VISIBLE);
			// getPraiseUserStr supplies the joined praise names; the prepend in the praise handler
			// makes the viewer's nickname appear here after notifyDataSetChanged.
			holder.praiseTv.setText(new StringBuilder().append(info.getPraiseUserStr()).toString());
		}
		holder.headerIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mAct, ContactCardActivity.class);
				// The contact card is opened with the poster's object id under the extra "key".
				intent.putExtra("key", user.getUserObjId());
				mAct.startActivity(intent);
			}
		});
		// Hidden first, and shown only for a non-empty file list, which gets a fresh
		// AttachGridAdapter on each bind.
		holder.midAttachLL.setVisibility(View.GONE);
		if (info.getFileList() != null && info.getFileList().size() > 0) {
			holder.midAttachLL.setVisibility(View.VISIBLE);
			AttachGridAdapter attachGridAdapter = new AttachGridAdapter(mAct, info.getFileList());
			holder.attachExpandGridView.setAdapter(attachGridAdapter);
		}

		// All five reply rows start hidden. The loop below reveals one row per reply, and indexes
		// beyond 4 match no case, so at most five replies are shown.
		holder.reply1Rl.setVisibility(View.GONE);
		holder.reply2Rl.setVisibility(View.GONE);
		holder.reply3Rl.setVisibility(View.GONE);
		holder.reply4Rl.setVisibility(View.GONE);
		holder.reply5Rl.setVisibility(View.GONE);
		if (info.getReplyList() == null || info.getReplyList().size() <= 0) {
			holder.reply1Rl.setVisibility(View.GONE);
			holder.reply2Rl.setVisibility(View.GONE);
			holder.reply3Rl.setVisibility(View.GONE);
			holder.reply4Rl.setVisibility(View.GONE);
			holder.reply5Rl.setVisibility(View.GONE);
		} else {
			for (int i = 0; i < info.getReplyList().size(); i++) {
				switch (i) {
				case 0:
					holder.reply1Rl.setVisibility(View.VISIBLE);
					
					// A reply line is built from the author, the fixed word "回复" and the
					// addressee. The addressee name stays "" when toUserData or its nickname is
					// missing, and SmileUtils composes these into spannable text.
					String name0 = UserUtils.getUserRemarkName(info.getReplyList().get(0).getUserData().getNick(), info.getReplyList().get(0).getUserData().getUserObjId());
					String name00 = "";
					UserData toUserData0 = info.getReplyList().get(0).getToUserData();
					if (toUserData0 != null && toUserData0.getNick() != null && !toUserData0.getNick().equals("") ) {
						name00 = UserUtils.getUserRemarkName(toUserData0.getNick(), toUserData0.getUserObjId());
					}
					holder.reply1ContentTv.setText(SmileUtils.getSmiledText(mAct, info.getReplyList().get(0).getContent(), name0, "回复", name00), TextView.BufferType.SPANNABLE);
					// Only replies written by the signed-in user get delete enabled; every reply
					// can still be copied through setCopyMsg.
					if (info.getReplyList().get(0).getUserData().getUserObjId().equals(PreferenceUtils.getInstance().getUserObjId())) {//设置复制删除权限，自己才有保存删除复制权限
						holder.reply1ContentTv.setDeleteAvaliable(true);
					}
					holder.reply1ContentTv.setCopyMsg(info.getReplyList().get(0).getContent());
					break;
				case 1:
					holder.reply2Rl.setVisibility(View.VISIBLE);
					
					String name1 = UserUtils.getUserRemarkName(info.getReplyList().get(1).getUserData().getNick(), info.getReplyList().get(1).getUserData().getUserObjId());
					String name11 = "";
					UserData toUserData1 = info.getReplyList().get(1).getToUserData();
					if (toUserData1 != null && toUserData1.getNick() != null && !toUserData1.getNick().equals("") ) {
						name11 = UserUtils.getUserRemarkName(toUserData1.getNick(), toUserData1.getUserObjId());
					}
					holder.reply2ContentTv.setText(SmileUtils.getSmiledText(mAct, info.getReplyList().get(1).getContent(), name1, "回复", name11), TextView.BufferType.SPANNABLE);
					if (info.getReplyList().get(1).getUserData().getUserObjId().equals(PreferenceUtils.getInstance().getUserObjId())) {
						holder.reply2ContentTv.setDeleteAvaliable(true);
					}
					holder.reply2ContentTv.setCopyMsg(info.getReplyList().get(1).getContent());
					break;
				case 2:
					holder.reply3Rl.setVisibility(View.VISIBLE);
					
					String name2 = UserUtils.getUserRemarkName(info.getReplyList().get(2).getUserData().getNick(), info.getReplyList().get(2).getUserData().getUserObjId());
					String name22 = "";
					UserData toUserData2 = info.getReplyList().get(2).getToUserData();
					if (toUserData2 != null && toUserData2.getNick() != null && !toUserData2.getNick().equals("") ) {
						name22 = UserUtils.getUserRemarkName(toUserData2.getNick(), toUserData2.getUserObjId());
					}
					holder.reply3ContentTv.setText(SmileUtils.getSmiledText(mAct, info.getReplyList().get(2).getContent(), name2, "回复", name22), TextView.BufferType.SPANNABLE);
					if (info.getReplyList().get(2).getUserData().getUserObjId().equals(PreferenceUtils.getInstance().getUserObjId())) {
						holder.reply3ContentTv.setDeleteAvaliable(true);
					}
					holder.reply3ContentTv.setCopyMsg(info.getReplyList().get(2).getContent());
					break;
				case 3:
					holder.reply4Rl.setVisibility(View.VISIBLE);
					
					String name3 = UserUtils.getUserRemarkName(info.getReplyList().get(3).getUserData().getNick(), info.getReplyList().get(3).getUserData().getUserObjId());
					String name33 = "";
					UserData toUserData3 = info.getReplyList().get(3).getToUserData();
					if (toUserData3 != null && toUserData3.getNick() != null && !toUserData3.getNick().equals("") ) {
						name33 = UserUtils.getUserRemarkName(toUserData3.getNick(), toUserData3.getUserObjId());
					}
					holder.reply4ContentTv.setText(SmileUtils.getSmiledText(mAct, info.getReplyList().get(3).getContent(), name3, "回复", name33), TextView.BufferType.SPANNABLE);
					if (info.getReplyList().get(3).getUserData().getUserObjId().equals(PreferenceUtils.getInstance().getUserObjId())) {
						holder.reply4ContentTv.setDeleteAvaliable(true);
					}
					holder.reply4ContentTv.setCopyMsg(info.getReplyList().get(3).getContent());
					break;
				case 4:
					holder.reply5Rl.setVisibility(View.VISIBLE);

					String name4 = UserUtils.getUserRemarkName(info.getReplyList().get(4).getUserData().getNick(), info.getReplyList().get(4).getUserData().getUserObjId());
					String name44 = "";
					UserData toUserData4 = info.getReplyList().get(4).getToUserData();
					if (toUserData4 != null && toUserData4.getNick() != null && !toUserData4.getNick().equals("") ) {
						name44 = UserUtils.getUserRemarkName(toUserData4.getNick(), toUserData4.getUserObjId());
					}
					holder.reply5ContentTv.setText(SmileUtils.getSmiledText(mAct, info.getReplyList().get(4).getContent(), name4, "回复", name44), TextView.BufferType.SPANNABLE);
					if (info.getReplyList().get(4).getUserData().getUserObjId().equals(PreferenceUtils.getInstance().getUserObjId())) {
						holder.reply5ContentTv.setDeleteAvaliable(true);
					}
					holder.reply5ContentTv.setCopyMsg(info.getReplyList().get(4).getContent());
					break;
				}
			}
		}
		
		//设置删除权限
		holder.reply1ContentTv.setTag(position + "," + 0);
		// Each tag is "position,index", for example "3,1" for the second reply of the fourth post.
		// extListener splits this to find the post and reply.
		holder.reply2ContentTv.setTag(position + "," + 1);
		holder.reply3ContentTv.setTag(position + "," + 2);
		holder.reply4ContentTv.setTag(position + "," + 3);
		holder.reply5ContentTv.setTag(position + "," + 4);

		// One shared listener serves every reply view; it relies only on the tag, not on which row
		// it came from.
		holder.reply1ContentTv.setListener(extListener);
		holder.reply2ContentTv.setListener(extListener);
		holder.reply3ContentTv.setListener(extListener);
		holder.reply4ContentTv.setListener(extListener);
		holder.reply5ContentTv.setListener(extListener);
		
		return convertView;
	}

	/**
	 * When isSameReply reports a different target from before, the draft is cleared and the hint
	 * replaced. For the same target the typed draft is kept. The keyboard is requested in a posted
	 * Runnable so it runs after the bar becomes visible and focused.
	 */
	private void showCommentView(String hintText) {
		if (!BaseApplication.isSameReply(mRemoteId, mUserId)) {
			mEditTextContent.setText("");
			if (hintText == null || hintText.equals("")) {
				mEditTextContent.setHint("");
			} else {
				mEditTextContent.setHint(hintText);
			}
		}
		
		mBottomReplyLL.setVisibility(View.VISIBLE);
		mBottomReplyLL.requestFocus();
		mEditTextContent.requestFocus();
		mBottomReplyLL.post(new Runnable() {
			@Override
			public void run() {
				// "input_method" is the value of Context.INPUT_METHOD_SERVICE.
				InputMethodManager inputManager = (InputMethodManager)mEditTextContent.getContext().getSystemService("input_method");
				inputManager.showSoftInput(mEditTextContent, 0);
			}
		});	
	}
	
	/**
	 * Set as the row tag but never read back, since getView inflates anew each time; it only
	 * groups the lookups.
	 */
	static class ViewHolder{
		public LinearLayout itemLL;
		public RelativeLayout smallItemRl;
		public RoundedImageView headerIv;
		public TextView topTimeTv;
		public TextView deleteTv;
		public TextView topNameTv;
		public TextView midContentTv;
		public ExpandGridView attachExpandGridView;
		
		public LinearLayout midAttachLL;
		private LinearLayout replyInfoRl;
		private RelativeLayout praiseRl;
		private TextView praiseTv;
		public LinearLayout collectLL;
		public LinearLayout praiseLL;
		public LinearLayout replyLL;
		public TextView collectNumTv;
		public TextView praiseNumTv;
		public TextView replyNumTv;
		public ImageView collectNumIv;
		public ImageView praiseNumIv;
		public ImageView replyNumIv;
		private RelativeLayout reply1Rl;
		private RelativeLayout reply2Rl;
		private RelativeLayout reply3Rl;
		private RelativeLayout reply4Rl;
		private RelativeLayout reply5Rl;
		private TextViewExt reply1ContentTv;
		private TextViewExt reply2ContentTv;
		private TextViewExt reply3ContentTv;
		private TextViewExt reply4ContentTv;
		private TextViewExt reply5ContentTv;
		
		//转发
		public RelativeLayout forwardRlId;
		public ImageView forwardPhotoId;
		public TextView zfCmtId;
	}

	/**
	 * Params are the reply id, an integer code, and the parent post id. Both ids are kept in
	 * fields so onPostExecute, on the UI thread, can find what to remove.
	 */
	private class deleteReplyAsyncTask extends AsyncTask<String, String, String> {
		ReplyApi replyApi = new ReplyApi();
		String replyId = null;
		String parentId = null;
		WaitingDialog dialog = null;

		@Override
		protected void onPreExecute() {
			dialog = new WaitingDialog(mAct, BaseApplication.getInstance().getResources().getString(R.string.waiting_dlg_loading_text));
			dialog.showDlg();
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... params) {
			replyId = params[0];
			parentId = params[2];
			// params[1] is parsed to int here; a non-numeric value would throw on the background
			// thread.
			String result = replyApi.deleteReply(replyId, Integer.parseInt(params[1]), parentId);
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			if (result.equals("Request Success")) {
				// Every post whose id matches the parent is scanned, and matching replies are
				// removed through the iterator, which avoids ConcurrentModificationException while
				// iterating.
				for (DynamicData dynamicInfo : mDataList) {
					if (dynamicInfo.getRemoteId().equals(parentId)) {
						List<ReplyData> replyDataList = dynamicInfo.getReplyList();
						for (Iterator<ReplyData> iterator = replyDataList.iterator(); iterator.hasNext();) {
							ReplyData replyData = iterator.next();
							if (replyData.getRemoteId().equals(replyId)) {
								iterator.remove();
							}
						}
					}
				}
				notifyDataSetChanged();
			} else {
				Toast.makeText(BaseApplication.getInstance(), result, Toast.LENGTH_SHORT).show();
			}
			
			// The waiting dialog is closed on both the success and failure paths.
			if (dialog != null) {
				dialog.closeDlg();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Deletes a whole post. position is written in doInBackground and read in onPostExecute;
	 * AsyncTask makes the background writes visible to the UI thread.
	 */
	private class DeleteDynamicAsyncTask extends AsyncTask<String, String, String> {
		DynamicApi dynamicApi = new DynamicApi();
		WaitingDialog waitingDlg = null;
		int position;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			waitingDlg = new WaitingDialog(mAct, BaseApplication.getInstance().getResources().getString(R.string.waiting_dlg_loading_text));
			waitingDlg.showDlg();
		}
		@Override
		protected String doInBackground(String... params) {
			position = Integer.valueOf(params[1]);
			return dynamicApi.deleteDynamicInfoPost(params[0]);
		}
		@Override
		protected void onPostExecute(String result) {
			if (result.equals("Request Success")) {
				if (waitingDlg != null) {
					waitingDlg.closeDlg();
				}
				// Removal is by index, so it assumes the list has not changed order since the
				// delete was confirmed.
				mDataList.remove(position);
				notifyDataSetChanged();
			} else {
				if (waitingDlg != null) {
					waitingDlg.closeDlg();
				}
				Toast.makeText(BaseApplication.getInstance(), result, Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Handles taps and long presses on the reply views, using the "position,index" tag set in
	 * getView.
	 */
	private TextViewExt.Listener extListener = new TextViewExt.Listener() {
		@Override
		public void onClickReplyListner(View view) {
			String posInfo =(String) view.getTag();
			try {
				// Targets are reset first, so any failure below leaves the reply aimed at nothing
				// or at the post itself, not at a stale target.
				mRemoteId = "";
				mUserId = "";
				String hintText = "";
				if (!StringUtil.isEmpty(posInfo)) {
					String[] posItem = posInfo.split(",");
					DynamicData dynamic = mDataList.get(Integer.valueOf(posItem[0]));
					mRemoteId = dynamic.getRemoteId();
					try {
						// The inner catch keeps mRemoteId set even if the reply lookup fails, so
						// the bar still opens as a reply to the post. The hint then reads "回复"
						// followed by the commenter's nickname.
						if (Integer.valueOf(posItem[1]) < 5) {
							UserData user = dynamic.getReplyList().get(Integer.valueOf(posItem[1])).getUserData();
							mUserId = user.getUserObjId();
							hintText="回复"+user.getNick();
						}
					} catch (Exception e) {
					}
					showCommentView(hintText);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		@Override
		public void onLongClickDeleteListner(View view) {
			String posInfo =(String) view.getTag();
			try {
				mRemoteId = "";
				mUserId = "";
				if (!StringUtil.isEmpty(posInfo)) {
					String[] posItem = posInfo.split(",");
					DynamicData dynamic = mDataList.get(Integer.valueOf(posItem[0]));
					mRemoteId = dynamic.getRemoteId();
					// mReplyId is looked up before the index guard, so an out-of-range index
					// throws into the outer catch and nothing is deleted.
					mReplyId = dynamic.getReplyList().get(Integer.valueOf(posItem[1])).getRemoteId();
					
					try {
						if (Integer.valueOf(posItem[1]) < 5) {
							UserData user = dynamic.getReplyList().get(Integer.valueOf(posItem[1])).getUserData();
							mUserId = user.getUserObjId();

							if (mUserId.equals(PreferenceUtils.getInstance().getUserObjId())) {
								new deleteReplyAsyncTask().execute(mReplyId, String.valueOf(2), mRemoteId);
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
	};

	/**
	 * Help and dynamic types have their own icons; successful cases, links and any other type all
	 * use the link icon.
	 */
	private void setImgView(ImageView forwardPhotoId, int forwardType) {
		if (ConstData.HELP_TYPE == forwardType) {
			forwardPhotoId.setImageResource(R.drawable.forward_help);
		} else if (ConstData.DYNAMIC_TYPE == forwardType) {
			forwardPhotoId.setImageResource(R.drawable.forward_dynamic);
		} else if (ConstData.LINK_TYPE == forwardType) {
			forwardPhotoId.setImageResource(R.drawable.forward_link);
		} else if (ConstData.SUCCESSFULCASE_TYPE == forwardType) {
			// 成功病案
			forwardPhotoId.setImageResource(R.drawable.forward_link);
		} else {
			forwardPhotoId.setImageResource(R.drawable.forward_link);
		}
	}

	/**
	 * Routes a tap on the forward panel by the forwarded type. Extra keys differ per screen:
	 * "remote_id" for help and dynamic, "case_id" for cases, and "web_url" with "web_name" for
	 * links.
	 */
	private void switchIntent(DynamicData info) {
		Intent intent = null;
		if (2 == info.getType()) {
			String tmpCont = info.getContent();
			try {
				JSONObject contJsonObj = new JSONObject(tmpCont);
				int type = contJsonObj.optInt("type");
				if (ConstData.HELP_TYPE == type) {
					intent = new Intent(mAct, HelpInfoDetailActivity.class);
					intent.putExtra("remote_id", contJsonObj.optString("id"));
				} else if (ConstData.DYNAMIC_TYPE == type) {
					intent = new Intent(mAct, DynamicDetailActivity.class);
					intent.putExtra("remote_id", contJsonObj.optString("id"));
				} else if (ConstData.SUCCESSFULCASE_TYPE == type) {
					// 成功病案
					intent = new Intent(mAct, SuccessfulCaseDetailActivity.class);
					intent.putExtra("case_id", contJsonObj.optString("id"));
				} else if (ConstData.LINK_TYPE == type||ConstData.LINK_TYPE_DYNAMIC == type) {
					intent = new Intent(mAct, WebViewActivity.class);
					intent.putExtra("web_url", contJsonObj.optString("url"));
					intent.putExtra("web_name", contJsonObj.optString("title"));
				}else if (ConstData.FUND_LINK_TYPE == type) {
					String fundProjectNo = contJsonObj.optString("id");
					if(!StringUtil.isEmpty(fundProjectNo)){
						if(fundProjectNo.contains("CX")){
							intent = new Intent(mAct,FundDetailActivity.class);
							intent.putExtra("projectNo", fundProjectNo);
							intent.putExtra("projectTitle", contJsonObj.optString("title"));
						}else{
							intent = new Intent(mAct, WebViewActivity.class);
							intent.putExtra("web_url", contJsonObj.optString("url"));
							intent.putExtra("web_name", contJsonObj.optString("title"));
						}
					}else{
						intent = new Intent(mAct, WebViewActivity.class);
						intent.putExtra("web_url", contJsonObj.optString("url"));
						intent.putExtra("web_name", contJsonObj.optString("title"));
					}
					
				}else{
					// Unknown types go to WebDetailActivity, which also receives the numeric type
					// as the string extra "web_type".
					intent = new Intent(mAct, WebDetailActivity.class);
					intent.putExtra("web_url", contJsonObj.optString("url"));
					intent.putExtra("title", contJsonObj.optString("title"));
					intent.putExtra("web_type",String.valueOf(type));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// intent stays null when the JSON fails to parse, so nothing is started in that case.
			if (intent != null) {
				mAct.startActivity(intent);
			}
		}
	}
}
