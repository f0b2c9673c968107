/*
 * Backs a list of help posts: each row shows the poster, time, reward, title, text, up to nine
 * attachment thumbnails and up to five replies, with controls for details, similar posts,
 * collecting, forwarding and replying. getView binds a freshly inflated row on each call and tags
 * clickable children with a "position,index" string. The shared listeners attachClickEvent,
 * replyEvent and extListener split that string to find the post in mDataList and the file or reply
 * inside it. Server calls run in AsyncTask subclasses whose onPostExecute edits mDataList and
 * calls notifyDataSetChanged, which keeps the data and the views in step. Reply clicks write
 * mRemoteId and mUserId, then open the host's bottom input bar; the two getters let other code
 * read that chosen target.
 */
package com.mi.mobile.patient.act.help;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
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
import android.view.animation.AnimationUtils;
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
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.ConstData;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.act.contacts.ContactCardActivity;
import com.mi.mobile.patient.act.forward.ForwardBean;
import com.mi.mobile.patient.act.forward.SelectFriendOrGroupActivity;
import com.mi.mobile.patient.api.FcommonApi;
import com.mi.mobile.patient.api.HelpApi;
import com.mi.mobile.patient.api.OptionApi;
import com.mi.mobile.patient.api.ReplyApi;
import com.mi.mobile.patient.data.FileData;
import com.mi.mobile.patient.data.HelpInfoData;
import com.mi.mobile.patient.data.ReplyData;
import com.mi.mobile.patient.data.UserData;
import com.mi.mobile.patient.hxutils.PreferenceUtils;
import com.mi.mobile.patient.hxutils.SmileUtils;
import com.mi.mobile.patient.hxutils.UserUtils;
import com.mi.mobile.patient.hxwidget.PasteEditText;
import com.mi.mobile.patient.photoview.act.PVImagePagerActivity;
import com.mi.mobile.patient.service.ForwardPostAsyncTask;
import com.mi.mobile.patient.utils.MSDateUtil;
import com.mi.mobile.patient.utils.StringUtil;
import com.mi.mobile.patient.utils.imageloader.AnimateFirstDisplayListener;
import com.mi.mobile.patient.utils.imageloader.DisplayImageOptionConfig;
import com.mi.mobile.patient.utils.imageloader.HeaderFirstDisplayListener;
import com.mi.mobile.patient.utils.umeng.UmengUtil;
import com.mi.mobile.patient.view.dialog.CommonDialog;
import com.mi.mobile.patient.view.dialog.WaitingDialog;
import com.mi.mobile.patient.view.roundedimageview.RoundedImageView;
import com.mi.mobile.patient.widget.TextViewExt;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HelpInfoListAdapter extends BaseAdapter {
	private LayoutInflater mInflater = null;
	/**
	 * When a list is given, the caller's list object itself is stored, not a copy, so removals and
	 * count changes made by the tasks below also show up in the caller's list.
	 */
	private List<HelpInfoData> mDataList;
	private Activity mAct;
	/**
	 * Bottom input bar and text field belong to the host activity. The adapter only shows, focuses
	 * and prepares them in showCommentView, and anchors the forward popup on the bar.
	 */
	private LinearLayout mBottomReplyLL;
	/**
	 * Target of the next reply: the post's remote id and, when a specific reply was tapped, that
	 * reply author's id. Both fields are reset to empty strings at the start of every reply or
	 * long-press handler.
	 */
	private String mRemoteId;
	private String mUserId;
	/**
	 * Remote id of the reply picked by the last long press; it is passed as the first parameter to
	 * deleteReplyAsyncTask.
	 */
	private String mReplyId;
	private PasteEditText mEditTextContent;
    /**
     * Shared image loader used for avatars, attachment thumbnails and the forward preview whenever
     * the app-wide bitmap map has no entry for the URL.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Keeps the host's input bar and text field for later reply input. A null list is replaced by
	 * an empty one, so getCount and getView never see null.
	 */
	public HelpInfoListAdapter(Activity act, List<HelpInfoData> dataList,
			LinearLayout bottomReplyLL, PasteEditText editTextContent) {
		this.mBottomReplyLL = bottomReplyLL;
		this.mEditTextContent = editTextContent;
		mAct = act;
		mInflater = LayoutInflater.from(act);
		if (null == dataList) {
			mDataList = new ArrayList<HelpInfoData>();
		} else {
			mDataList = dataList;
		}
	}

	/**
	 * Returns the post id set by the most recent reply or long-press handler. It is null before
	 * any such click, and an empty string after a reset with no usable tag.
	 */
	public String getInfoRemoteId() {
		return mRemoteId;
	}

	/**
	 * Returns the reply-author id from the same click. It stays empty when the post itself was the
	 * target, for example through the reply button, which carries index 5.
	 */
	public String getReplyUserId() {
		return mUserId;
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	/**
	 * Returns the position boxed as an Integer, not the HelpInfoData stored at that position.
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
     * Inflates a new row on every call and does not use convertView, then binds the post's data
     * and listeners. Each clickable child gets a "position,index" tag so the shared listeners can
     * tell which post and which attachment or reply was hit. For example, the third attachment of
     * the row at position 4 gets the tag "4,2".
     */
    @Override  
    public View getView(final int position, View convertView, ViewGroup parent) {  
  	  ViewHolder holder = new ViewHolder();  
  	  View itemView = mInflater.inflate(R.layout.act_helpinfo_list_item, null);
  	  holder.itemLL = (RelativeLayout) itemView.findViewById(R.id.helpinfo_item_all_ll);
  	  holder.headerIv = (RoundedImageView) itemView.findViewById(R.id.helpinfo_item_1_header_iv);
  	  holder.loveBeanLayout = (LinearLayout) itemView.findViewById(R.id.helpdetail_item_1_corn_layout);
  	  holder.loveBeanReward = (TextView) itemView.findViewById(R.id.love_bean_reward);
  	  holder.timeTv = (TextView) itemView.findViewById(R.id.helpinfo_item_1_time_tv);
  	  holder.deleteTv = (TextView) itemView.findViewById(R.id.helpinfo_item_1_delete_tv);
  	  holder.nameTv = (TextView) itemView.findViewById(R.id.helpinfo_item_1_name_tv);
  	  holder.titleTv = (TextView) itemView.findViewById(R.id.helpinfo_item_1_title_tv);
  	  holder.contentTv = (TextView) itemView.findViewById(R.id.helpinfo_item_2_content_tv);
  	  holder.replyNumTv = (TextView) itemView.findViewById(R.id.helpinfo_item_reply_btn_replynum_tv);
  	  holder.resaveNumTv = (TextView) itemView.findViewById(R.id.helpinfo_item_reply_btn_resave_tv);
  	  holder.collectNumTv = (TextView) itemView.findViewById(R.id.helpinfo_item_reply_btn_collect_tv);
  	  holder.collectNumIv = (ImageView) itemView.findViewById(R.id.helpinfo_item_reply_btn_collect_iv);
  	  holder.similarTv = (TextView) itemView.findViewById(R.id.helpinfo_item_reply_btn_similar_tv);
  	  holder.similarIv = (ImageView) itemView.findViewById(R.id.helpinfo_item_reply_btn_similar_iv);
  	  holder.midAttach1Iv = (ImageView) itemView.findViewById(R.id.attach_item_attach1_1_iv);
  	  holder.midAttach2Iv = (ImageView) itemView.findViewById(R.id.attach_item_attach1_2_iv);
  	  holder.midAttach3Iv = (ImageView) itemView.findViewById(R.id.attach_item_attach1_3_iv);
  	  holder.midAttach4Iv = (ImageView) itemView.findViewById(R.id.attach_item_attach2_1_iv);
  	  holder.midAttach5Iv = (ImageView) itemView.findViewById(R.id.attach_item_attach2_2_iv);
  	  holder.midAttach6Iv = (ImageView) itemView.findViewById(R.id.attach_item_attach2_3_iv);
  	  holder.midAttach7Iv = (ImageView) itemView.findViewById(R.id.attach_item_attach3_1_iv);
  	  holder.midAttach8Iv = (ImageView) itemView.findViewById(R.id.attach_item_attach3_2_iv);
  	  holder.midAttach9Iv = (ImageView) itemView.findViewById(R.id.attach_item_attach3_3_iv);
  	  holder.midAttach1LL = (LinearLayout) itemView.findViewById(R.id.attach_item_attach1_ll);
  	  holder.midAttach2LL = (LinearLayout) itemView.findViewById(R.id.attach_item_attach2_ll);
  	  holder.midAttach3LL = (LinearLayout) itemView.findViewById(R.id.attach_item_attach3_ll);
  	  holder.midAttachLL = (LinearLayout) itemView.findViewById(R.id.helpinfo_item_2_attachment_ll);
  	  holder.replyInfoLL = (LinearLayout) itemView.findViewById(R.id.helpinfo_item_reply_ll);
  	  holder.reply1Rl = (RelativeLayout) itemView.findViewById(R.id.helpinfo_item_reply_1_rl);
  	  holder.reply2Rl = (RelativeLayout) itemView.findViewById(R.id.helpinfo_item_reply_2_rl);
  	  holder.reply3Rl = (RelativeLayout) itemView.findViewById(R.id.helpinfo_item_reply_3_rl);
  	  holder.reply4Rl = (RelativeLayout) itemView.findViewById(R.id.helpinfo_item_reply_4_rl);
  	  holder.reply5Rl = (RelativeLayout) itemView.findViewById(R.id.helpinfo_item_reply_5_rl);
  	  holder.reply6Rl = (RelativeLayout) itemView.findViewById(R.id.helpinfo_item_reply_6_rl);
  	  holder.replyBtn = (Button) itemView.findViewById(R.id.helpinfo_item_reply_6_reply_btn);
  	  holder.reply1ContentTv = (TextViewExt) itemView.findViewById(R.id.helpinfo_item_reply_1_content_tv);
  	  holder.reply2ContentTv = (TextViewExt) itemView.findViewById(R.id.helpinfo_item_reply_2_content_tv);
  	  holder.reply3ContentTv = (TextViewExt) itemView.findViewById(R.id.helpinfo_item_reply_3_content_tv);
  	  holder.reply4ContentTv = (TextViewExt) itemView.findViewById(R.id.helpinfo_item_reply_4_content_tv);
  	  holder.reply5ContentTv = (TextViewExt) itemView.findViewById(R.id.helpinfo_item_reply_5_content_tv);
	  holder.collectRl = (LinearLayout) itemView.findViewById(R.id.helpinfo_item_reply_btn_collect_rl);
	  holder.resaveRl = (LinearLayout) itemView.findViewById(R.id.helpinfo_item_reply_btn_resave_rl);
  	  // The holder is kept on the row as its tag; this adapter never reads it back, because it
  	  // does not reuse rows.
  	  itemView.setTag(holder);
	  // Every listener created below captures this post and this position as finals, so each one
	  // acts on the data and index as they were when the row was bound.
	  final HelpInfoData info = mDataList.get(position);
		/**
		 * 点击跳转到某条求助的详情页
		 */
		holder.itemLL.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Status 0 marks a deleted post, and a toast replaces navigation. Otherwise the
				// detail screen receives the remote id and the current collected flag.
				if(info.getStatus()==0){
					Toast.makeText(mAct, "该求助已被删除", Toast.LENGTH_SHORT).show();
				}else{
					Intent detailIntent = new Intent(mAct,HelpInfoDetailActivity.class);
					detailIntent.putExtra("remote_id", info.getRemoteId());
					detailIntent.putExtra("isCollected", info.isCollected());
					mAct.startActivity(detailIntent);
				}
			}
		});
		
		/**
		 * 跳转到类似求助页面
		 */
		holder.similarTv.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View arg0) {
				// Uses the same deleted-post check as the row click; otherwise the similar-posts
				// screen receives the post id and title. The icon below repeats this logic so that
				// both views respond.
				if(info.getStatus()==0){
					Toast.makeText(mAct, "该求助已被删除", Toast.LENGTH_SHORT).show();
				}else{
					Intent intent = new Intent(mAct, HelpSimilarActivity.class);
					intent.putExtra("help_id", info.getRemoteId());
					intent.putExtra("help_title", info.getTitle());
					mAct.startActivity(intent);
				}
			}
		});
		holder.similarIv.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View arg0) {	
				if(info.getStatus()==0){
					Toast.makeText(mAct, "该求助已被删除", Toast.LENGTH_SHORT).show();
				}else{
					Intent intent = new Intent(mAct, HelpSimilarActivity.class);
					intent.putExtra("help_id", info.getRemoteId());
					intent.putExtra("help_title", info.getTitle());
					mAct.startActivity(intent);
				}
			}
		});
		
		holder.collectRl.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Collecting goes ahead only when isTouristLogonMode returns false. It then logs
				// an analytics event and starts CollectAsyncTask with the row position as a
				// string, which the task parses back into an index.
				if( ! BaseApplication.getInstance().isTouristLogonMode(mAct,"")){
					UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "help_collect");
					new CollectAsyncTask().execute(position + "");
				}
			}
		});
		holder.resaveRl.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Forwarding also requires isTouristLogonMode to return false; the popup is
				// anchored on the host's bottom input bar.
				if( ! BaseApplication.getInstance().isTouristLogonMode(mAct,"")){
					UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "help_forward");
					showForwardWindow(info,mBottomReplyLL);
				}
			}
		});
		
		final UserData user = info.getUserData();
		// Avatar lookup order is the app-wide bitmap map keyed by URL first, then the image
		// loader. A null or empty avatar URL falls back to the bundled default avatar.
		if(info.getUserData().getAvatar()!= null && !info.getUserData().getAvatar().equals("")){
			Bitmap profileBitmap = BaseApplication.photoHm.get(info.getUserData().getAvatar());
			if (profileBitmap != null){
				holder.headerIv.setImageBitmap(profileBitmap);
			}else{
			    imageLoader.displayImage(info.getUserData().getAvatar(),holder.headerIv, DisplayImageOptionConfig.optionInfo(),new HeaderFirstDisplayListener());
			}
		}else{//采用默认头像
			holder.headerIv.setImageResource(R.drawable.default_avatar);
		}
		String timeStr = info.getCreateTime();
		// createTime is parsed as an epoch number held in a string. If parsing or formatting
		// throws, for example for a non-numeric value, the raw string is shown unchanged.
		try {
			timeStr = DateUtils.getTimestampString(MSDateUtil.timeStamp2Date(Long.parseLong(timeStr)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A reward of exactly "0" hides the bean badge with INVISIBLE, which keeps its space so
		// the header does not shift. Any other value is shown as the badge text.
		if("0".equals(info.getRewardNum())){
			holder.loveBeanLayout.setVisibility(View.INVISIBLE); 		
		}else{
			holder.loveBeanLayout.setVisibility(View.VISIBLE); 
			holder.loveBeanReward.setText(info.getRewardNum()); 
		}
		
		holder.timeTv.setText(timeStr+"");
		// The display name comes from UserUtils, which is given both the nick and the user id of
		// the poster.
		holder.nameTv.setText(UserUtils.getUserRemarkName(user.getNick(),user.getUserObjId()));
		holder.titleTv.setText(info.getTitle()+"");
		holder.contentTv.setText(info.getContent()+"");
		
		// Deleted posts get a fixed notice in place of their content, and the reply area is
		// hidden. They skip every binding below, so their avatar, delete link, counters and
		// attachments get no click listeners or values.
		if(info.getStatus()==0){
			holder.contentTv.setText("该收藏已被删除");
			holder.replyInfoLL.setVisibility(View.GONE);
		}else{
			holder.headerIv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(mAct,ContactCardActivity.class);
					intent.putExtra("key", user.getUserObjId());
					mAct.startActivity(intent);
				}
			});
			
			holder.deleteTv.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Deletion needs a non-guest session and a confirmation. Only the sure button
					// dismisses the dialog and starts DeleteHelpAsyncTask with the remote id and
					// the row position.
					if( ! BaseApplication.getInstance().isTouristLogonMode(mAct,"")){
						final CommonDialog warningDialog = new CommonDialog(mAct, "确定删除?" );		
						warningDialog.setTitle(BaseApplication.getInstance().getResources().getString(R.string.patientcircle_dlg_title));
						warningDialog.setSureClickListener(new OnClickListener() {
							public void onClick(View v) {
								warningDialog.dismiss();						
								UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "help_delete");
								new DeleteHelpAsyncTask().execute(info.getRemoteId(), position + "");
							}
						});
						warningDialog.setCancelClickListener(new OnClickListener() {
							public void onClick(View arg0) {
								warningDialog.dismiss();
							}
						});
						warningDialog.show();
					}
				}
			});
			
			// The counters are built by string concatenation, so whatever value the getters return
			// is shown after the fixed label.
			holder.replyNumTv.setText("回复 "+ info.getReplyNum()+"");
			holder.collectNumTv.setText("收藏 "+ info.getCollectNum()+"");
			holder.resaveNumTv.setText("转发 "+ info.getResaveNum()+"");
			// The collect icon mirrors the local collected flag, which CollectAsyncTask flips
			// after a successful request before it redraws.
			if(info.isCollected()){
				holder.collectNumIv.setImageResource(R.drawable.help_icon_collected);
			}else{
				holder.collectNumIv.setImageResource(R.drawable.help_icon_uncollect);
			}
			
			// The delete link appears only when the signed-in user's id equals the poster's id.
			if(PreferenceUtils.getInstance().getUserObjId().equals(user.getUserObjId())){
				holder.deleteTv.setVisibility(View.VISIBLE);
			}else{
				holder.deleteTv.setVisibility(View.GONE);
			}
			
			// Every attachment row and slot starts hidden. Slots use INVISIBLE so that a partly
			// filled row of three keeps its columns aligned.
			holder.midAttachLL.setVisibility(View.GONE);
			holder.midAttach1LL.setVisibility(View.GONE);
			holder.midAttach2LL.setVisibility(View.GONE);
			holder.midAttach3LL.setVisibility(View.GONE);
			holder.midAttach1Iv.setVisibility(View.INVISIBLE);
			holder.midAttach2Iv.setVisibility(View.INVISIBLE);
			holder.midAttach3Iv.setVisibility(View.INVISIBLE);
			holder.midAttach4Iv.setVisibility(View.INVISIBLE);
			holder.midAttach5Iv.setVisibility(View.INVISIBLE);
			holder.midAttach6Iv.setVisibility(View.INVISIBLE);
			holder.midAttach7Iv.setVisibility(View.INVISIBLE);
			holder.midAttach8Iv.setVisibility(View.INVISIBLE);
			holder.midAttach9Iv.setVisibility(View.INVISIBLE);
			if(null != info.getFileList() && info.getFileList().size() > 0){
				holder.midAttachLL.setVisibility(View.VISIBLE);
				holder.midAttach1LL.setVisibility(View.VISIBLE);
						// File count decides which rows of three are revealed: more than 6 files
						// show all three rows, 3 or fewer show only the first, and 4 to 6 show
						// two. For example, 5 files reveal rows one and two, fill slots 1 to 5 and
						// leave slot 6 invisible.
						if(info.getFileList().size() > 6){
							holder.midAttach2LL.setVisibility(View.VISIBLE);
							holder.midAttach3LL.setVisibility(View.VISIBLE);
						}else if(info.getFileList().size() <= 3){
							holder.midAttach2LL.setVisibility(View.GONE);
							holder.midAttach3LL.setVisibility(View.GONE);
						}else{
							holder.midAttach2LL.setVisibility(View.VISIBLE);
							holder.midAttach3LL.setVisibility(View.GONE);
						}
						// Index i fills slot i+1, and the switch has no case past 8, so files
						// beyond the ninth are not shown. Each filled slot gets the tag
						// "position,i". A voice file shows the voice icon; a picture uses the
						// cached bitmap or loads the mid-size URL.
						for (int i = 0; i < info.getFileList().size(); i++) {
							final FileData file = info.getFileList().get(i);
							switch (i) {
							case 0:
								holder.midAttach1Iv.setVisibility(View.VISIBLE);
								holder.midAttach1Iv.setTag(position + ","+i);
								if(null != file.getVoiceUrl() && !file.getVoiceUrl().equals("")){
									holder.midAttach1Iv.setImageResource(R.drawable.attach_voice);
								}else{
									Bitmap photoBitmap = BaseApplication.photoHm.get(file.getMidUrl());
									if (photoBitmap != null){
										holder.midAttach1Iv.setImageBitmap(photoBitmap);
									}else{
									    // On a cache miss, the loader fetches the mid-size URL and
									    // shows the gallery placeholder while the picture loads.
									    imageLoader.displayImage(file.getMidUrl(),holder.midAttach1Iv,
												DisplayImageOptionConfig.optionInfoImage(R.drawable.signin_local_gallry),new AnimateFirstDisplayListener());
									}
								}
								break;
							case 1:
								holder.midAttach2Iv.setVisibility(View.VISIBLE);
								holder.midAttach2Iv.setTag(position + ","+i);
								if(null != file.getVoiceUrl() && !file.getVoiceUrl().equals("")){
									holder.midAttach2Iv.setImageResource(R.drawable.attach_voice);
								}else{
									Bitmap photoBitmap2 = BaseApplication.photoHm.get(file.getMidUrl());
									if (photoBitmap2 != null){
										holder.midAttach2Iv.setImageBitmap(photoBitmap2);
									}else{
										imageLoader.displayImage(file.getMidUrl(),holder.midAttach2Iv,
												DisplayImageOptionConfig.optionInfoImage(R.drawable.signin_local_gallry),new AnimateFirstDisplayListener());
									}
								}
								break;
							case 2:
								holder.midAttach3Iv.setVisibility(View.VISIBLE);
								holder.midAttach3Iv.setTag(position + ","+i);
								if(null != file.getVoiceUrl() && !file.getVoiceUrl().equals("")){
									holder.midAttach3Iv.setImageResource(R.drawable.attach_voice);
								}else{
									Bitmap photoBitmap3 = BaseApplication.photoHm.get(file.getMidUrl());
									if (photoBitmap3 != null){
										holder.midAttach3Iv.setImageBitmap(photoBitmap3);
									}else{
										imageLoader.displayImage(file.getMidUrl(),holder.midAttach3Iv,
												DisplayImageOptionConfig.optionInfoImage(R.drawable.signin_local_gallry),new AnimateFirstDisplayListener());
									}
								}
								break;
							case 3:
								holder.midAttach4Iv.setVisibility(View.VISIBLE);
								holder.midAttach4Iv.setTag(position + ","+i);
								if(null != file.getVoiceUrl() && !file.getVoiceUrl().equals("")){
									holder.midAttach4Iv.setImageResource(R.drawable.attach_voice);
								}else{
									Bitmap photoBitmap4 = BaseApplication.photoHm.get(file.getMidUrl());
									if (photoBitmap4 != null){
										holder.midAttach4Iv.setImageBitmap(photoBitmap4);
									}else{
										imageLoader.displayImage(file.getMidUrl(),holder.midAttach4Iv,
												DisplayImageOptionConfig.optionInfoImage(R.drawable.signin_local_gallry),new AnimateFirstDisplayListener());
									}
								}
								break;
							case 4:
								holder.midAttach5Iv.setVisibility(View.VISIBLE);
								holder.midAttach5Iv.setTag(position + ","+i);
								if(null != file.getVoiceUrl() && !file.getVoiceUrl().equals("")){
									holder.midAttach5Iv.setImageResource(R.drawable.attach_voice);
								}else{
									Bitmap photoBitmap5 = BaseApplication.photoHm.get(file.getMidUrl());
									if (photoBitmap5 != null){
										holder.midAttach5Iv.setImageBitmap(photoBitmap5);
									}else{
										imageLoader.displayImage(file.getMidUrl(),holder.midAttach5Iv,
												DisplayImageOptionConfig.optionInfoImage(R.drawable.signin_local_gallry),new AnimateFirstDisplayListener());
									}
								}
								break;
							case 5:
								holder.midAttach6Iv.setVisibility(View.VISIBLE);
								holder.midAttach6Iv.setTag(position + ","+i);
								if(null != file.getVoiceUrl() && !file.getVoiceUrl().equals("")){
									holder.midAttach6Iv.setImageResource(R.drawable.attach_voice);
								}else{
									Bitmap photoBitmap6 = BaseApplication.photoHm.get(file.getMidUrl());
									if (photoBitmap6 != null){
										holder.midAttach6Iv.setImageBitmap(photoBitmap6);
									}else{
										imageLoader.displayImage(file.getMidUrl(),holder.midAttach6Iv,
												DisplayImageOptionConfig.optionInfoImage(R.drawable.signin_local_gallry),new AnimateFirstDisplayListener());
									}
								}
								break;
							case 6:
								holder.midAttach7Iv.setVisibility(View.VISIBLE);
								holder.midAttach7Iv.setTag(position + ","+i);
								if(null != file.getVoiceUrl() && !file.getVoiceUrl().equals("")){
									holder.midAttach7Iv.setImageResource(R.drawable.attach_voice);
								}else{
									Bitmap photoBitmap7 = BaseApplication.photoHm.get(file.getMidUrl());
									if (photoBitmap7 != null){
										holder.midAttach7Iv.setImageBitmap(photoBitmap7);
									}else{
										imageLoader.displayImage(file.getMidUrl(),holder.midAttach7Iv,
												DisplayImageOptionConfig.optionInfoImage(R.drawable.signin_local_gallry),new AnimateFirstDisplayListener());
									}
								}
								break;
							case 7:
								holder.midAttach8Iv.setVisibility(View.VISIBLE);
								holder.midAttach8Iv.setTag(position + ","+i);
								if(null != file.getVoiceUrl() && !file.getVoiceUrl().equals("")){
									holder.midAttach8Iv.setImageResource(R.drawable.attach_voice);
								}else{
									Bitmap photoBitmap8 = BaseApplication.photoHm.get(file.getMidUrl());
									if (photoBitmap8 != null){
										holder.midAttach8Iv.setImageBitmap(photoBitmap8);
									}else{
										imageLoader.displayImage(file.getMidUrl(),holder.midAttach8Iv,
												DisplayImageOptionConfig.optionInfoImage(R.drawable.signin_local_gallry),new AnimateFirstDisplayListener());
									}
								}
								break;
							case 8:
								holder.midAttach9Iv.setVisibility(View.VISIBLE);
								holder.midAttach9Iv.setTag(position + ","+i);
								if(null != file.getVoiceUrl() && !file.getVoiceUrl().equals("")){
									holder.midAttach9Iv.setImageResource(R.drawable.attach_voice);
								}else{
									Bitmap photoBitmap9 = BaseApplication.photoHm.get(file.getMidUrl());
									if (photoBitmap9 != null){
										holder.midAttach9Iv.setImageBitmap(photoBitmap9);
									}else{
										imageLoader.displayImage(file.getMidUrl(),holder.midAttach9Iv,
												DisplayImageOptionConfig.optionInfoImage(R.drawable.signin_local_gallry),new AnimateFirstDisplayListener());
									}
								}
								break;
							}
						}
			}else{
				holder.midAttachLL.setVisibility(View.GONE);
				holder.midAttach1LL.setVisibility(View.GONE);
				holder.midAttach2LL.setVisibility(View.GONE);
				holder.midAttach3LL.setVisibility(View.GONE);
			}
			// All nine slots get the listener, even hidden ones. An invisible slot receives no
			// taps, and each visible slot carries the tag that attachClickEvent needs.
			holder.midAttach1Iv.setOnClickListener(attachClickEvent);
			holder.midAttach2Iv.setOnClickListener(attachClickEvent);
			holder.midAttach3Iv.setOnClickListener(attachClickEvent);
			holder.midAttach4Iv.setOnClickListener(attachClickEvent);
			holder.midAttach5Iv.setOnClickListener(attachClickEvent);
			holder.midAttach6Iv.setOnClickListener(attachClickEvent);
			holder.midAttach7Iv.setOnClickListener(attachClickEvent);
			holder.midAttach8Iv.setOnClickListener(attachClickEvent);
			holder.midAttach9Iv.setOnClickListener(attachClickEvent);
			
			// Up to five reply rows are filled from the reply list by index. Rows for missing
			// replies stay GONE, and replies past the fifth are not shown.
			holder.replyInfoLL.setVisibility(View.VISIBLE);
			holder.reply1Rl.setVisibility(View.GONE);
			holder.reply2Rl.setVisibility(View.GONE);
			holder.reply3Rl.setVisibility(View.GONE);
			holder.reply4Rl.setVisibility(View.GONE);
			holder.reply5Rl.setVisibility(View.GONE);
			if(null != info.getReplyList() && info.getReplyList().size() > 0){
					for (int i = 0; i < info.getReplyList().size(); i++) {
						switch (i) {
						case 0:
							holder.reply1Rl.setVisibility(View.VISIBLE);
							// Each reply line is built by SmileUtils from the reply content, the
							// author's display name, the fixed reply word and the addressee's
							// name. The addressee name stays empty when there is no to-user or its
							// nick is null or empty.
							String userName0 = UserUtils.getUserRemarkName(info.getReplyList().get(0).getUserData().getNick(),info.getReplyList().get(0).getUserData().getUserObjId());;
							String toUserName0 = "";
							UserData toUserData0 = info.getReplyList().get(0).getToUserData();
							if(toUserData0 != null && toUserData0.getNick()!= null && !toUserData0.getNick().equals("")){
								toUserName0 = UserUtils.getUserRemarkName(toUserData0.getNick(),toUserData0.getUserObjId());;
							}
							holder.reply1ContentTv.setText(SmileUtils.getSmiledText(mAct, info.getReplyList().get(0).getContent(), userName0, "回复", toUserName0), BufferType.SPANNABLE);
							// Delete on long press is enabled only for a reply that belongs to the
							// current user and is not adopted; every reply still gets its content
							// set for copying.
							if(info.getReplyList().get(0).getUserData().getUserObjId().equals(PreferenceUtils.getInstance().getUserObjId()) && (!info.getReplyList().get(0).getAdopted())){//我的回复
								holder.reply1ContentTv.setDeleteAvaliable(true);
							}
							holder.reply1ContentTv.setCopyMsg(info.getReplyList().get(0).getContent());
							// An adopted reply shows the bean icon on its left. Bounds must be set
							// by hand, because setCompoundDrawables, unlike the
							// WithIntrinsicBounds variant, draws nothing for a drawable without
							// bounds.
							if(info.getReplyList().get(0).getAdopted()){
								Drawable iconCommentCorn = mAct.getResources().getDrawable(R.drawable.helpinfo_item_reply_corn);
								iconCommentCorn.setBounds(0, 0, iconCommentCorn.getMinimumWidth(), iconCommentCorn.getMinimumHeight());
								holder.reply1ContentTv.setCompoundDrawables(iconCommentCorn, null, null, null);
							}else{
								holder.reply1ContentTv.setCompoundDrawables(null, null, null, null);
							}
							break;
						// Cases 1 to 4 repeat case 0 for the next reply rows but do not set or
						// clear the adopted icon.
						case 1:
							holder.reply2Rl.setVisibility(View.VISIBLE);
							String userName1 = UserUtils.getUserRemarkName(info.getReplyList().get(1).getUserData().getNick(),info.getReplyList().get(1).getUserData().getUserObjId());;
							String toUserName1 = "";
							UserData toUserData1 = info.getReplyList().get(1).getToUserData();
							if(toUserData1 != null && toUserData1.getNick()!= null && !toUserData1.getNick().equals("")){
								toUserName1 = UserUtils.getUserRemarkName(toUserData1.getNick(),toUserData1.getUserObjId());;
							}
							holder.reply2ContentTv.setText(SmileUtils.getSmiledText(mAct, info.getReplyList().get(1).getContent(), userName1, "回复", toUserName1), BufferType.SPANNABLE);
							if(info.getReplyList().get(1).getUserData().getUserObjId().equals(PreferenceUtils.getInstance().getUserObjId()) && (!info.getReplyList().get(1).getAdopted())){//我的回复
								holder.reply2ContentTv.setDeleteAvaliable(true);
							}
							holder.reply2ContentTv.setCopyMsg(info.getReplyList().get(1).getContent());
							break;
						case 2:
							holder.reply3Rl.setVisibility(View.VISIBLE);
							String userName2 = UserUtils.getUserRemarkName(info.getReplyList().get(2).getUserData().getNick(),info.getReplyList().get(2).getUserData().getUserObjId());;
							String toUserName2 = "";
							UserData toUserData2 = info.getReplyList().get(2).getToUserData();
							if(toUserData2 != null && toUserData2.getNick()!= null && !toUserData2.getNick().equals("")){
								toUserName2 = UserUtils.getUserRemarkName(toUserData2.getNick(),toUserData2.getUserObjId());;
							}
							holder.reply3ContentTv.setText(SmileUtils.getSmiledText(mAct, info.getReplyList().get(2).getContent(), userName2, "回复", toUserName2), BufferType.SPANNABLE);
							if(info.getReplyList().get(2).getUserData().getUserObjId().equals(PreferenceUtils.getInstance().getUserObjId())&& (!info.getReplyList().get(2).getAdopted())){//我的回复
								holder.reply3ContentTv.setDeleteAvaliable(true);
							}
							holder.reply3ContentTv.setCopyMsg(info.getReplyList().get(2).getContent());
							break;
						case 3:
							holder.reply4Rl.setVisibility(View.VISIBLE);
							String userName3 = UserUtils.getUserRemarkName(info.getReplyList().get(3).getUserData().getNick(),info.getReplyList().get(3).getUserData().getUserObjId());;
							String toUserName3 = "";
							UserData toUserData3 = info.getReplyList().get(3).getToUserData();
							if(toUserData3 != null && toUserData3.getNick()!= null && !toUserData3.getNick().equals("")){
								toUserName3 = UserUtils.getUserRemarkName(toUserData3.getNick(),toUserData3.getUserObjId());;
							}
							holder.reply4ContentTv.setText(SmileUtils.getSmiledText(mAct, info.getReplyList().get(3).getContent(), userName3, "回复", toUserName3), BufferType.SPANNABLE);
							if(info.getReplyList().get(3).getUserData().getUserObjId().equals(PreferenceUtils.getInstance().getUserObjId())&& (!info.getReplyList().get(3).getAdopted())){//我的回复
								holder.reply4ContentTv.setDeleteAvaliable(true);
							}
							holder.reply4ContentTv.setCopyMsg(info.getReplyList().get(3).getContent());
							break;
						case 4:
							holder.reply5Rl.setVisibility(View.VISIBLE);
							String userName4 = UserUtils.getUserRemarkName(info.getReplyList().get(4).getUserData().getNick(),info.getReplyList().get(4).getUserData().getUserObjId());;
							String toUserName4 = "";
							UserData toUserData4 = info.getReplyList().get(4).getToUserData();
							if(toUserData4 != null && toUserData4.getNick()!= null && !toUserData4.getNick().equals("")){
								toUserName4 = UserUtils.getUserRemarkName(toUserData4.getNick(),toUserData4.getUserObjId());;
							}
							holder.reply5ContentTv.setText(SmileUtils.getSmiledText(mAct, info.getReplyList().get(4).getContent(), userName4, "回复", toUserName4), BufferType.SPANNABLE);
							if(info.getReplyList().get(4).getUserData().getUserObjId().equals(PreferenceUtils.getInstance().getUserObjId())&& (!info.getReplyList().get(4).getAdopted())){//我的回复
								holder.reply5ContentTv.setDeleteAvaliable(true);
							}
							holder.reply5ContentTv.setCopyMsg(info.getReplyList().get(4).getContent());
							break;
						}
					}
			}else{
				holder.reply1Rl.setVisibility(View.GONE);
				holder.reply2Rl.setVisibility(View.GONE);
				holder.reply3Rl.setVisibility(View.GONE);
				holder.reply4Rl.setVisibility(View.GONE);
				holder.reply5Rl.setVisibility(View.GONE);
			}
			// Tags with index 0 to 4 mark the five reply rows. Index 5 marks the extra row and the
			// reply button, which target the post itself, because the reply handlers look up a
			// reply author only for an index below 5.
			holder.reply1Rl.setTag(position + "," + 0);
			holder.reply2Rl.setTag(position + "," + 1);
			holder.reply3Rl.setTag(position + "," + 2);
			holder.reply4Rl.setTag(position + "," + 3);
			holder.reply5Rl.setTag(position + "," + 4);
			holder.reply6Rl.setTag(position + "," + 5);
			holder.replyBtn.setTag(position + "," + 5);
			holder.reply1Rl.setOnClickListener(replyEvent);
			holder.reply2Rl.setOnClickListener(replyEvent);
			holder.reply3Rl.setOnClickListener(replyEvent);
			holder.reply4Rl.setOnClickListener(replyEvent);
			holder.reply5Rl.setOnClickListener(replyEvent);
			holder.replyBtn.setOnClickListener(replyEvent);
			holder.reply6Rl.setOnClickListener(replyEvent);
			
			// The reply text views carry the same tags, because TextViewExt sends its click and
			// long-press callbacks to extListener with the view itself.
			holder.reply1ContentTv.setTag(position + "," + 0);
			holder.reply2ContentTv.setTag(position + "," + 1);
			holder.reply3ContentTv.setTag(position + "," + 2);
			holder.reply4ContentTv.setTag(position + "," + 3);
			holder.reply5ContentTv.setTag(position + "," + 4);
			
			holder.reply1ContentTv.setListener(extListener);
			holder.reply2ContentTv.setListener(extListener);
			holder.reply3ContentTv.setListener(extListener);
			holder.reply4ContentTv.setListener(extListener);
			holder.reply5ContentTv.setListener(extListener);
		}
      return itemView;  
    }
    
	/**
	 * Groups the child views looked up for one row so that getView can bind them through fields. A
	 * new holder is created on every getView call.
	 */
	static class ViewHolder{
	    public RelativeLayout itemLL;
		public RoundedImageView headerIv;
		public LinearLayout loveBeanLayout; 
		public TextView loveBeanReward; 
		public TextView timeTv;
		public TextView deleteTv;
		public TextView nameTv;
		public TextView titleTv;
		public TextView contentTv;
		private TextView replyNumTv;
		private TextView collectNumTv;
		private ImageView collectNumIv;
		private TextView similarTv;
		private ImageView similarIv;
		private TextView resaveNumTv;
		public LinearLayout collectRl;
		public LinearLayout resaveRl;
		
		public ImageView midAttach1Iv;
		public ImageView midAttach2Iv;
		public ImageView midAttach3Iv;
		public ImageView midAttach4Iv;
		public ImageView midAttach5Iv;
		public ImageView midAttach6Iv;
		public ImageView midAttach7Iv;
		public ImageView midAttach8Iv;
		public ImageView midAttach9Iv;
		public LinearLayout midAttach1LL;
		public LinearLayout midAttach2LL;
		public LinearLayout midAttach3LL;
		public LinearLayout midAttachLL;
		public LinearLayout replyInfoLL;
		
		private TextViewExt reply1ContentTv;
		private TextViewExt reply2ContentTv;
		private TextViewExt reply3ContentTv;
		private TextViewExt reply4ContentTv;
		private TextViewExt reply5ContentTv;
		private RelativeLayout reply1Rl;
		private RelativeLayout reply2Rl;
		private RelativeLayout reply3Rl;
		private RelativeLayout reply4Rl;
		private RelativeLayout reply5Rl;
		private RelativeLayout reply6Rl;
		private Button replyBtn;
}
	
	/**
	 * Opens the host's bottom input bar for the target held in mRemoteId and mUserId. Unless
	 * BaseApplication.isSameReply reports the same target, the draft is cleared and the hint is
	 * set to the title, or emptied when the title is null or empty. This keeps text typed for one
	 * target from carrying over to another.
	 */
	private void showCommentView(String title){
		if (!BaseApplication.isSameReply(this.mRemoteId, this.mUserId)) {
			mEditTextContent.setText("");
			if (title != null && !title.equals("")) {
				mEditTextContent.setHint(title);
			} else {
				mEditTextContent.setHint("");
			}
		}
		mBottomReplyLL.setVisibility(View.VISIBLE);
		mBottomReplyLL.requestFocus();
		mEditTextContent.requestFocus();
		// The keyboard request is posted so that it runs after the bar has become visible and
		// focused; showSoftInput acts on a focused, shown view.
		mBottomReplyLL.post(new Runnable() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) mEditTextContent.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(mEditTextContent, 0);
			}
		});
	}
	
	/**
	 * Deletes a post on the server. Its parameters are the remote id and the row position as a
	 * string, and a waiting dialog is shown while the request runs.
	 */
	private class DeleteHelpAsyncTask extends AsyncTask<String, String, String> {
		HelpApi helpApi = new HelpApi();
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
			// The position is parsed on the worker thread and used on the UI thread. Whatever
			// entry sits at that index when the result arrives is removed.
			position = Integer.valueOf(params[1]);
			return helpApi.deleteHelpInfoPost(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			// The API returns the literal "Request Success" on success. Any other string is
			// treated as an error message and shown as a toast, and the waiting dialog is closed
			// on both paths.
			if (result.equals("Request Success")) {
				if(waitingDlg != null){
					waitingDlg.closeDlg();
				}
				mDataList.remove(position);
				notifyDataSetChanged();
			}else {
				if(waitingDlg != null){
					waitingDlg.closeDlg();
				}
				Toast.makeText(BaseApplication.getInstance(), result, Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}

	}
	
	/**
	 * Toggles the collected state of the post at the given position. A post that is already
	 * collected calls collectDelete, otherwise optionGet runs; on success the local count and flag
	 * are flipped.
	 */
	private class CollectAsyncTask extends AsyncTask<String, String, String> {
		OptionApi infoApi = new OptionApi();
		int pos = 0;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(String... params) {
			pos = Integer.valueOf(params[0]);
			return mDataList.get(pos).isCollected() ? infoApi.collectDelete(7, mDataList.get(pos).getRemoteId()) :
				infoApi.optionGet(mDataList.get(pos).getRemoteId(),2,7);
		}
		
		@Override
		protected void onPostExecute(String result) {
			// The flag is read again here, before it is flipped, so the count moves in the
			// matching direction. For example, not collected with count 4 becomes collected with
			// count 5, and collected with count 5 becomes not collected with count 4.
			if (result.equals("Request Success")) {
				try {
					if (mDataList.get(pos).isCollected()) {
						mDataList.get(pos).setCollectNum(mDataList.get(pos).getCollectNum() - 1);
					} else {
						mDataList.get(pos).setCollectNum(mDataList.get(pos).getCollectNum() + 1);
					}
					mDataList.get(pos).setCollected(!mDataList.get(pos).isCollected());
					notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}else {
				Toast.makeText(BaseApplication.getInstance(), result, Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Attachment view of the voice clip playing now or played last. All rows share this field, so
	 * at most one view is tracked; playMusic animates it and the completion listener stops it.
	 */
	private ImageView voiceImageView;
	private OnClickListener attachClickEvent = new OnClickListener(){
		@Override
		public void onClick(View v) {
			// The "position,index" tag from getView gives the post and the file's index within its
			// full file list.
			String[] posInfo = v.getTag().toString().split(",");
			int pos = Integer.valueOf(posInfo[0]);
			int index = Integer.valueOf(posInfo[1]);
			final HelpInfoData infoData = mDataList.get(pos);
			final FileData fileData = infoData.getFileList().get(index);
			// A voice file stops the animation on the previous view, makes this view the current
			// one, then fetches and plays the audio in the background.
			if(null != fileData.getVoiceUrl() && !fileData.getVoiceUrl().equals("")){
				BaseApplication.getInstance().stopAnim(voiceImageView);
				voiceImageView = (ImageView) v; 
				PlayVoiceAsyncTask voiceVisibleAsyncTask = new PlayVoiceAsyncTask();
				voiceVisibleAsyncTask.execute(fileData.getVoiceUrl() + "");
			}else{
				// Pictures open the pager with the big URLs of the non-voice files only, so the
				// index is remapped into that shorter list by matching big URLs. For example,
				// files [voice, A, B] with a tap on B (index 2) give urls [A, B] and index 1. A
				// null big URL never matches, so the original index is kept.
				List<FileData> nonVoiceList = infoData.getNonVoiceList();
				String[] midUrls = new String[nonVoiceList.size()];
				for(int i=0;i<nonVoiceList.size();i++){
					midUrls[i] = nonVoiceList.get(i).getBigUrl();
					if(fileData.getBigUrl() != null && fileData.getBigUrl().equals(nonVoiceList.get(i).getBigUrl())){
						index = i;
					}
				}
				Intent i = new Intent(mAct,PVImagePagerActivity.class);
				i.putExtra("image_urls", midUrls);
				i.putExtra("image_index",index);
				mAct.startActivity(i);
			}
		}
	};
	
	/**
	 * Makes sure a voice file is in the audio cache folder, downloading it when it is absent or
	 * empty, then plays it from the UI thread.
	 */
	private class PlayVoiceAsyncTask extends AsyncTask<String, String, String>{
		FcommonApi fcommonApi = new FcommonApi();
		String fileUrl = "";
		String fileName = "";
		@Override
		protected void onPreExecute() {	
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(String... params) {
			fileUrl = params[0];
			try {
				// The cache file name is the last 18 characters of the URL plus ".mp3". For a URL
				// shorter than 18 characters, substring throws and the last 10 characters are used
				// instead. For example, a 30-character URL gives characters 12 to 29 plus ".mp3".
				fileName = fileUrl.substring(fileUrl.length()-18)+".mp3";
			} catch (Exception e) {
				fileName = fileUrl.substring(fileUrl.length()-10)+".mp3";
			}
			String result = "";
			File file = new File(ConstData.AUDIO_PATH_CACHE + fileName);
			// A cached file that exists with non-zero length counts as success without any network
			// request; otherwise the download's result string decides the outcome.
			if(file.exists() && file.length()>0){
				result = "Request Success";
			}else{
				file.deleteOnExit();
				result = fcommonApi.downloadFromUrl(fileUrl, ConstData.AUDIO_PATH_CACHE, fileName);//下载音频文件
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {	
			// Only the "Request Success" result plays the cached file; any other result is shown
			// as a toast.
			if (result.equals("Request Success")) {
				playMusic(ConstData.AUDIO_PATH_CACHE + fileName);
			}else {
				Toast.makeText(BaseApplication.getInstance(), result, Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * 播放语音
	 * 
	 * @param name
	 */
	private void playMusic(String name) {
		// Plays a local file on the app-wide MediaPlayer. A running clip is stopped, the player is
		// reset to idle so a new data source can be set, then it is prepared synchronously and
		// started. voiceImageView starts animating before preparation; completion or any exception
		// stops the animation.
		try {
			if (BaseApplication.getMediaPlayer().isPlaying()) {
				BaseApplication.getMediaPlayer().stop();
			}
			BaseApplication.getInstance().startAnim(voiceImageView);
			BaseApplication.getMediaPlayer().reset();
			BaseApplication.getMediaPlayer().setDataSource(name);
			BaseApplication.getMediaPlayer().prepare();
			BaseApplication.getMediaPlayer().start();
			// The listener reads voiceImageView when playback completes, so it stops whichever
			// view is current at that moment.
			BaseApplication.getMediaPlayer().setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					BaseApplication.getInstance().stopAnim(voiceImageView);
				}
			});
	
		} catch (Exception e) {
			e.printStackTrace();
			BaseApplication.getInstance().stopAnim(voiceImageView);
		}
	}
	
	/**
	 * 回复点击事件
	 */
	private OnClickListener replyEvent = new OnClickListener(){
		// Handles taps on a reply row, the extra row or the reply button. It resets the target,
		// finds the post from the tag and, for index 0 to 4, takes that reply's author as
		// addressee with a hint of the reply word plus the nick. If the reply list has no entry at
		// that index, the inner try swallows the error and the bar still opens for the post.
		@Override
		public void onClick(View v) {
			if( ! BaseApplication.getInstance().isTouristLogonMode(mAct,"")){
				String posInfo = (String) v.getTag();
				try {
					mRemoteId = "";
					mUserId = "";
					String title = "";
					// A null or empty tag opens nothing, and the target stays reset to empty
					// strings.
					if(null != posInfo && !posInfo.equals("")){
						String[] posStrs = posInfo.split(",");
						HelpInfoData helpInfo = mDataList.get(Integer.valueOf(posStrs[0]));
						mRemoteId = helpInfo.getRemoteId();
						try {
							if (Integer.valueOf(posStrs[1]).intValue() < 5) {
								UserData userData = helpInfo.getReplyList().get(Integer.valueOf(posStrs[1])).getUserData();
								mUserId = userData.getUserObjId();
								title = "回复" + userData.getNick();
							}
						} catch (Exception e) {
						}
						showCommentView(title);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	/**
	 * Receives callbacks from the TextViewExt reply texts. A click behaves like replyEvent, and a
	 * long press deletes a reply that belongs to the signed-in user.
	 */
	private TextViewExt.Listener extListener = new TextViewExt.Listener(){
		@Override
		public void onClickReplyListner(View view) {
			if( ! BaseApplication.getInstance().isTouristLogonMode(mAct,"")){
				String posInfo = (String) view.getTag();
				try {
					mRemoteId = "";
					mUserId = "";
					String title = "";
					if(!StringUtil.isEmpty(posInfo)){
						String[] posStrs = posInfo.split(",");
						HelpInfoData helpInfo = mDataList.get(Integer.valueOf(posStrs[0]));
						mRemoteId = helpInfo.getRemoteId();
						try {
							if (Integer.valueOf(posStrs[1]).intValue() < 5) {
								UserData userData = helpInfo.getReplyList().get(Integer.valueOf(posStrs[1])).getUserData();
								mUserId = userData.getUserObjId();
								title = "回复" + userData.getNick();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						showCommentView(title);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onLongClickDeleteListner(View view) {
			// Finds the reply's remote id from the tag, then starts the delete only when the
			// reply's author is the signed-in user. The task gets the reply id, the number 3 as a
			// string and the post id, in that order.
			if( ! BaseApplication.getInstance().isTouristLogonMode(mAct,"")){
				String posInfo = (String) view.getTag();
				try {
					mRemoteId = "";
					mUserId = "";
					if(!StringUtil.isEmpty(posInfo)){
						String[] posStrs = posInfo.split(",");
						HelpInfoData helpInfo = mDataList.get(Integer.valueOf(posStrs[0]));
						mRemoteId = helpInfo.getRemoteId();
						mReplyId = helpInfo.getReplyList().get(Integer.valueOf(posStrs[1])).getRemoteId();
						try {
							if (Integer.valueOf(posStrs[1]).intValue() < 5) {
								UserData userData = helpInfo.getReplyList().get(Integer.valueOf(posStrs[1])).getUserData();
								mUserId = userData.getUserObjId();
								if(mUserId.equals(PreferenceUtils.getInstance().getUserObjId())){
									new deleteReplyAsyncTask().execute(mReplyId,String.valueOf(3),mRemoteId);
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
	 * Deletes one reply on the server. Its parameters are the reply id, a number in string form
	 * and the parent post id, in that order; on success the reply is also removed locally.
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
			return replyApi.deleteReply(replyId, Integer.parseInt(params[1]), parentId);
		}

		@Override
		protected void onPostExecute(String result) {
			if (result.equals("Request Success")) {
				//界面刷新
				Iterator<HelpInfoData> it1 = mDataList.iterator();
				// Every post whose id matches the parent is searched, and matching replies are
				// removed through the iterator, which avoids the ConcurrentModificationException
				// that list.remove inside the loop would raise.
				while (it1.hasNext()) {
					HelpInfoData helpInfo = (HelpInfoData) it1.next();
					if(helpInfo.getRemoteId().equals(parentId)){
						List<ReplyData> replyDataList = helpInfo.getReplyList();
						Iterator<ReplyData> it = replyDataList.iterator();
						while (it.hasNext()) {
							ReplyData replyData = (ReplyData) it.next();
							if(replyData.getRemoteId().equals(replyId)){
								it.remove();	
							}
						}
					}
				}
				notifyDataSetChanged();		
			}else {
				Toast.makeText(BaseApplication.getInstance(), result, Toast.LENGTH_SHORT).show();
			}
			// The waiting dialog is closed after either outcome, so on failure the toast comes
			// first.
			if(dialog != null)
				dialog.closeDlg();
			super.onPostExecute(result);
		}
	}
	
	/**
	 * 显示转发的窗口
	 * 
	 */
	private void showForwardWindow(final HelpInfoData mInfoData,View parent) {
		// Shows a bottom popup with four forward choices. Making it focusable and
		// outside-touchable lets a tap outside it or the back key dismiss it, and the dismiss
		// listener resets the window alpha to 1.
		final PopupWindow mPopuWindow = new PopupWindow(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		mPopuWindow.setOutsideTouchable(true);
		mPopuWindow.setFocusable(true);
		mPopuWindow.update();
		mPopuWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = mAct.getWindow().getAttributes();
				lp.alpha = 1f;
				mAct.getWindow().setAttributes(lp);
			}
		});
		// The whole popup view fades in while the button panel slides up from the bottom.
		final RelativeLayout view = (RelativeLayout) LayoutInflater.from(mAct).inflate(R.layout.forward_item_popupwindows, null, false);
		view.startAnimation(AnimationUtils.loadAnimation(mAct, R.anim.album_fade_in));
		LinearLayout ll_forward_popup = (LinearLayout) view.findViewById(R.id.ll_forward_popup);
		ll_forward_popup.startAnimation(AnimationUtils.loadAnimation(mAct, R.anim.album_push_bottom_in_2));
		Button dynamicBtn = (Button)view.findViewById(R.id.forward_item_dynamic);
		Button groupBtn = (Button)view.findViewById(R.id.forward_item_group);
		Button friendBtn = (Button)view.findViewById(R.id.forward_item_friend);
		Button cancelBtn = (Button)view.findViewById(R.id.forward_item_cancel);
		
		dynamicBtn.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				// The feed option opens the forward dialog first, which raises the forward count
				// only when the user presses send.
				showForwardDyn(mInfoData);
				mPopuWindow.dismiss();
			}
		});
		
		groupBtn.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				// Group forwarding passes a serializable ForwardBean to the selection screen,
				// including the first file's small image when one exists. The forward count is
				// raised locally as soon as that screen opens, without waiting for a send.
				Intent it=new Intent(BaseApplication.getInstance(), SelectFriendOrGroupActivity.class);
				it.putExtra("selectType", ConstData.GROUP_TYPE);
				ForwardBean forwardBean = new ForwardBean();
				forwardBean.setId(mInfoData.getRemoteId());
				forwardBean.setTitle(mInfoData.getTitle());
				forwardBean.setContent(mInfoData.getContent());
				if(mInfoData.getFileList() != null && !mInfoData.getFileList().isEmpty()){
					forwardBean.setImg(mInfoData.getFileList().get(0).getSmallUrl());
				}
				forwardBean.setType(String.valueOf(ConstData.HELP_TYPE));
				Bundle bundle = new Bundle();
				bundle.putSerializable("forwardBean", forwardBean);
				it.putExtras(bundle);
				mAct.startActivity(it);
				mPopuWindow.dismiss();
				mInfoData.setResaveNum(mInfoData.getResaveNum()+1);
				notifyDataSetChanged();
			}
		});
		
		friendBtn.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				// Works like the group button but with the friend selection type.
				Intent it=new Intent(BaseApplication.getInstance(), SelectFriendOrGroupActivity.class);
				it.putExtra("selectType", ConstData.FRIEND_TYPE);
				ForwardBean forwardBean = new ForwardBean();
				forwardBean.setId(mInfoData.getRemoteId());
				forwardBean.setTitle(mInfoData.getTitle());
				forwardBean.setContent(mInfoData.getContent());
				if(mInfoData.getFileList() != null && !mInfoData.getFileList().isEmpty()){
					forwardBean.setImg(mInfoData.getFileList().get(0).getSmallUrl());
				}
				forwardBean.setType(String.valueOf(ConstData.HELP_TYPE));
				Bundle bundle = new Bundle();
				bundle.putSerializable("forwardBean", forwardBean);
				it.putExtras(bundle);
				mAct.startActivity(it);
				mPopuWindow.dismiss();
				mInfoData.setResaveNum(mInfoData.getResaveNum()+1);
				notifyDataSetChanged();
			}
		});
		
		cancelBtn.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				mPopuWindow.dismiss();
			}
		});
		
		mPopuWindow.setContentView(view);
		// A transparent ColorDrawable is set as the background because PopupWindow on older
		// Android versions needs one to react to outside touches.
		ColorDrawable cd = new ColorDrawable(0);
		mPopuWindow.setBackgroundDrawable(cd);
		mPopuWindow.setWidth(LayoutParams.FILL_PARENT);
		mPopuWindow.setHeight(LayoutParams.WRAP_CONTENT);

		// 显示窗口
		mPopuWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0); // 设置layout在PopupWindow中显示的位置
		// The window alpha is set to 1, the same value the dismiss listener restores, so the
		// activity behind the popup is not dimmed.
		WindowManager.LayoutParams lp = mAct.getWindow().getAttributes();
		lp.alpha = 1.0f;
		mAct.getWindow().setAttributes(lp);
		mPopuWindow.update();
	}
	

	/**
	 * 转发到动态
	 * 
	 */
	public void showForwardDyn(final HelpInfoData mInfoData) {
		// Builds the forward-to-feed dialog. The AlertDialog is shown before its window content is
		// replaced, because showing it installs the dialog's own layout, which would otherwise
		// overwrite the custom one.
		final AlertDialog dlg = new AlertDialog.Builder(mAct).create();
		dlg.show();
		Window view  = dlg.getWindow();
		view.setContentView(R.layout.act_forward);
		
		ImageView userPhotoId = (ImageView) view.findViewById(R.id.userPhotoId);
		TextView forwardTitleId = (TextView) view.findViewById(R.id.forwardTitleId);
		TextView forwardContentId = (TextView) view.findViewById(R.id.forwardContentId);
		final EditText forwardSayId = (EditText) view.findViewById(R.id.forwardSayId);
		TextView forwardCancel = (TextView) view.findViewById(R.id.forward_cancel);
		TextView forwardSend = (TextView) view.findViewById(R.id.forward_send);
		// The preview uses the first file's small image when files exist, otherwise the launcher
		// icon.
		if(mInfoData.getFileList() != null && mInfoData.getFileList().size()>0){
			imageLoader.displayImage(mInfoData.getFileList().get(0).getSmallUrl(),userPhotoId, DisplayImageOptionConfig.optionInfo(),new AnimateFirstDisplayListener());
		}else{
			userPhotoId.setImageResource(R.drawable.ic_launcher);
		}
		
		forwardTitleId.setText(mInfoData.getTitle());
		forwardContentId.setText(mInfoData.getContent());
		forwardSend.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				// Send packs the user's comment, the help type constant, the post id, the first
				// image if any, the title, the content and isParse 1 into JSON, then hands it to
				// ForwardPostAsyncTask. On a JSONException the partly filled object is still sent.
				JSONObject contJsonObject = new JSONObject();
				try {
					contJsonObject.put("forwardContent", forwardSayId.getText().toString());
					contJsonObject.put("type", ConstData.HELP_TYPE);
					contJsonObject.put("id", mInfoData.getRemoteId());
					if(mInfoData.getFileList() != null && mInfoData.getFileList().size()>0)
						contJsonObject.put("img", mInfoData.getFileList().get(0).getSmallUrl());
					contJsonObject.put("title", mInfoData.getTitle());
					contJsonObject.put("content", mInfoData.getContent());
					contJsonObject.put("isParse", 1);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				new ForwardPostAsyncTask(BaseApplication.getInstance()).execute(contJsonObject.toString());
				// The count is raised locally at once. The keyboard is hidden first and the dialog
				// is closed 200 ms later, so the keyboard is gone before the window disappears.
				mInfoData.setResaveNum(mInfoData.getResaveNum()+1);
				notifyDataSetChanged();
				closeInputMethod(v);
				closeDialogDelay(dlg,200);
			}
		});
		
		forwardCancel.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				closeInputMethod(v);
				closeDialogDelay(dlg,200);
			}
		});
		
		// AlertDialog windows carry FLAG_ALT_FOCUSABLE_IM by default, which keeps the keyboard
		// away from an EditText. Clearing it and asking for a visible soft input lets the comment
		// field accept text.
		dlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		asyncInputMethodWindow(forwardSayId);
	}

	/**
	 * 切换输入法窗口
	 * 
	 * @param view
	 */
	private void asyncInputMethodWindow(View view) {
		// Posts a keyboard toggle that runs after the current message, once the dialog's field is
		// laid out. toggleSoftInput shows the keyboard when it is hidden and hides it when it is
		// shown.
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) mAct.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 0);
	}
	
	/**
	 * 关闭输入法窗口
	 * 
	 * @param view
	 */
	protected void closeInputMethod(View view) {
		// Hides the keyboard for the given view's window, then hides it again if the manager still
		// reports an active input.
		InputMethodManager imm = (InputMethodManager) mAct.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		boolean isOpen = imm.isActive();
		if (isOpen) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
	
	/**
	 * Dismisses the dialog after the given delay using a Handler bound to the calling thread's
	 * Looper, so the caller needs a thread with a Looper, as the click handlers here have. A null
	 * dialog is ignored.
	 */
	public void closeDialogDelay(final AlertDialog dialog, int delayMillis) {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if(null == dialog){
					
				}else{
					dialog.dismiss(); 
				}
			}
		}, delayMillis);
	}
}
