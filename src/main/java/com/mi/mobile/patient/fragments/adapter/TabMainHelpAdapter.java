/*
 * Drives the help-request list: each row shows the author, time, reward, title, content,
 * attachments, up to five replies and collect/forward/similar actions for one HelpInfoData from
 * the shared list. Row taps open detail or similar-case screens. Reply taps fill mRemoteId and
 * mUserId, then open the caller's bottom reply bar with a hint. Collect, post-delete and
 * reply-delete each run an AsyncTask that calls the server API and, only when it returns "Request
 * Success", changes the list in place and calls notifyDataSetChanged. Forwarding goes through a
 * bottom popup, either to a friend/group picker screen or to an in-place dialog that posts to the
 * user's feed.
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
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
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
import com.mi.mobile.patient.presenter.data.FileData;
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
import com.mi.mobile.patient.widget.TextViewExt.Listener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**求助适配器*/
public class TabMainHelpAdapter extends BaseAdapter{
	/**
	 * Id of the help post the user last chose to reply to. Every reply handler resets it to an
	 * empty string before parsing a view tag, so a failed parse leaves it empty rather than stale.
	 * Read through getInfoRemoteId.
	 */
	private String mRemoteId;
	/**
	 * Id of the reply picked by the last long-press. It is passed to deleteReplyAsyncTask as its
	 * first parameter.
	 */
	private String mReplyId;
	/**
	 * Id of the user being answered. It stays empty when the tap targets the post itself (tag
	 * index 5), so a non-empty value means a reply to a specific reply. Read through
	 * getReplyUserId.
	 */
	private String mUserId;
	/**
	 * Rows shown by the list, one HelpInfoData per row. A non-null list from the constructor is
	 * stored as the same reference, so the caller and the async tasks here all work on one list.
	 */
	private List<HelpInfoData> mDataList;
	private Activity mAct;
	private LayoutInflater mInflater = null;
    /**
     * Shared Universal Image Loader singleton, used for avatars and for the forward dialog
     * thumbnail.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Reply bar and input box owned by the hosting screen. showCommentView reveals and fills them,
     * and the forward popup is anchored to the bar.
     */
    private LinearLayout mBottomReplyLL;
    private PasteEditText mEditTextContent;
	
	/**
	 * A null dataList is replaced by an empty list, so getCount returns 0 instead of throwing.
	 */
	public TabMainHelpAdapter(Activity act, List<HelpInfoData> dataList, LinearLayout bottomReplyLL, PasteEditText editTextContent){
		this.mBottomReplyLL = bottomReplyLL;
		this.mEditTextContent = editTextContent;
		this.mAct = act;
		mInflater = LayoutInflater.from(act);
		if (dataList == null) {
			this.mDataList = new ArrayList<HelpInfoData>();
		} else{
			this.mDataList = dataList;
		}
	}
	/**
	 * Returns the post id set by the last reply tap, or an empty string if that tap's tag could
	 * not be parsed.
	 */
	public String getInfoRemoteId(){
		return mRemoteId;
	}
	
	public String getReplyUserId(){
		return mUserId;
	}

	public int getCount(){
		return mDataList.size();
	}

	/**
	 * Returns the position itself, not the HelpInfoData. Callers that need the data must index
	 * mDataList.
	 */
	public Object getItem(int position) {
		return position;
	}
	
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Plain holder for one row's views. getView builds a fresh holder for every call, so the
	 * holder is only a bundle of references and is never reused across rows.
	 */
	static class ViewHolder {
		public RelativeLayout itemLL;					//整个Item布局
		public RoundedImageView headerIv;				//头像
		public TextView timeTv;							//时间
		public TextView nameTv;							//姓名
		public TextView deleteTv;						//删除
		public LinearLayout loveBeanLayout;
		public TextView loveBeanReward;					//爱心豆奖励
		public TextView titleTv;
		public TextView contentTv;
		private TextView replyNumTv;					//回复
		private TextView collectNumTv;					//收藏
		private ImageView collectNumIv;					//收藏图片
		private TextView resaveNumTv;					//转发
		private TextView similarTv;
		private ImageView similarIv;					//相似病历按钮
		public ExpandGridView attachExpandGridView;
		public LinearLayout midAttachLL;				//附件
		public LinearLayout replyInfoLL;				//回复布局
		private RelativeLayout reply1Rl;
		private RelativeLayout reply2Rl;
		private RelativeLayout reply3Rl;
		private RelativeLayout reply4Rl;
		private RelativeLayout reply5Rl;
		private RelativeLayout reply6Rl;
		private Button replyBtn;						//5条以上的回复
		public LinearLayout collectRl;					//收藏按钮
		public LinearLayout resaveRl;					//转发按钮
		private TextViewExt reply1ContentTv;
		private TextViewExt reply2ContentTv;
		private TextViewExt reply3ContentTv;
		private TextViewExt reply4ContentTv;
		private TextViewExt reply5ContentTv;
		private TextView speratorTv;
	}
	
	/**
	 * Inflates a new row on every call and ignores convertView. Because of this, listeners and
	 * visibility set for one row never leak into another. Row data comes from
	 * mDataList.get(position), and final copies of position and info are captured by the click
	 * listeners.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		View itemView = mInflater.inflate(R.layout.help_list_item, null);
		holder.itemLL = (RelativeLayout)itemView.findViewById(R.id.helpinfo_item_all_ll);
		holder.headerIv = (RoundedImageView)itemView.findViewById(R.id.helpinfo_item_1_header_iv);
		holder.loveBeanLayout = (LinearLayout)itemView.findViewById(R.id.helpdetail_item_1_corn_layout);
		holder.loveBeanReward = (TextView)itemView.findViewById(R.id.love_bean_reward);
		holder.timeTv = (TextView)itemView.findViewById(R.id.helpinfo_item_1_time_tv);
		holder.deleteTv = (TextView)itemView.findViewById(R.id.helpinfo_item_1_delete_tv);
		holder.nameTv = (TextView)itemView.findViewById(R.id.helpinfo_item_1_name_tv);
		holder.titleTv = (TextView)itemView.findViewById(R.id.helpinfo_item_1_title_tv);
		holder.contentTv = (TextView)itemView.findViewById(R.id.helpinfo_item_2_content_tv);
		holder.replyNumTv = (TextView)itemView.findViewById(R.id.helpinfo_item_reply_btn_replynum_tv);
		holder.resaveNumTv = (TextView)itemView.findViewById(R.id.helpinfo_item_reply_btn_resave_tv);
		holder.collectNumTv = (TextView)itemView.findViewById(R.id.helpinfo_item_reply_btn_collect_tv);
		holder.collectNumIv = (ImageView)itemView.findViewById(R.id.helpinfo_item_reply_btn_collect_iv);
		holder.similarTv = (TextView)itemView.findViewById(R.id.helpinfo_item_reply_btn_similar_tv);
		holder.similarIv = (ImageView)itemView.findViewById(R.id.helpinfo_item_reply_btn_similar_iv);
		holder.attachExpandGridView = (ExpandGridView)itemView.findViewById(R.id.attach_gridview);
		holder.midAttachLL = (LinearLayout)itemView.findViewById(R.id.helpinfo_item_2_attachment_ll);
		holder.replyInfoLL = (LinearLayout)itemView.findViewById(R.id.helpinfo_item_reply_ll);
		holder.reply1Rl = (RelativeLayout)itemView.findViewById(R.id.helpinfo_item_reply_1_rl);
		holder.reply2Rl = (RelativeLayout)itemView.findViewById(R.id.helpinfo_item_reply_2_rl);
		holder.reply3Rl = (RelativeLayout)itemView.findViewById(R.id.helpinfo_item_reply_3_rl);
		holder.reply4Rl = (RelativeLayout)itemView.findViewById(R.id.helpinfo_item_reply_4_rl);
		holder.reply5Rl = (RelativeLayout)itemView.findViewById(R.id.helpinfo_item_reply_5_rl);
		holder.reply6Rl = (RelativeLayout)itemView.findViewById(R.id.helpinfo_item_reply_6_rl);
		holder.replyBtn = (Button)itemView.findViewById(R.id.helpinfo_item_reply_6_reply_btn);
		holder.reply1ContentTv = (TextViewExt)itemView.findViewById(R.id.helpinfo_item_reply_1_content_tv);
		holder.reply2ContentTv = (TextViewExt)itemView.findViewById(R.id.helpinfo_item_reply_2_content_tv);
		holder.reply3ContentTv = (TextViewExt)itemView.findViewById(R.id.helpinfo_item_reply_3_content_tv);
		holder.reply4ContentTv = (TextViewExt)itemView.findViewById(R.id.helpinfo_item_reply_4_content_tv);
		holder.reply5ContentTv = (TextViewExt)itemView.findViewById(R.id.helpinfo_item_reply_5_content_tv);
		holder.collectRl = (LinearLayout)itemView.findViewById(R.id.helpinfo_item_reply_btn_collect_rl);
		holder.resaveRl = (LinearLayout)itemView.findViewById(R.id.helpinfo_item_reply_btn_resave_rl);
		holder.speratorTv = (TextView)itemView.findViewById(R.id.sperator_tv);
		// The holder is stored as the tag but never read back, since convertView is not reused.
		itemView.setTag(holder);
		final HelpInfoData info = mDataList.get(position);
		
		//判断列表中最后一个item,不显示下面的横线
		if(position == mDataList.size()-1){
			holder.speratorTv.setVisibility(View.GONE);
		}else{
			holder.speratorTv.setVisibility(View.VISIBLE);
		}
		// Tapping a row whose status is 0 only shows a deleted toast. Otherwise it opens the
		// detail screen with the remote id and current collected flag.
		holder.itemLL.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg) {
				if(info.getStatus() == 0){
					Toast.makeText(mAct, "该求助已被删除", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent(mAct,HelpInfoDetailActivity.class);
				intent.putExtra("remote_id", info.getRemoteId());
				intent.putExtra("isCollected", info.isCollected());
				mAct.startActivity(intent);
			}
		});
		// The similar text and the similar icon below behave the same: both block deleted posts,
		// then pass the id and title to HelpSimilarActivity.
		holder.similarTv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg) {
				if(info.getStatus() == 0){
					Toast.makeText(mAct, "该求助已被删除", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent(mAct,HelpSimilarActivity.class);
				intent.putExtra("help_id", info.getRemoteId());
				intent.putExtra("help_title", info.getTitle());
				mAct.startActivity(intent);
			}
		});
		
		holder.similarIv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg) {
				if(info.getStatus() == 0){
					Toast.makeText(mAct, "该求助已被删除", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent(mAct,HelpSimilarActivity.class);
				intent.putExtra("help_id", info.getRemoteId());
				intent.putExtra("help_title", info.getTitle());
				mAct.startActivity(intent);
			}
		});
		
		// Position is sent as a string because AsyncTask parameters are String. The task reads the
		// row again by that index on both threads. Skipped entirely when tourist mode is detected.
		holder.collectRl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!BaseApplication.getInstance().isTouristLogonMode(mAct, "")){
					new CollectAsyncTask().execute(new String[]{position + ""});
				}
			}
		});
		
		// Logs an analytics event, then opens the forward popup anchored at the bottom reply bar.
		holder.resaveRl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!BaseApplication.getInstance().isTouristLogonMode(mAct, "")) {
					UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "help_item_share");
					showForwardWindow(info, mBottomReplyLL);
				}
			}
		});
		
		//获取头像图标
		final UserData user = info.getUserData();
		// Avatar lookup order: a null or empty URL gives the default image, then the in-memory
		// bitmap map keyed by URL, then an asynchronous load with the default image as
		// placeholder.
		if(info.getUserData().getAvatar() == null || info.getUserData().getAvatar().equals("")){
			holder.headerIv.setImageResource(R.drawable.default_avatar);
		}
		else {
			Bitmap bitmap = BaseApplication.photoHm.get(info.getUserData().getAvatar());
			if (bitmap != null) {
				holder.headerIv.setImageBitmap(bitmap);
			} else {
				imageLoader.displayImage(info.getUserData().getAvatar(), holder.headerIv,DisplayImageOptionConfig.optionInfoImage(R.drawable.default_avatar),new HeaderFirstDisplayListener());
			}
		}
		
		// createTime is expected to be a millisecond timestamp string. If parsing fails, the
		// exception is printed and the raw string is shown unchanged.
		String timeStr = info.getCreateTime();
		try {
			timeStr = DateUtils.getTimestampString(MSDateUtil.timeStamp2Date(Long.parseLong(timeStr)));
		} catch (Exception e) {
			e.printStackTrace();
		}
				
		// Only the exact string "0" hides the reward. INVISIBLE keeps the layout space, so title
		// placement does not shift between rows. Any other value, including null, shows the reward
		// block.
		if("0".equals(info.getRewardNum())){
			holder.loveBeanLayout.setVisibility(View.INVISIBLE);
		}else{
			holder.loveBeanLayout.setVisibility(View.VISIBLE);
			holder.loveBeanReward.setText(info.getRewardNum());
		}
		// Concatenating with an empty string turns a null time into the text "null" rather than
		// throwing.
		holder.timeTv.setText(timeStr + "");
		holder.nameTv.setText(UserUtils.getUserRemarkName(user.getNick(),user.getUserObjId()));
		holder.titleTv.setText(info.getTitle() + "");
		holder.contentTv.setText(info.getContent() + "");
		
		// For a deleted post (status 0) the content is replaced and replies are hidden. No avatar,
		// delete or reply listeners are attached, and the counters are left at their layout
		// defaults.
		if(info.getStatus() == 0){
			holder.contentTv.setText("该收藏已被删除");
			holder.replyInfoLL.setVisibility(View.GONE);
		}else{
			holder.headerIv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg) {
					Intent intent = new Intent(mAct, ContactCardActivity.class);
					intent.putExtra("key",user.getUserObjId());
					mAct.startActivity(intent);
				}
			});
			
			// Delete is confirmed through a dialog, and only outside tourist mode. Sure dismisses
			// the dialog before starting the task.
			holder.deleteTv.setOnClickListener(new OnClickListener() {//删除帖子
				@Override
				public void onClick(View v) {
					if(!BaseApplication.getInstance().isTouristLogonMode(mAct, "")){
						final CommonDialog warningDialog = new CommonDialog(mAct,"确定删除?");
						warningDialog.setTitle(BaseApplication.getInstance().getResources().getString(R.string.patientcircle_dlg_title));
						warningDialog.setSureClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								warningDialog.dismiss();
								UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "help_item_remove");
								// Parameters are the post's remote id, then the row position as a
								// string. DeleteHelpAsyncTask later removes that position from
								// mDataList.
								new DeleteHelpAsyncTask().execute(new String[]{info.getRemoteId(),position+""});
							}
						});
						warningDialog.setCancelClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View arg) {
								warningDialog.dismiss();
							}
						});
						warningDialog.show();
					}
				}
			});
			
			// Counters show a fixed label followed by the number, e.g. 4 replies shows "回复 4".
			holder.replyNumTv.setText("回复 "+info.getReplyNum());
			holder.collectNumTv.setText("收藏 "+info.getCollectNum());
			holder.resaveNumTv.setText("转发 "+info.getResaveNum());
			
			//设置是否已收藏
			if(info.isCollected()){
				holder.collectNumIv.setImageResource(R.drawable.icon_collect_yes_48);
			}else{
				holder.collectNumIv.setImageResource(R.drawable.icon_collect_no_48);
			}
			
			//设置删除按钮出现
			if(PreferenceUtils.getInstance().getUserObjId().equals(user.getUserObjId())){
				// Delete is shown only when the stored login user id equals the post author's id.
				holder.deleteTv.setVisibility(View.VISIBLE);
			}else{
				holder.deleteTv.setVisibility(View.GONE);
			}
			
			//设置附件
			holder.midAttachLL.setVisibility(View.GONE);
			// The attachment area stays GONE for a null or empty file list. Otherwise a new
			// AttachGridAdapter is built for this row's files.
			if(info.getFileList() != null && info.getFileList().size() > 0){
				holder.midAttachLL.setVisibility(View.VISIBLE);
				AttachGridAdapter attachGridAdapter = new AttachGridAdapter(mAct, info.getFileList());
				holder.attachExpandGridView.setAdapter(attachGridAdapter);
			}
			
			//设置评论
			holder.replyInfoLL.setVisibility(View.VISIBLE);
			
			// All five reply slots start hidden. The loop below reveals only the indexes that
			// exist, so a post with 2 replies shows slots 1 and 2.
			holder.reply1Rl.setVisibility(View.GONE);
			holder.reply2Rl.setVisibility(View.GONE);
			holder.reply3Rl.setVisibility(View.GONE);
			holder.reply4Rl.setVisibility(View.GONE);
			holder.reply5Rl.setVisibility(View.GONE);
			
			//有回复评论信息情况
			if(info.getReplyList() != null && info.getReplyList().size() > 0){
				
				//遍历评论集合
				for(int i = 0; i < info.getReplyList().size(); i ++){
					// Only indexes 0 to 4 have cases. A sixth or later reply matches no case and
					// is not drawn in a slot.
					switch (i) {
					case 0:
						holder.reply1Rl.setVisibility(View.VISIBLE);
						String strInfo0 = info.getReplyList().get(0).getContent();
						String fromName0 = UserUtils.getUserRemarkName(info.getReplyList().get(0).getUserData().getNick(),
								info.getReplyList().get(0).getUserData().getUserObjId());
						String toName0 = "";
						UserData toUserData0 = info.getReplyList().get(0).getToUserData();
						if (toUserData0 != null) {
							if (toUserData0.getNick() != null && !toUserData0.getNick().equals("")) 
								toName0 = UserUtils.getUserRemarkName(toUserData0.getNick(), toUserData0.getUserObjId());
						}
						// Builds spannable text from the content, the sender's display name, the
						// word "回复" and the target's name. The target name stays empty when there
						// is no target user or its nick is null or empty.
						holder.reply1ContentTv.setText(SmileUtils.getSmiledText(mAct, strInfo0 , fromName0, "回复", toName0), BufferType.SPANNABLE);
						
						// Long-press delete is enabled only for the current user's own reply, and
						// only when that reply has not been adopted.
						if(info.getReplyList().get(0).getUserData().getUserObjId().equals(PreferenceUtils.getInstance().getUserObjId())
								&& (!info.getReplyList().get(0).getAdopted())){
							holder.reply1ContentTv.setDeleteAvaliable(true);
						}
						
						// The raw reply content is given to the view as the copy text, without the
						// sender and target names.
						holder.reply1ContentTv.setCopyMsg(info.getReplyList().get(0).getContent());
						// The adopted marker icon is set or cleared only in the first slot. Slots
						// 2 to 5 never change their compound drawables.
						if(info.getReplyList().get(0).getAdopted()){
							Drawable drawable= mAct.getResources().getDrawable(R.drawable.helpinfo_item_reply_corn);
							drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
							holder.reply1ContentTv.setCompoundDrawables(drawable, null, null, null); //设置左图标
						}else{
							holder.reply1ContentTv.setCompoundDrawables(null, null, null, null); //设置左图标
						}
						
						break;
					case 1:
						holder.reply2Rl.setVisibility(View.VISIBLE);
						String strInfo1 = info.getReplyList().get(1).getContent();
						String fromName1 = UserUtils.getUserRemarkName(info.getReplyList().get(1).getUserData().getNick(), 
								info.getReplyList().get(1).getUserData().getUserObjId());
						String toName1 = "";
						UserData toUserData1 = info.getReplyList().get(1).getToUserData();
						if (toUserData1 != null) {
							if (toUserData1.getNick() != null && !toUserData1.getNick().equals("")) 
								toName1 = UserUtils.getUserRemarkName(toUserData1.getNick(), toUserData1.getUserObjId());
						}
						holder.reply2ContentTv.setText(SmileUtils.getSmiledText(mAct, strInfo1 , fromName1, "回复", toName1), BufferType.SPANNABLE);
						if(info.getReplyList().get(1).getUserData().getUserObjId().equals(PreferenceUtils.getInstance().getUserObjId())
								&& (!info.getReplyList().get(1).getAdopted())){
							holder.reply2ContentTv.setDeleteAvaliable(true);
						}
						holder.reply2ContentTv.setCopyMsg(info.getReplyList().get(1).getContent());
						break;
						
					case 2:
						holder.reply3Rl.setVisibility(View.VISIBLE);
						String strInfo2 = info.getReplyList().get(2).getContent();
						String fromName2 = UserUtils.getUserRemarkName(info.getReplyList().get(2).getUserData().getNick(),
								info.getReplyList().get(2).getUserData().getUserObjId());
						String toName2 = "";
						UserData toUserData2 = info.getReplyList().get(2).getToUserData();
						if (toUserData2 != null) {
							if (toUserData2.getNick() != null && !toUserData2.getNick().equals("")) 
								toName2 = UserUtils.getUserRemarkName(toUserData2.getNick(), toUserData2.getUserObjId());
						}
						holder.reply3ContentTv.setText(SmileUtils.getSmiledText(mAct, strInfo2 , fromName2, "回复", toName2), BufferType.SPANNABLE);
						if(info.getReplyList().get(2).getUserData().getUserObjId().equals(PreferenceUtils.getInstance().getUserObjId())
								&& (!info.getReplyList().get(2).getAdopted())){
							holder.reply3ContentTv.setDeleteAvaliable(true);
						}
						holder.reply3ContentTv.setCopyMsg(info.getReplyList().get(2).getContent());
						break;
						
					case 3:
						holder.reply4Rl.setVisibility(View.VISIBLE);
						String strInfo3 = info.getReplyList().get(3).getContent();
						String fromName3 = UserUtils.getUserRemarkName(info.getReplyList().get(3).getUserData().getNick(),
								info.getReplyList().get(3).getUserData().getUserObjId());
						String toName3 = "";
						UserData toUserData3 = info.getReplyList().get(3).getToUserData();
						if (toUserData3 != null) {
							if (toUserData3.getNick() != null && !toUserData3.getNick().equals("")) 
								toName3 = UserUtils.getUserRemarkName(toUserData3.getNick(), toUserData3.getUserObjId());
						}
						holder.reply4ContentTv.setText(SmileUtils.getSmiledText(mAct, strInfo3 , fromName3, "回复", toName3), BufferType.SPANNABLE);
						if(info.getReplyList().get(3).getUserData().getUserObjId().equals(PreferenceUtils.getInstance().getUserObjId())
								&& (!info.getReplyList().get(3).getAdopted())){
							holder.reply4ContentTv.setDeleteAvaliable(true);
						}
						holder.reply4ContentTv.setCopyMsg(info.getReplyList().get(3).getContent());
						break;
						
					case 4:
						holder.reply5Rl.setVisibility(View.VISIBLE);
						String strInfo4 = info.getReplyList().get(4).getContent();
						String fromName4 = UserUtils.getUserRemarkName(info.getReplyList().get(4).getUserData().getNick(), 
								info.getReplyList().get(4).getUserData().getUserObjId());
						String toName4 = "";
						UserData toUserData4 = info.getReplyList().get(4).getToUserData();
						if (toUserData4 != null) {
							if (toUserData4.getNick() != null && !toUserData4.getNick().equals("")) 
								toName4 = UserUtils.getUserRemarkName(toUserData4.getNick(), toUserData4.getUserObjId());
						}
						holder.reply5ContentTv.setText(SmileUtils.getSmiledText(mAct, strInfo4 , fromName4, "回复", toName4), BufferType.SPANNABLE);
						if(info.getReplyList().get(4).getUserData().getUserObjId().equals(PreferenceUtils.getInstance().getUserObjId()) 
								&& (!info.getReplyList().get(4).getAdopted())){
							holder.reply5ContentTv.setDeleteAvaliable(true);
						}
						holder.reply5ContentTv.setCopyMsg(info.getReplyList().get(4).getContent());
						break;
					}
				}
			}else{
				// Reached when the reply list is null or empty, so all five slots stay hidden.
				holder.reply1Rl.setVisibility(View.GONE);
				holder.reply2Rl.setVisibility(View.GONE);
				holder.reply3Rl.setVisibility(View.GONE);
				holder.reply4Rl.setVisibility(View.GONE);
				holder.reply5Rl.setVisibility(View.GONE);
			}
			
			// Tags use the format "position,replyIndex", e.g. "3,1" for the second reply of row 3.
			// Index 5 on slot 6 and on the reply button means the post itself; handlers check
			// index < 5 before looking up a reply user.
			holder.reply1Rl.setTag(position+","+0);
			holder.reply2Rl.setTag(position+","+1);
			holder.reply3Rl.setTag(position+","+2);
			holder.reply4Rl.setTag(position+","+3);
			holder.reply5Rl.setTag(position+","+4);
			holder.reply6Rl.setTag(position+","+5);
			holder.replyBtn.setTag(position+","+5);
			
			// The slot containers and the reply button share one listener, which reads the tag of
			// whichever view was tapped.
			holder.reply1Rl.setOnClickListener(replyEvent);
			holder.reply2Rl.setOnClickListener(replyEvent);
			holder.reply3Rl.setOnClickListener(replyEvent);
			holder.reply4Rl.setOnClickListener(replyEvent);
			holder.reply5Rl.setOnClickListener(replyEvent);
			holder.replyBtn.setOnClickListener(replyEvent);
			holder.reply6Rl.setOnClickListener(replyEvent);
			
			// The content views carry the same tags as their containers, because TextViewExt
			// reports taps through extListener rather than the container's listener.
			holder.reply1ContentTv.setTag(position+","+0);
			holder.reply2ContentTv.setTag(position+","+1);
			holder.reply3ContentTv.setTag(position+","+2);
			holder.reply4ContentTv.setTag(position+","+3);
			holder.reply5ContentTv.setTag(position+","+4);
			
			holder.reply1ContentTv.setListener(extListener);
			holder.reply2ContentTv.setListener(extListener);
			holder.reply3ContentTv.setListener(extListener);
			holder.reply4ContentTv.setListener(extListener);
			holder.reply5ContentTv.setListener(extListener);
		}
		return itemView;
	}
	
	
	/**
	 * Parses the tapped view's tag into a row and reply index, fills mRemoteId and mUserId, and
	 * opens the reply bar. Example: tag "2,0" sets mRemoteId to row 2's id, sets mUserId to the
	 * first reply's author, and uses the hint "回复" plus that author's nick.
	 */
	private OnClickListener replyEvent = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(!BaseApplication.getInstance().isTouristLogonMode(mAct, "")){
				String posInfo = (String) v.getTag();
				
				try {
					// Both ids are cleared first. A null or empty tag then leaves them empty and
					// does not open the reply bar.
					mRemoteId = "";
					mUserId = "";
					String hintText = "";
					if(posInfo != null && !posInfo.equals("")){
						String [] posItem = posInfo.split(",");
						// A malformed tag or an out-of-range row throws here. The outer catch
						// prints the error and the bar stays closed.
						HelpInfoData helpData = mDataList.get(Integer.valueOf(posItem[0]));
						mRemoteId = helpData.getRemoteId();
						
						try {
							if(Integer.valueOf(posItem[1]) < 5){	//需要对帖子评论做点击监听
								// A list shorter than the tagged index throws inside this try. The
								// exception is swallowed, so the bar still opens as a reply to the
								// post, with an empty hint and empty mUserId.
								UserData user = helpData.getReplyList().get(Integer.valueOf(posItem[1])).getUserData();
								mUserId = user.getUserObjId();
								hintText = "回复" + user.getNick();
							}
						} catch (Exception e) {}
						// Runs for index 5 too, in which case the hint is empty and the reply
						// targets the post.
						showCommentView(hintText);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	private Listener extListener = new TextViewExt.Listener() {
		
		@Override
		public void onClickReplyListner(View view) {
			
			if(!BaseApplication.getInstance().isTouristLogonMode(mAct, "")){
				// Same parsing and reply-bar flow as replyEvent, but it empty-checks the tag with
				// StringUtil and prints inner exceptions instead of dropping them.
				String posInfo = (String) view.getTag();
				try {
					mRemoteId = "";
					mUserId = "";
					String hintText = "";
					if(!StringUtil.isEmpty(posInfo)){
						String [] posItem = posInfo.split(",");
						HelpInfoData helpData = mDataList.get(Integer.valueOf(posItem[0]));
						mRemoteId = helpData.getRemoteId();
						
						try {
							if(Integer.valueOf(posItem[1]) < 5){	//需要对帖子评论做点击监听
								UserData user = helpData.getReplyList().get(Integer.valueOf(posItem[1])).getUserData();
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

		// Long-press on a reply. It deletes the reply only when the reply's author is the current
		// user. This is checked here again, independently of the delete-available flag set in
		// getView.
		@Override
		public void onLongClickDeleteListner(View view) {
			
			if(!BaseApplication.getInstance().isTouristLogonMode(mAct, "")){
				String posInfo = (String) view.getTag();
				try {
					mRemoteId = "";
					mUserId = "";
					if(!StringUtil.isEmpty(posInfo)){
						String [] posItem = posInfo.split(",");
						HelpInfoData helpData = mDataList.get(Integer.valueOf(posItem[0]));
						mRemoteId = helpData.getRemoteId();
						// The reply id is read before the index < 5 check, so a missing reply at
						// that index throws here and the outer catch ends the handler.
						mReplyId = helpData.getReplyList().get(Integer.valueOf(posItem[1])).getRemoteId();
						try {
							if(Integer.valueOf(posItem[1]) < 5){	//需要对帖子评论做点击监听
								UserData user = helpData.getReplyList().get(Integer.valueOf(posItem[1])).getUserData();
								mUserId = user.getUserObjId();
								
								// Comparing mUserId with the login id stops deletion of others'
								// replies even if the view allows a long-press.
								if(mUserId.equals(PreferenceUtils.getInstance().getUserObjId())){
									// Parameters are the reply id, the fixed type code 3 and the
									// parent post id. The task uses the post id to find which
									// row's reply list to edit.
									new deleteReplyAsyncTask().execute(new String[]{mReplyId, String.valueOf(3), mRemoteId});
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
	 * Logs a reply event and prepares the shared input box. The reply bar is then shown and
	 * focused, and the keyboard is requested.
	 */
	private void showCommentView(String hintText) {
		
		UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "help_item_reply");
		// When BaseApplication.isSameReply returns true for the current post and user ids, the
		// typed draft and hint are kept. Otherwise the text is cleared and the hint is replaced,
		// or set empty when hintText is null or empty.
		if (!BaseApplication.isSameReply(mRemoteId, mUserId)) {
			mEditTextContent.setText("");
			if (hintText != null && !hintText.equals(""))
				mEditTextContent.setHint(hintText);
			else mEditTextContent.setHint("");
		}
		// The bar must be VISIBLE before requestFocus, since a hidden view cannot take focus.
		mBottomReplyLL.setVisibility(View.VISIBLE);
		mBottomReplyLL.requestFocus();
		mEditTextContent.requestFocus();
		// The keyboard request is posted, so it runs on a later pass of the UI thread, after the
		// visibility and focus changes above have been handled.
		mBottomReplyLL.post(new Runnable() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) mEditTextContent
						.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(mEditTextContent, 0);
			}

		});
	}
	
	/**收藏异步任务*/
	private class CollectAsyncTask extends AsyncTask<String, String , String>{

		/**
		 * pos is written in doInBackground and read in onPostExecute. Both read mDataList at that
		 * index, so the row must not move while the request is in flight.
		 */
		OptionApi infoApi = new OptionApi();
		int pos = 0;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(String... params) {
			String s = "";
			// params[0] is the row position created from an int in getView.
			pos = Integer.valueOf(params[0]);
			// The current collected flag picks the call: an already-collected post is removed from
			// collections (type 7); otherwise a collect option (2, 7) is sent.
			if(mDataList.get(pos).isCollected()){
				UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "help_item_collection_cancel");
				s = infoApi.collectDelete(7, mDataList.get(pos).getRemoteId());
			}else{
				UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "help_item_collection");
				s = infoApi.optionGet(mDataList.get(pos).getRemoteId(), 2, 7);
			}
			return s;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// Any result other than "Request Success" is shown raw as a toast and leaves the row
			// unchanged.
			if(result.equals("Request Success")){
				try {
					// The count is adjusted from the flag before it is flipped. Example: count 4,
					// not collected, success gives count 5 and collected true; repeating it gives
					// count 4 and false.
					if(mDataList.get(pos).isCollected()){
						mDataList.get(pos).setCollectNum(mDataList.get(pos).getCollectNum() - 1);
					}else{
						mDataList.get(pos).setCollectNum(mDataList.get(pos).getCollectNum() + 1);
					}
					mDataList.get(pos).setCollected(!mDataList.get(pos).isCollected());								//刷新收藏状态
					
					// Triggers a full getView pass, which redraws the count and the yes/no collect
					// icon.
					notifyDataSetChanged();
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				Toast.makeText(BaseApplication.getInstance(), result, Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}
	
	
	//PopuWindow显示转发窗口
	private void showForwardWindow(HelpInfoData mInfoData,View parent) {  
        // Builds a full-width bottom popup that dims the activity to 40% alpha while it is open.
        // The dismiss listener restores alpha 1.
        PopupWindow mPopuWindow = new PopupWindow(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        // Outside-touch and focus settings let a tap outside or the back key dismiss the popup,
        // which in turn runs the alpha restore.
        mPopuWindow.setAnimationStyle(R.style.custom_popupwindow_push_style);
        // 设置可以点击外部  
        mPopuWindow.setOutsideTouchable(true);  
        // 获取焦点  
        mPopuWindow.setFocusable(true);  
        // 更新状态  
        mPopuWindow.update();
        // 消失时恢复背景  
        mPopuWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				// Restores the attributes changed in showForwardWindow, so every way of closing
				// the popup undims the screen.
				WindowManager.LayoutParams lp=mAct.getWindow().getAttributes(); 
		        lp.alpha=1f;           
		        mAct.getWindow().setAttributes(lp);	
			}
		});
        
        //弹窗布局
        View view = LayoutInflater.from(mAct).inflate(R.layout.forward_item_popupwindows, null, false);
        // Four actions: forward to feed, to a group, to a friend, or cancel.
        Button dynamicBtn = (Button) view.findViewById(R.id.forward_item_dynamic);
        Button groupBtn = (Button) view.findViewById(R.id.forward_item_group);
        Button friendBtn = (Button) view.findViewById(R.id.forward_item_friend);
        Button cancelBtn = (Button) view.findViewById(R.id.forward_item_cancel);
        
        /**转发到动态**/
        dynamicBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the feed-forward dialog. That dialog posts and counts the forward itself.
				showForwardDyn(mInfoData);
				mPopuWindow.dismiss();
			}
		});
        
        /**转发到群聊**/
        groupBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Packs id, title, content, type and the first attachment's small image into a
				// serializable ForwardBean for the picker screen. With no attachments, the image
				// is not set.
				Intent intent = new Intent(BaseApplication.getInstance(),SelectFriendOrGroupActivity.class);
				intent.putExtra("selectType", ConstData.GROUP_TYPE);
				ForwardBean forwardBean = new ForwardBean();
				forwardBean.setId(mInfoData.getRemoteId());
				forwardBean.setTitle(mInfoData.getTitle());
				forwardBean.setContent(mInfoData.getContent());
				if(mInfoData.getFileList()!=null && !mInfoData.getFileList().isEmpty())
	       			forwardBean.setImg(mInfoData.getFileList().get(0).getSmallUrl());
				forwardBean.setType(String.valueOf(ConstData.HELP_TYPE));
				Bundle bundle = new Bundle();
				bundle.putSerializable("forwardBean", forwardBean);
				intent.putExtras(bundle);
				mAct.startActivity(intent);
				mPopuWindow.dismiss();
				// The forward count is raised locally as soon as the picker opens, whether or not
				// the user completes the send. The server count is not re-read.
				mInfoData.setResaveNum(mInfoData.getResaveNum()+1);
				notifyDataSetChanged();
			}
		});
        
        /**转发给好友**/
        friendBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BaseApplication.getInstance(),SelectFriendOrGroupActivity.class);
				intent.putExtra("selectType", ConstData.FRIEND_TYPE);
				ForwardBean forwardBean = new ForwardBean();
				forwardBean.setId(mInfoData.getRemoteId());
				forwardBean.setTitle(mInfoData.getTitle());
				forwardBean.setContent(mInfoData.getContent());
				if(mInfoData.getFileList()!=null && !mInfoData.getFileList().isEmpty()){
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
        
        /**取消**/
        cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopuWindow.dismiss();
			}
		});
        
        // 设置显示的View  
        mPopuWindow.setContentView(view);
        // Colour 0 gives a transparent background. Setting a background drawable is what makes
        // outside touches dismiss the popup on older platform versions.
        ColorDrawable cd = new ColorDrawable(0);
        mPopuWindow.setBackgroundDrawable(cd);
        mPopuWindow.setWidth(LayoutParams.FILL_PARENT);  
        mPopuWindow.setHeight(LayoutParams.WRAP_CONTENT);  
        // Anchored to the bottom of the window holding parent. Offsets 0,0 keep it flush with the
        // bottom edge.
        mPopuWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        
        // 设置window背景为幕黑色  
        WindowManager.LayoutParams lp=mAct.getWindow().getAttributes(); 
        // Dimming is applied only after showing. The dismiss listener set earlier undoes it.
        lp.alpha=0.4f;           
        mAct.getWindow().setAttributes(lp);

        // 更新状态  
        mPopuWindow.update();  
	}  
	
	//动态转发
	public void showForwardDyn(final HelpInfoData mInfoData) {

		// In-place dialog for forwarding to the user's feed: a preview of the first attachment or
		// the app icon, title, content and an input for the user's own words. Send posts a JSON
		// payload in the background and closes the dialog after 200 ms.
		final AlertDialog dlg = new AlertDialog.Builder(mAct).create();
		dlg.show();
		Window window = dlg.getWindow();

		// 为确认框设置内容，setContentView()必须在show()之后，否则会报错  
		window.setContentView(R.layout.act_forward);

		// 寻找控件的对象
		ImageView userPhotoId = (ImageView)window.findViewById(R.id.userPhotoId);
		TextView forwardTitleId = (TextView)window.findViewById(R.id.forwardTitleId);
		TextView forwardContentId = (TextView)window.findViewById(R.id.forwardContentId);
		final EditText forwardSayId = (EditText)window.findViewById(R.id.forwardSayId);
		TextView forwardCancel = (TextView)window.findViewById(R.id.forward_cancel);
		TextView forwardSend = (TextView)window.findViewById(R.id.forward_send);

		// With no attachments, the launcher icon is shown in place of a thumbnail.
		if(mInfoData.getFileList()!=null && mInfoData.getFileList().size() > 0){
			imageLoader.displayImage(mInfoData.getFileList().get(0).getSmallUrl(), userPhotoId,
					DisplayImageOptionConfig.optionInfo(), new AnimateFirstDisplayListener());
		}else{
			userPhotoId.setImageResource(R.drawable.ic_launcher);
		}
		
		forwardTitleId.setText(mInfoData.getTitle());
		forwardContentId.setText(mInfoData.getContent());
		
		forwardSend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Payload keys are forwardContent, type, id, optional img, title, content and
				// isParse 1. A JSONException is printed, and the partly built object is still
				// sent.
				JSONObject contJsonObject = new JSONObject();
				
				try {
					contJsonObject.put("forwardContent", forwardSayId.getText().toString());
					contJsonObject.put("type", ConstData.HELP_TYPE);
					contJsonObject.put("id", mInfoData.getRemoteId());
					if(mInfoData.getFileList()!=null && mInfoData.getFileList().size() > 0)
						contJsonObject.put("img", mInfoData.getFileList().get(0).getSmallUrl());
					contJsonObject.put("title",mInfoData.getTitle());
					contJsonObject.put("content", mInfoData.getContent());
					contJsonObject.put("isParse", 1);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// Sent through ForwardPostAsyncTask with the application context, so the post does
				// not depend on this dialog staying open.
				new ForwardPostAsyncTask(BaseApplication.getInstance()).execute(new String[]{contJsonObject.toString()});

				// The count is raised without waiting for the post result.
				mInfoData.setResaveNum(mInfoData.getResaveNum()+1);
				notifyDataSetChanged();

				//成功直接关闭
				closeInputMethod(v);
				// Dismissal is delayed 200 ms, after the keyboard hide call above.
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
		// Clearing these flags lets the EditText in the dialog receive the soft keyboard.
		// AlertDialog can block input when its window is created without a focusable view.
		dlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		// Asks the window to show the keyboard when the dialog takes focus. The posted toggle
		// below also requests it.
		dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		// Posting with a 0 ms delay runs the toggle after the dialog's layout pass has been
		// queued.
		asyncInputMethodWindow(forwardSayId);
	}
	
	/**
	 * Toggles the soft keyboard on the next UI-thread pass. HIDE_NOT_ALWAYS allows the system to
	 * hide it again when the user leaves the field.
	 */
	private void asyncInputMethodWindow(View view){

		view.postDelayed(new Runnable() {
			public void run() {
				// 得到InputMethodManager的实例
				InputMethodManager imm = (InputMethodManager) mAct.getSystemService(Context.INPUT_METHOD_SERVICE);
				// 显示软键盘
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 0);
	}

	//关闭输入法
	protected void closeInputMethod(View v) {
		//隐藏软键盘
		InputMethodManager imm = (InputMethodManager) mAct.getSystemService(Context.INPUT_METHOD_SERVICE);
		//强制隐藏软键盘
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0); 
		// isActive reports whether any view is an input-method target. When it is, the hide is
		// issued a second time with the same window token.
		boolean isOpen=imm.isActive();

		if(isOpen)
		{
			//隐藏软键盘
			imm.hideSoftInputFromWindow(v.getWindowToken() , 0); 
		}
	}

	/**
	 * The Handler binds to the calling thread's looper, so this must be called on a thread with a
	 * looper (here the UI thread). The dismiss then runs there after delayMillis. A null dialog is
	 * ignored.
	 */
	public void closeDialogDelay(final AlertDialog dialog,int delayMillis){
		new Handler().postDelayed(new Runnable(){
			public void run(){                     
				if (dialog != null) {  
					dialog.dismiss();
				} 
			}
		}, delayMillis);
	}
	
	/**求助删除异步任务*/
	private class DeleteHelpAsyncTask extends AsyncTask<String, String, String>{
		/**
		 * position is captured in doInBackground from params[1] and used after success to remove
		 * that row.
		 */
		HelpApi helpApi = new HelpApi();
		int position;
		WaitingDialog waitingDlg = null;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// A blocking waiting dialog is shown on the UI thread before the request starts. Both
			// outcomes close it.
			waitingDlg = new WaitingDialog(mAct,BaseApplication.getInstance().getResources().getString(R.string.waiting_dlg_loading_text));
			waitingDlg.showDlg();
		}
		
		@Override
		protected String doInBackground(String... params) {
			// params[0] is the post's remote id sent to the server; params[1] is the row position
			// as text.
			position = Integer.valueOf(params[1]);
			return helpApi.deleteHelpInfoPost(params[0]);
		}
		
		@Override
		protected void onPostExecute(String result) {
			if(result.equals("Request Success")){
				if(waitingDlg != null){
					waitingDlg.closeDlg();
				}
				// Removal is by index, so the row must still be at that position when the request
				// ends.
				mDataList.remove(position);
				notifyDataSetChanged();
			}else{
				if(waitingDlg != null){
					waitingDlg.closeDlg();
				}
				Toast.makeText(BaseApplication.getInstance(), result, Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}
	
	/**回复删除异步任务*/
	private class deleteReplyAsyncTask extends AsyncTask<String, String, String>{
		
		/**
		 * replyId and parentId are kept from doInBackground so onPostExecute can find the reply to
		 * drop locally.
		 */
		ReplyApi replyApi = new ReplyApi();
		String replyId = null;
		String parentId = null;
		WaitingDialog dialog = null;
		
		@Override
		protected void onPreExecute() {
			dialog = new WaitingDialog(mAct,BaseApplication.getInstance().getResources().getString(R.string.waiting_dlg_loading_text));
			dialog.showDlg();
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(String... params) {
			// params are reply id, type code as text (parsed to int) and parent post id.
			replyId = params[0];
			parentId = params[2];
			return replyApi.deleteReply(replyId, Integer.parseInt(params[1]), parentId);
		}
		
		@Override
		protected void onPostExecute(String result) {
			// On success the reply is removed locally; on failure the server text is shown as a
			// toast. The waiting dialog is closed in both cases.
			if(result.equals("Request Success")){
				
				// Every row whose id matches parentId is searched. Each reply with a matching id
				// is removed through the iterator, so the list is not modified during a for-each
				// loop.
				for(HelpInfoData helpInfo: mDataList){
					if(helpInfo.getRemoteId().equals(parentId)){
						List<ReplyData> replyDataList = helpInfo.getReplyList();
						for (Iterator<ReplyData> iterator = replyDataList.iterator(); iterator.hasNext();) {
							ReplyData replyData = iterator.next();

							if(replyData.getRemoteId().equals(replyId)){
								iterator.remove();
							}
						}
					}
				}
				
				notifyDataSetChanged();
			}else{
				Toast.makeText(BaseApplication.getInstance(), result, Toast.LENGTH_SHORT).show();
			}
			// Closed after the list update or toast, so the blocking dialog covers the whole round
			// trip.
			if (dialog != null)
				dialog.closeDlg();
			super.onPostExecute(result);
		}
	}
}
