/*
 * Binds a list of DynamicData feed posts to list rows and handles every action a row offers.
 * getView builds each row from scratch: the author, the time, either the post text or a card for
 * forwarded content, up to nine attachment slots, the praise names and up to five replies.
 * Collect, praise and delete run as AsyncTasks that change the shared mDataList and then call
 * notifyDataSetChanged. Comment and reply actions store the target post and user in mRemoteId and
 * mUserId, then open the caller's bottom reply panel. Row views carry "position,index" string tags
 * that the shared listeners split to find the post and the attachment or reply. Voice attachments
 * are cached as files and then played on the app-wide MediaPlayer.
 */
package com.mi.mobile.patient.fragments.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.Toast;

import com.easemob.util.DateUtils;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.ConstData;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.act.contacts.ContactCardActivity;
import com.mi.mobile.patient.act.dynamic.DynamicDetailActivity;
import com.mi.mobile.patient.act.help.HelpInfoDetailActivity;
import com.mi.mobile.patient.act.webview.WebDetailActivity;
import com.mi.mobile.patient.act.webview.WebViewActivity;
import com.mi.mobile.patient.api.DynamicApi;
import com.mi.mobile.patient.api.FcommonApi;
import com.mi.mobile.patient.api.OptionApi;
import com.mi.mobile.patient.api.ReplyApi;
import com.mi.mobile.patient.data.DynamicData;
import com.mi.mobile.patient.data.FileData;
import com.mi.mobile.patient.data.ReplyData;
import com.mi.mobile.patient.data.UserData;
import com.mi.mobile.patient.hxutils.PreferenceUtils;
import com.mi.mobile.patient.hxutils.SmileUtils;
import com.mi.mobile.patient.hxutils.UserUtils;
import com.mi.mobile.patient.hxwidget.PasteEditText;
import com.mi.mobile.patient.photoview.act.PVImagePagerActivity;
import com.mi.mobile.patient.service.ListenNetState;
import com.mi.mobile.patient.utils.MSDateUtil;
import com.mi.mobile.patient.utils.StringUtil;
import com.mi.mobile.patient.utils.imageloader.AnimateFirstDisplayListener;
import com.mi.mobile.patient.utils.imageloader.DisplayImageOptionConfig;
import com.mi.mobile.patient.utils.imageloader.HeaderFirstDisplayListener;
import com.mi.mobile.patient.view.dialog.CommonDialog;
import com.mi.mobile.patient.view.dialog.WaitingDialog;
import com.mi.mobile.patient.view.roundedimageview.RoundedImageView;
import com.mi.mobile.patient.view.wxcomment.WXActionItem;
import com.mi.mobile.patient.view.wxcomment.WXPopup;
import com.mi.mobile.patient.view.wxcomment.WXPopup.OnItemOnClickListener;
import com.mi.mobile.patient.view.wxcomment.WXUtil;
import com.mi.mobile.patient.widget.TextViewExt;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TabMainDynamicAdapter extends BaseAdapter {
    
	private Activity mAct;
	/**
	 * Backing list for every row. The async tasks index it by position and change it in place, so
	 * positions and contents are only valid while the list keeps the order it had when the row was
	 * drawn.
	 */
	private List<DynamicData> mDataList;
	private LayoutInflater mInflater=null;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	private LinearLayout mBottomReplyLL;
	private PasteEditText mEditTextContent;
	
	/**
	 * Target of the pending comment: the post's remote id and, for a reply to a reply, the
	 * replied-to user's id (empty when commenting on the post itself). Set by the popup comment
	 * action, replyEvent and extListener, and read back through the two getters below.
	 */
	private String mRemoteId;
	private String mUserId;
	/**
	 * Written only by the long-press delete path, which passes it to deleteReplyAsyncTask as the
	 * id of the reply to remove.
	 */
	private String mReplyId;

	/**
	 * The reply panel and its edit box belong to the caller. The adapter only toggles the panel's
	 * visibility and edits the box's text, hint and focus. A null list becomes an empty list, so
	 * getCount returns 0 rather than failing. A non-null list is kept by reference, so changes
	 * made here (removed posts, flipped flags) are seen by the caller, and the caller's changes
	 * are seen here.
	 */
	public TabMainDynamicAdapter(Activity act, List<DynamicData> dataList, LinearLayout bottomReplyLL, PasteEditText editTextContent) {
		mBottomReplyLL = bottomReplyLL;
		mEditTextContent = editTextContent;
		mAct = act;
		mInflater = LayoutInflater.from(mAct);
		if(null == dataList){
			mDataList = new ArrayList<DynamicData>();
		}else{
			mDataList = dataList;
		}
	}
	
	/**
	 * Returns the post id last chosen by a comment or reply action. It is empty after a reply tap
	 * whose tag could not be parsed, and null before any action has run.
	 */
	public String getInfoRemoteId(){
		return mRemoteId;
	}
	
	public String getReplyUserId(){
		return mUserId;
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override  
    public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder=new ViewHolder();
		View view = mInflater.inflate(R.layout.tabmain_dynamic_list_item, null);
		
		holder.itemLL = (LinearLayout)view.findViewById(R.id.tabmain_dynamic_item_item_ll);
		holder.smallItemRl = (RelativeLayout)view.findViewById(R.id.tabmain_dynamic_item_1_rl);
        holder.headerIv = (RoundedImageView)view.findViewById(R.id.tabmain_dynamic_item_1_header_iv);
        holder.topTimeTv = (TextView)view.findViewById(R.id.tabmain_dynamic_item_1_time_tv);
        holder.deleteTv = (TextView)view.findViewById(R.id.dynamic_item_1_delete_tv);
        holder.topNameTv = (TextView)view.findViewById(R.id.tabmain_dynamic_item_1_name_tv);
        
        holder.midContentTv = (TextView)view.findViewById(R.id.tabmain_dynamic_item_2_content_tv);
		holder.midAttach1Iv = (ImageView)view.findViewById(R.id.attach_item_attach1_1_iv);
		holder.midAttach2Iv = (ImageView)view.findViewById(R.id.attach_item_attach1_2_iv);
		holder.midAttach3Iv = (ImageView)view.findViewById(R.id.attach_item_attach1_3_iv);
		holder.midAttach4Iv = (ImageView)view.findViewById(R.id.attach_item_attach2_1_iv);
		holder.midAttach5Iv = (ImageView)view.findViewById(R.id.attach_item_attach2_2_iv);
		holder.midAttach6Iv = (ImageView)view.findViewById(R.id.attach_item_attach2_3_iv);
		holder.midAttach7Iv = (ImageView)view.findViewById(R.id.attach_item_attach3_1_iv);
		holder.midAttach8Iv = (ImageView)view.findViewById(R.id.attach_item_attach3_2_iv);
		holder.midAttach9Iv = (ImageView)view.findViewById(R.id.attach_item_attach3_3_iv);
		holder.midAttach1LL = (LinearLayout)view.findViewById(R.id.attach_item_attach1_ll);
		holder.midAttach2LL = (LinearLayout)view.findViewById(R.id.attach_item_attach2_ll);
		holder.midAttach3LL = (LinearLayout)view.findViewById(R.id.attach_item_attach3_ll);
		holder.midAttachLL = (LinearLayout)view.findViewById(R.id.tabmain_dynamic_item_2_attachment_ll);
		
        holder.replyInfoRl = (LinearLayout)view.findViewById(R.id.tabmain_dynamic_item_reply_ll);
		holder.praiseRl = (RelativeLayout)view.findViewById(R.id.tabmain_dynamic_item_reply_praise_rl);
		holder.praiseTv = (TextView)view.findViewById(R.id.tabmain_dynamic_item_reply_praisenames_tv);
		holder.reply1Rl = (RelativeLayout)view.findViewById(R.id.tabmain_dynamic_item_reply_1_rl);
		holder.reply2Rl = (RelativeLayout)view.findViewById(R.id.tabmain_dynamic_item_reply_2_rl);
		holder.reply3Rl = (RelativeLayout)view.findViewById(R.id.tabmain_dynamic_item_reply_3_rl);
		holder.reply4Rl = (RelativeLayout)view.findViewById(R.id.tabmain_dynamic_item_reply_4_rl);
		holder.reply5Rl = (RelativeLayout)view.findViewById(R.id.tabmain_dynamic_item_reply_5_rl);
		holder.reply1ContentTv = (TextViewExt) view.findViewById(R.id.tabmain_dynamic_item_reply_1_content_tv);
		holder.reply2ContentTv = (TextViewExt) view.findViewById(R.id.tabmain_dynamic_item_reply_2_content_tv);
		holder.reply3ContentTv = (TextViewExt) view.findViewById(R.id.tabmain_dynamic_item_reply_3_content_tv);
		holder.reply4ContentTv = (TextViewExt) view.findViewById(R.id.tabmain_dynamic_item_reply_4_content_tv);
		holder.reply5ContentTv = (TextViewExt) view.findViewById(R.id.tabmain_dynamic_item_reply_5_content_tv);
		holder.forwardRlId = (RelativeLayout)view.findViewById(R.id.forwardRlId);
		holder.forwardPhotoId = (ImageView)view.findViewById(R.id.forwardPhotoId);
		holder.zfCmtId = (TextView)view.findViewById(R.id.zfCmtId);
        
        view.setTag(holder);
        
        // Throws IndexOutOfBoundsException if the list shrank after the ListView last asked for
        // getCount. Captured as final so that each anonymous listener below acts on this row's
        // post.
        final DynamicData info = mDataList.get(position);
        
        holder.itemLL.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Checks the network first, then a status of 0, and returns after a toast in
				// either case. Only after both checks does the open reply panel get hidden.
				if (!ListenNetState.haveInternet()) {
					Toast.makeText(mAct, "网络连接失败，请检查网络设置", 0).show();
					return;
				}
				if(info.getStatus() == 0 ){
					Toast.makeText(mAct, "该动态已被删除", 0).show();
					return;
				}
				mBottomReplyLL.setVisibility(View.GONE);
				// Rows of type 2 hold forwarded content and do not open a detail page when the
				// whole row is tapped. Their forward card (forwardRlId) opens the original through
				// switchIntent instead.
				if (2 != info.getType()) {
					Intent intent=new Intent(mAct, DynamicDetailActivity.class);
					intent.putExtra("remote_id", info.getRemoteId());
					mAct.startActivity(intent); 
				}
			}
		});
        // Unlike the whole-row click, this area opens the detail page with no network or status
        // check and for every type.
        holder.smallItemRl.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(mAct, DynamicDetailActivity.class);
				intent.putExtra("remote_id", info.getRemoteId());
				mAct.startActivity(intent);
			}
		});
        // switchIntent does nothing unless the post is type 2 and its content parses as JSON.
        holder.forwardRlId.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				switchIntent(info);
			}
		});
        
        holder.deleteTv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// No dialog appears when isTouristLogonMode returns true. On confirm, the post id
				// and this row's position go to DeleteDynamicAsyncTask, which removes the list
				// entry at that position after the server accepts the delete.
				if (!BaseApplication.getInstance().isTouristLogonMode(mAct, "")){
					/** 是否删除 */
					final CommonDialog warningDialog = new CommonDialog(mAct, "确定删除?");
					warningDialog.setTitle(BaseApplication.getInstance().getResources().getString(R.string.patientcircle_dlg_title));
					warningDialog.setSureClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							warningDialog.dismiss();
							new DeleteDynamicAsyncTask().execute(new String[]{info.getRemoteId(), String.valueOf(position)});
						}
					});
					warningDialog.setCancelClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							warningDialog.dismiss();
						}
					});
					warningDialog.show();	
				}	
			}
		});
        
        // The avatar comes from the BaseApplication.photoHm bitmap map when it holds that URL.
        // Otherwise ImageLoader fetches it asynchronously. A null or empty avatar URL uses the
        // bundled default image. user must be non-null, because getAvatar is called without a
        // check.
        final UserData user = info.getUserData();
        if(null != user.getAvatar() && !user.getAvatar().equals("")){
        	Bitmap bitmap = BaseApplication.photoHm.get(user.getAvatar());
        	if(null != bitmap){
        		holder.headerIv.setImageBitmap(bitmap);
        	}else{
    			imageLoader.displayImage(user.getAvatar(), holder.headerIv,
    					DisplayImageOptionConfig.optionInfo(), new HeaderFirstDisplayListener());
        	}
        }else{
        	holder.headerIv.setImageResource(R.drawable.default_avatar);
        }
        
        String timeStr = info.getCreateTime();
        // createTime is expected to be a millisecond-style numeric string. If parsing or
        // formatting throws, the raw string is shown unchanged, because the catch leaves timeStr
        // as it was.
        try{
        	timeStr = DateUtils.getTimestampString(MSDateUtil.timeStamp2Date(Long.parseLong(timeStr))); 
        }catch (Exception e) {}
        holder.topTimeTv.setText(timeStr + "");
        
        // A status of 0 replaces the body with a fixed message and hides the reply block. In that
        // case none of the later bindings run: no delete visibility, praise, popup, attachments or
        // replies.
        if(info.getStatus() == 0){
        	holder.midContentTv.setText("该收藏已被删除");
        	holder.replyInfoRl.setVisibility(View.GONE);
        	
        }else{
        	// For type 2 the content field holds a JSON object. Its "type" picks the suffix
        	// appended to the author name. "forwardContent" is the poster's own text, "img" is the
        	// card thumbnail and "content" is the forwarded text. A JSONException skips the rest
        	// of the forward binding, leaving the name and the card as the layout defaults.
        	if(2 == info.getType()){
    			String tmpCont = info.getContent();
    			try {
    				JSONObject contJsonObj=new JSONObject(tmpCont);   
    				int type=contJsonObj.optInt("type");
    				String nick = UserUtils.getUserRemarkName(user.getNick(), user.getUserObjId()) ;
    				// fstart and fend bound the appended suffix so that only the suffix is greyed
    				// and the name keeps its normal colour. indexOf returns the first match, so
    				// the span covers the suffix unless the name itself contains the same text.
    				int fstart = 0;
    		    	int fend = 0;
    				if (ConstData.HELP_TYPE==type) {
    					String tmp = " 转发了一条求助信息";
    					nick += tmp;
    					fstart = nick.indexOf(tmp);
    					fend = fstart + tmp.length();
    				} else if (ConstData.DYNAMIC_TYPE==type) {
    					String tmp = " 转发了一条动态信息";
    					nick += tmp;
    					fstart = nick.indexOf(tmp);
    					fend = fstart + tmp.length();
    				} else if (ConstData.LINK_TYPE==type) {
    					String tmp = " 转发了一个链接";
    					nick += tmp;
    					fstart = nick.indexOf(tmp);
    					fend = fstart + tmp.length();
    				} else if (ConstData.LINK_TYPE_DYNAMIC==type) {
    					String tmp = " 分享了一个链接";
    					nick += tmp;
    					fstart = nick.indexOf(tmp);
    					fend = fstart + tmp.length();
    				} else {
    					String tmp = " 转发了一个链接";
    					nick += tmp;
    					fstart = nick.indexOf(tmp);
    					fend = fstart + tmp.length();
    				}
    				SpannableStringBuilder style=new SpannableStringBuilder(nick);
    				// Example: the name "abc" plus the 10-character help suffix gives a
    				// 13-character string, fstart = 3 and fend = 13, so characters 3 to 12 are
    				// grey. SPAN_EXCLUSIVE_INCLUSIVE extends the colour to text later inserted at
    				// the end, though not at the start.
    				style.setSpan(new ForegroundColorSpan(Color.parseColor("#b3b3b3")), fstart, fend, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
    				
    				holder.topNameTv.setText(style);
    				if(!StringUtil.isEmpty(contJsonObj.optString("forwardContent"))){
    					holder.midContentTv.setVisibility(View.VISIBLE);
    					holder.midContentTv.setText(contJsonObj.optString("forwardContent"));
    				}else{
    					holder.midContentTv.setVisibility(View.GONE);
    				}
    				
    				holder.forwardRlId.setVisibility(View.VISIBLE);
    				// A missing or empty "img" falls back to a bundled icon chosen by the inner
    				// type. A present image URL is loaded by ImageLoader.
    				if(contJsonObj.has("img")){
    		        	String tmpImg = contJsonObj.getString("img");
    		        	if(tmpImg!=null && !"".equals(tmpImg)){
    		        		imageLoader.displayImage( contJsonObj.getString("img"), holder.forwardPhotoId, DisplayImageOptionConfig.optionInfo(), new AnimateFirstDisplayListener());
    		        	}else{
    		        		setImgView(holder.forwardPhotoId, type);
    		        	}
    		        }else{
    		        	setImgView(holder.forwardPhotoId, type);
    		        }
    				
    				// getString throws JSONException when "content" is absent, which ends the
    				// forward binding through the catch below. Empty content, or content equal to
    				// the placeholder string resource, shows the tip resource instead.
    				if(!StringUtil.isEmpty(contJsonObj.getString("content")) && !mAct.getResources().getString(R.string.dynamic_input_content_is_empty).equals(contJsonObj.getString("content"))){
    					holder.zfCmtId.setText(contJsonObj.getString("content"));
    				}else{
    					holder.zfCmtId.setText(mAct.getResources().getString(R.string.dynamic_input_content_is_empty_tip));
    				}
    			} catch (JSONException e) {
    				e.printStackTrace();
    			}
    			
    		}else{
    			// Plain posts hide the text view when the content is empty or equals the
    			// placeholder resource. The text is still set on the hidden view, so it costs
    			// nothing when it is gone.
    			if(StringUtil.isEmpty(info.getContent()) || mAct.getResources().getString(R.string.dynamic_input_content_is_empty).equals(info.getContent())){
    				holder.midContentTv.setVisibility(View.GONE);
    			}else{
    				holder.midContentTv.setVisibility(View.VISIBLE);
    			}
    			holder.forwardRlId.setVisibility(View.GONE);
    			holder.topNameTv.setText(UserUtils.getUserRemarkName(user.getNick(), user.getUserObjId()));
    			holder.midContentTv.setText(info.getContent());
    		}
        	holder.midContentTv.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(mAct, DynamicDetailActivity.class);
					intent.putExtra("remote_id", info.getRemoteId());
					mAct.startActivity(intent); 
				}
			});
        	// 我的动态可以删除自己的动态
        	if(PreferenceUtils.getInstance().getUserObjId().equals(user.getUserObjId())){
        		holder.deleteTv.setVisibility(View.VISIBLE);
        	}else{
        		holder.deleteTv.setVisibility(View.GONE);
        	}
        	
        	
        	// The reply block is visible when at least one reply or at least one praise exists.
        	// The praise line and the five reply slots inside it are then shown or hidden one by
        	// one.
        	if((null != info.getReplyList() && info.getReplyList().size() != 0) 
        			|| (null != info.getPraiseUserList() && info.getPraiseUserList().size() != 0) ){
        		holder.replyInfoRl.setVisibility(View.VISIBLE);
        	}else{
        		holder.replyInfoRl.setVisibility(View.GONE);
        	}
        	
        	if((null == info.getPraiseUserList() ) || (info.getPraiseUserList().size() <= 0)){
        		holder.praiseRl.setVisibility(View.GONE);
        	}else{
        		holder.praiseRl.setVisibility(View.VISIBLE);
        		// The praise line shows getPraiseUserStr, which DynamicPraiseAsyncTask affects
        		// indirectly by adding a user to the front of getPraiseUserList.
        		holder.praiseTv.setText(info.getPraiseUserStr() + "");
        	}
        	
        	holder.headerIv.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent=new Intent(mAct, ContactCardActivity.class);
					intent.putExtra("key", user.getUserObjId());
					mAct.startActivity(intent);  
				}
			});
			
        	RelativeLayout commentRl = (RelativeLayout)view.findViewById(R.id.comment_rl);
			final ImageView commentIv = (ImageView)view.findViewById(R.id.comment_iv);
			commentRl.setVisibility(View.VISIBLE);
			// Each tap builds a new popup. Its three actions are added in a fixed order (collect,
			// praise, comment), and actionPos in the item listener is that order. Icons reflect
			// the post's current collected and praised flags when the popup opens.
			commentRl.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
						
						WXPopup titlePopup = new WXPopup(mAct, WXUtil.dip2px(mAct, 250f), WXUtil.dip2px(mAct, 40f));
						if(info.isCollected()){
							titlePopup.addAction(new WXActionItem(mAct, " 收藏", R.drawable.help_icon_collected));
						}else{
							titlePopup.addAction(new WXActionItem(mAct, " 收藏", R.drawable.help_icon_uncollect));
						}
						
						if(info.isPraised()){
							titlePopup.addAction(new WXActionItem(mAct, "  赞", R.drawable.icon_expert_collect_selected));
						}else{
							titlePopup.addAction(new WXActionItem(mAct, "  赞", R.drawable.icon_expert_collect));
						}
						
						titlePopup.addAction(new WXActionItem(mAct, " 评论", R.drawable.icon_reply));
						titlePopup.setItemOnClickListener(new OnItemOnClickListener() {
							@Override
							public void onItemClick(WXActionItem item, int actionPos) {
								// The open reply panel is always hidden first. The tourist check
								// then blocks all three actions. Collect toggles based on
								// isCollected, while praise always sends a praise request, even
								// when the post is already praised.
								mBottomReplyLL.setVisibility(View.GONE);
								if(!BaseApplication.getInstance().isTouristLogonMode(mAct, "")) {
									switch(actionPos) { 
									case 0:
										new DynamicCollectAsyncTask().execute(new String[]{String.valueOf(position)});
										break;
									case 1:
										new DynamicPraiseAsyncTask().execute(new String[]{String.valueOf(position)});
										break;
									case 2:
										// Commenting on the post itself clears mUserId and passes
										// an empty hint. showCommentView then keeps or clears the
										// draft depending on BaseApplication.isSameReply.
										mRemoteId = info.getRemoteId();
										mUserId = "";
										showCommentView("");
										break;
									}
								}
							}
						});
						titlePopup.setAnimationStyle(R.style.cricleBottomAnimation);
						titlePopup.show(commentIv);
				}
			});
			
			// 附件显示
			holder.midAttachLL.setVisibility(View.GONE);
			// All three rows are hidden and all nine slots set INVISIBLE before any file is bound.
			// INVISIBLE keeps each empty slot's space, so images in a partly filled row stay
			// aligned in columns of three.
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
			if(null == info.getFileList() || info.getFileList().size() <= 0){
				holder.midAttachLL.setVisibility(View.GONE);
				holder.midAttach1LL.setVisibility(View.GONE);
				holder.midAttach2LL.setVisibility(View.GONE);
				holder.midAttach3LL.setVisibility(View.GONE);
			}else{
				holder.midAttachLL.setVisibility(View.VISIBLE);
				holder.midAttach1LL.setVisibility(View.VISIBLE);
				// Slots are arranged three per row, so the file count picks how many rows are
				// shown. Examples: 2 files show row 1 only, 5 files show rows 1 and 2, 7 files
				// show all three rows.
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
				
				// Index i maps directly to slot i+1. Files beyond the ninth match no case and are
				// not shown. Each slot's tag "position,i" lets attachClickEvent find the exact
				// FileData, for example "3,4" for the fifth file of row 3.
				for(int i=0; i<info.getFileList().size(); i++){
					final FileData file = info.getFileList().get(i);
					switch(i){
					case 0:
						holder.midAttach1Iv.setVisibility(View.VISIBLE);
						holder.midAttach1Iv.setTag(position + "," + i);
						// A non-empty voice URL shows a fixed voice icon instead of an image.
						// Image files first look in photoHm under their mid-size URL, then fall
						// back to ImageLoader with a gallery placeholder.
						if(file.getVoiceUrl() != null && !file.getVoiceUrl().equals("")){
							holder.midAttach1Iv.setImageResource(R.drawable.attach_voice);
						}else{
							Bitmap bitmap = BaseApplication.photoHm.get(file.getMidUrl());
							if(bitmap != null){
								holder.midAttach1Iv.setImageBitmap(bitmap);
							}else{
								imageLoader.displayImage(file.getMidUrl(), holder.midAttach1Iv, DisplayImageOptionConfig.optionInfoImage(R.drawable.signin_local_gallry), new AnimateFirstDisplayListener());
							}
						}
						break;
					case 1:
						holder.midAttach2Iv.setVisibility(View.VISIBLE);
						holder.midAttach2Iv.setTag(position + "," + i);
						if(file.getVoiceUrl() != null && !file.getVoiceUrl().equals("")){
							holder.midAttach2Iv.setImageResource(R.drawable.attach_voice);
						}else{
							Bitmap bitmap = BaseApplication.photoHm.get(file.getMidUrl());
							if(bitmap != null){
								holder.midAttach2Iv.setImageBitmap(bitmap);
							}else{
								imageLoader.displayImage(file.getMidUrl(), holder.midAttach2Iv, DisplayImageOptionConfig.optionInfoImage(R.drawable.signin_local_gallry), new AnimateFirstDisplayListener());
							}
						}
						break;
					case 2:
						holder.midAttach3Iv.setVisibility(View.VISIBLE);
						holder.midAttach3Iv.setTag(position + "," + i);
						if(file.getVoiceUrl() != null && !file.getVoiceUrl().equals("")){
							holder.midAttach3Iv.setImageResource(R.drawable.attach_voice);
						}else{
							Bitmap bitmap = BaseApplication.photoHm.get(file.getMidUrl());
							if(bitmap != null){
								holder.midAttach3Iv.setImageBitmap(bitmap);
							}else{
								imageLoader.displayImage(file.getMidUrl(), holder.midAttach3Iv, DisplayImageOptionConfig.optionInfoImage(R.drawable.signin_local_gallry), new AnimateFirstDisplayListener());
							}
						}
						break;
					case 3:
						holder.midAttach4Iv.setVisibility(View.VISIBLE);
						holder.midAttach4Iv.setTag(position + "," + i);
						if(file.getVoiceUrl() != null && !file.getVoiceUrl().equals("")){
							holder.midAttach4Iv.setImageResource(R.drawable.attach_voice);
						}else{
							Bitmap bitmap = BaseApplication.photoHm.get(file.getMidUrl());
							if(bitmap != null){
								holder.midAttach4Iv.setImageBitmap(bitmap);
							}else{
								imageLoader.displayImage(file.getMidUrl(), holder.midAttach4Iv, DisplayImageOptionConfig.optionInfoImage(R.drawable.signin_local_gallry), new AnimateFirstDisplayListener());
							}
						}
						break;
					case 4:
						holder.midAttach5Iv.setVisibility(View.VISIBLE);
						holder.midAttach5Iv.setTag(position + "," + i);
						if(file.getVoiceUrl() != null && !file.getVoiceUrl().equals("")){
							holder.midAttach5Iv.setImageResource(R.drawable.attach_voice);
						}else{
							Bitmap bitmap = BaseApplication.photoHm.get(file.getMidUrl());
							if(bitmap != null){
								holder.midAttach5Iv.setImageBitmap(bitmap);
							}else{
								imageLoader.displayImage(file.getMidUrl(), holder.midAttach5Iv, DisplayImageOptionConfig.optionInfoImage(R.drawable.signin_local_gallry), new AnimateFirstDisplayListener());
							}
						}
						break;
					case 5:
						holder.midAttach6Iv.setVisibility(View.VISIBLE);
						holder.midAttach6Iv.setTag(position + "," + i);
						if(file.getVoiceUrl() != null && !file.getVoiceUrl().equals("")){
							holder.midAttach6Iv.setImageResource(R.drawable.attach_voice);
						}else{
							Bitmap bitmap = BaseApplication.photoHm.get(file.getMidUrl());
							if(bitmap != null){
								holder.midAttach6Iv.setImageBitmap(bitmap);
							}else{
								imageLoader.displayImage(file.getMidUrl(), holder.midAttach6Iv, DisplayImageOptionConfig.optionInfoImage(R.drawable.signin_local_gallry), new AnimateFirstDisplayListener());
							}
						}
						break;
					case 6:
						holder.midAttach7Iv.setVisibility(View.VISIBLE);
						holder.midAttach7Iv.setTag(position + "," + i);
						if(file.getVoiceUrl() != null && !file.getVoiceUrl().equals("")){
							holder.midAttach7Iv.setImageResource(R.drawable.attach_voice);
						}else{
							Bitmap bitmap = BaseApplication.photoHm.get(file.getMidUrl());
							if(bitmap != null){
								holder.midAttach7Iv.setImageBitmap(bitmap);
							}else{
								imageLoader.displayImage(file.getMidUrl(), holder.midAttach7Iv, DisplayImageOptionConfig.optionInfo(), new AnimateFirstDisplayListener());
							}
						}
						break;
					case 7:
						holder.midAttach8Iv.setVisibility(View.VISIBLE);
						holder.midAttach8Iv.setTag(position + "," + i);
						if(file.getVoiceUrl() != null && !file.getVoiceUrl().equals("")){
							holder.midAttach8Iv.setImageResource(R.drawable.attach_voice);
						}else{
							Bitmap bitmap = BaseApplication.photoHm.get(file.getMidUrl());
							if(bitmap != null){
								holder.midAttach8Iv.setImageBitmap(bitmap);
							}else{
								imageLoader.displayImage(file.getMidUrl(), holder.midAttach8Iv, DisplayImageOptionConfig.optionInfoImage(R.drawable.signin_local_gallry), new AnimateFirstDisplayListener());
							}
						}
						break;
					case 8:
						holder.midAttach9Iv.setVisibility(View.VISIBLE);
						holder.midAttach9Iv.setTag(position + "," + i);
						if(file.getVoiceUrl() != null && !file.getVoiceUrl().equals("")){
							holder.midAttach9Iv.setImageResource(R.drawable.attach_voice);
						}else{
							Bitmap bitmap = BaseApplication.photoHm.get(file.getMidUrl());
							if(bitmap != null){
								holder.midAttach9Iv.setImageBitmap(bitmap);
							}else{
								imageLoader.displayImage(file.getMidUrl(), holder.midAttach9Iv, DisplayImageOptionConfig.optionInfoImage(R.drawable.signin_local_gallry), new AnimateFirstDisplayListener());
							}
						}
						break;
					}
				}
			}
			// Listeners are set on all nine slots, including slots left invisible. Invisible views
			// receive no taps, so only filled slots respond.
			holder.midAttach1Iv.setOnClickListener(attachClickEvent);
			holder.midAttach2Iv.setOnClickListener(attachClickEvent);
			holder.midAttach3Iv.setOnClickListener(attachClickEvent);
			holder.midAttach4Iv.setOnClickListener(attachClickEvent);
			holder.midAttach5Iv.setOnClickListener(attachClickEvent);
			holder.midAttach6Iv.setOnClickListener(attachClickEvent);
			holder.midAttach7Iv.setOnClickListener(attachClickEvent);
			holder.midAttach8Iv.setOnClickListener(attachClickEvent);
			holder.midAttach9Iv.setOnClickListener(attachClickEvent);
			
			// 回复显示
			holder.reply1Rl.setVisibility(View.GONE);
			// All five reply slots start hidden and are shown only for replies that exist. Any
			// reply past the fifth is not displayed.
			holder.reply2Rl.setVisibility(View.GONE);
			holder.reply3Rl.setVisibility(View.GONE);
			holder.reply4Rl.setVisibility(View.GONE);
			holder.reply5Rl.setVisibility(View.GONE);
			if(null != info.getReplyList() && info.getReplyList().size() > 0){
				for(int i=0; i<info.getReplyList().size(); i++){
					switch(i){
					case 0:
						holder.reply1Rl.setVisibility(View.VISIBLE);
						// Each reply line is built by SmileUtils from the content, the author's
						// remark name, a fixed connector word and the target's remark name. The
						// target name stays empty when the reply has no target user or the
						// target's nick is null or empty.
						String name0 = UserUtils.getUserRemarkName(info.getReplyList().get(0).getUserData().getNick(), info.getReplyList().get(0).getUserData().getUserObjId());
						String name00 = "";
						UserData toUserData0 = info.getReplyList().get(0).getToUserData();
						if(toUserData0 != null && toUserData0.getNick() != null && !toUserData0.getNick().equals("")){
							name00 = UserUtils.getUserRemarkName(toUserData0.getNick(), toUserData0.getUserObjId());
						}
						holder.reply1ContentTv.setText(SmileUtils.getSmiledText(mAct, info.getReplyList().get(0).getContent(), name0, "回复", name00), BufferType.SPANNABLE);
						
						// Long-press delete is enabled only on replies written by the logged-in
						// user. The author's getUserObjId is dereferenced here, so each reply must
						// carry user data with an id. setCopyMsg keeps the raw content, without
						// emoticon spans, for copying.
						if(info.getReplyList().get(0).getUserData().getUserObjId().equals(PreferenceUtils.getInstance().getUserObjId())){
			                holder.reply1ContentTv.setDeleteAvaliable(true);
			            }
						holder.reply1ContentTv.setCopyMsg(info.getReplyList().get(0).getContent());
						break;
					case 1:
						holder.reply2Rl.setVisibility(View.VISIBLE);
						String name1 = UserUtils.getUserRemarkName(info.getReplyList().get(1).getUserData().getNick(), info.getReplyList().get(1).getUserData().getUserObjId());
						String name11 = "";
						UserData toUserData1 = info.getReplyList().get(1).getToUserData();
						if(toUserData1 != null && toUserData1.getNick() != null && !toUserData1.getNick().equals("")){
							name11 = UserUtils.getUserRemarkName(toUserData1.getNick(), toUserData1.getUserObjId());
						}
						holder.reply2ContentTv.setText(SmileUtils.getSmiledText(mAct, info.getReplyList().get(1).getContent(), name1, "回复", name11), BufferType.SPANNABLE);
						
						if(info.getReplyList().get(1).getUserData().getUserObjId().equals(PreferenceUtils.getInstance().getUserObjId())){
							holder.reply2ContentTv.setDeleteAvaliable(true);
		                }
						holder.reply2ContentTv.setCopyMsg(info.getReplyList().get(1).getContent());
						break;
					case 2:
						holder.reply3Rl.setVisibility(View.VISIBLE);
						String name2 = UserUtils.getUserRemarkName(info.getReplyList().get(2).getUserData().getNick(), info.getReplyList().get(2).getUserData().getUserObjId());
						String name22 = "";
						UserData toUserData2 = info.getReplyList().get(2).getToUserData();
						if(toUserData2 != null && toUserData2.getNick() != null && !toUserData2.getNick().equals("")){
							name22 = UserUtils.getUserRemarkName(toUserData2.getNick(), toUserData2.getUserObjId());
						}
						holder.reply3ContentTv.setText(SmileUtils.getSmiledText(mAct, info.getReplyList().get(2).getContent(), name2, "回复", name22), BufferType.SPANNABLE);
						
						if(info.getReplyList().get(2).getUserData().getUserObjId().equals(PreferenceUtils.getInstance().getUserObjId())){
							holder.reply3ContentTv.setDeleteAvaliable(true);
		                }
						holder.reply3ContentTv.setCopyMsg(info.getReplyList().get(2).getContent());
						break;
					case 3:
						holder.reply4Rl.setVisibility(View.VISIBLE);
						String name3 = UserUtils.getUserRemarkName(info.getReplyList().get(3).getUserData().getNick(), info.getReplyList().get(3).getUserData().getUserObjId());
						String name33 = "";
						UserData toUserData3 = info.getReplyList().get(3).getToUserData();
						if(toUserData3 != null && toUserData3.getNick() != null && !toUserData3.getNick().equals("")){
							name33 = UserUtils.getUserRemarkName(toUserData3.getNick(), toUserData3.getUserObjId());
						}
						holder.reply4ContentTv.setText(SmileUtils.getSmiledText(mAct, info.getReplyList().get(3).getContent(), name3, "回复", name33), BufferType.SPANNABLE);
						
						if(info.getReplyList().get(3).getUserData().getUserObjId().equals(PreferenceUtils.getInstance().getUserObjId())){
			                holder.reply4ContentTv.setDeleteAvaliable(true);
		                }
						holder.reply4ContentTv.setCopyMsg(info.getReplyList().get(3).getContent());
						break;
					case 4:
						holder.reply5Rl.setVisibility(View.VISIBLE);
						String name4 = UserUtils.getUserRemarkName(info.getReplyList().get(4).getUserData().getNick(), info.getReplyList().get(4).getUserData().getUserObjId());
						String name44 = "";
						UserData toUserData4 = info.getReplyList().get(4).getToUserData();
						if(toUserData4 != null && toUserData4.getNick() != null && !toUserData4.getNick().equals("")){
							name44 = UserUtils.getUserRemarkName(toUserData4.getNick(), toUserData4.getUserObjId());
						}
						holder.reply5ContentTv.setText(SmileUtils.getSmiledText(mAct, info.getReplyList().get(4).getContent(), name4, "回复", name44), BufferType.SPANNABLE);
						
						if(info.getReplyList().get(4).getUserData().getUserObjId().equals(PreferenceUtils.getInstance().getUserObjId())){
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
			
			// Tags "position,slot" are written on all five slots whether shown or not. replyEvent
			// and extListener split them to find the post and the reply to answer or delete.
			holder.reply1Rl.setTag(position + "," + 0);
			holder.reply2Rl.setTag(position + "," + 1);
			holder.reply3Rl.setTag(position + "," + 2);
			holder.reply4Rl.setTag(position + "," + 3);
			holder.reply5Rl.setTag(position + "," + 4);
			holder.reply1Rl.setOnClickListener(replyEvent);
			holder.reply2Rl.setOnClickListener(replyEvent);
			holder.reply3Rl.setOnClickListener(replyEvent);
			holder.reply4Rl.setOnClickListener(replyEvent);
			holder.reply5Rl.setOnClickListener(replyEvent);
			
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
		return view;  
	}
	
	/**
	 * Chooses the bundled thumbnail for a forward card by inner type. Every type other than help
	 * and dynamic, including unknown values, gets the link icon.
	 */
	private void setImgView(ImageView forwardPhotoId, int type) {
		if(ConstData.HELP_TYPE == type){
			forwardPhotoId.setImageResource(R.drawable.forward_help);
		}else if(ConstData.DYNAMIC_TYPE == type){
			forwardPhotoId.setImageResource(R.drawable.forward_dynamic);
		}else if(ConstData.LINK_TYPE == type){
			forwardPhotoId.setImageResource(R.drawable.forward_link);
		}else{
			forwardPhotoId.setImageResource(R.drawable.forward_link);
		}
	}

	/**
	 * Holds the row's child views found in getView. It is set as the view's tag, but every view is
	 * inflated fresh, so the holder is never read back.
	 */
	static class ViewHolder{
		public LinearLayout itemLL;
		public RelativeLayout smallItemRl;
		public RoundedImageView headerIv;
        public TextView topTimeTv;
        public TextView deleteTv;
        public TextView topNameTv;
        
        public TextView midContentTv;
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
        
        private LinearLayout replyInfoRl;
        private RelativeLayout praiseRl;
		private TextView praiseTv;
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
		
		public RelativeLayout forwardRlId;
		public ImageView forwardPhotoId;
		public TextView zfCmtId;
	}
	
	/**
	 * Prepares the shared reply panel for the target in mRemoteId and mUserId, so callers must set
	 * those fields before calling this.
	 */
	private void showCommentView(String hintText) {
		// When isSameReply reports the same target as before, the draft text and hint are left as
		// they were. Otherwise the box is cleared and given the new hint, or an empty hint for a
		// null or empty hintText.
		if(!BaseApplication.isSameReply(mRemoteId, mUserId)) {
			mEditTextContent.setText("");
			if (hintText==null||hintText.equals(""))
				mEditTextContent.setHint("");
			else
				mEditTextContent.setHint(hintText);
		}
		mBottomReplyLL.setVisibility(View.VISIBLE);
		mBottomReplyLL.requestFocus();
		mEditTextContent.requestFocus();
		// The keyboard request is posted to the panel's message queue. It therefore runs after the
		// visibility change and focus requests above have been handled, when the edit box can
		// accept input.
		mBottomReplyLL.post(new Runnable() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager)
						mEditTextContent.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(mEditTextContent, 0);
			}
		});
	}
	
	/**
	 * Collects or uncollects the post at the row position passed as params[0]. A waiting dialog
	 * stays open from onPreExecute until onPostExecute. pos is a field because doInBackground sets
	 * it and onPostExecute reads it.
	 */
	private class DynamicCollectAsyncTask extends AsyncTask<String, String, String>{
		OptionApi optionApi = new OptionApi();
		WaitingDialog waitingDlg = null;
		int pos = 0;
		@Override 
		protected void onPreExecute() {
			super.onPreExecute();
			waitingDlg = new WaitingDialog(mAct, BaseApplication.getInstance().getResources().getString(R.string.waiting_dlg_loading_text));
			waitingDlg.showDlg();
		}
		@Override
		protected String doInBackground(String... params) {
			pos = Integer.valueOf(params[0]);
			// isCollected is read on the background thread to pick the request. It is read again
			// after the request to pick the toast and the direction of the count change, so both
			// reads must see the same flag.
			if(mDataList.get(pos).isCollected()){
				return optionApi.collectDelete(6, mDataList.get(pos).getRemoteId());
			}else{
				return optionApi.optionGet(mDataList.get(pos).getRemoteId(), 2, 6);
			}
		}
		@Override
		protected void onPostExecute(String result) {
			if(waitingDlg != null) {
				waitingDlg.closeDlg();
			} 
			// Success is detected by the exact string "Request Success". Any other result string
			// is shown as a toast and leaves the list unchanged. A null result would throw here.
			if(result.equals("Request Success")){
				if(mDataList.get(pos).isCollected()){
					Toast.makeText(BaseApplication.getInstance(), "取消收藏成功", Toast.LENGTH_SHORT).show();
					mDataList.get(pos).setCollectNum(mDataList.get(pos).getCollectNum() - 1);
				}else{
					Toast.makeText(BaseApplication.getInstance(), "收藏成功", Toast.LENGTH_SHORT).show();
					mDataList.get(pos).setCollectNum(mDataList.get(pos).getCollectNum() + 1);
				}
				// The flag is flipped only after the count is adjusted, since the adjustment reads
				// the old flag. Example: collected with a count of 4 becomes uncollected with a
				// count of 3.
				mDataList.get(pos).setCollected(!mDataList.get(pos).isCollected());
				notifyDataSetChanged();
			}else{
				Toast.makeText(BaseApplication.getInstance(), result, Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}
	
	
	/**
	 * Sends a praise request for the post at params[0] and updates the row locally on success.
	 * There is no un-praise path in this task.
	 */
	private class DynamicPraiseAsyncTask extends AsyncTask<String, String, String>{
		OptionApi optionApi = new OptionApi();
		WaitingDialog waitingDlg = null;
		int pos = 0;
		@Override 
		protected void onPreExecute() {
			super.onPreExecute();
			waitingDlg = new WaitingDialog(mAct, BaseApplication.getInstance().getResources().getString(R.string.waiting_dlg_loading_text));
			waitingDlg.showDlg();
		}
		@Override
		protected String doInBackground(String... params) {
			pos = Integer.valueOf(params[0]);
			return optionApi.optionGet(mDataList.get(pos).getRemoteId(), 1, 6);
		}
		@Override
		protected void onPostExecute(String result) {
			if(waitingDlg != null) {
				waitingDlg.closeDlg();
			} 
			if(result.equals("Request Success")){
				Toast.makeText(BaseApplication.getInstance(), "点赞成功", Toast.LENGTH_SHORT).show();
				// Marks the post praised, adds 1 to the praise count, and puts a UserData holding
				// only the current user's nickname at the front of the praise list.
				// notifyDataSetChanged then redraws the praise line from this updated data.
				mDataList.get(pos).setPraised(true);
				mDataList.get(pos).setPraiseHNum( mDataList.get(pos).getPraiseHNum() + 1 );
				UserData user = new UserData(); 
				user.setNick(PreferenceUtils.getInstance().getNickName());
				mDataList.get(pos).getPraiseUserList().add(0, user);
				notifyDataSetChanged();
			}else{
				Toast.makeText(BaseApplication.getInstance(), result, Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Deletes a post on the server using params[0] (the remote id). On success it removes the list
	 * entry at params[1], the position captured when the delete dialog was confirmed.
	 */
	private class DeleteDynamicAsyncTask extends AsyncTask<String, String, String>{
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
			if(result.equals("Request Success")){
				if(waitingDlg != null) {
					waitingDlg.closeDlg();
				} 
				// The removal is by index, so it takes out whatever entry sits at that position
				// when the request finishes.
				mDataList.remove(position);
				notifyDataSetChanged();
			}else{
				if(waitingDlg != null) {
					waitingDlg.closeDlg();
				} 
				Toast.makeText(BaseApplication.getInstance(), result, Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Deletes one reply. params is (reply id, a numeric kind parsed with Integer.parseInt, parent
	 * post id). On success, matching replies are removed from the local data without reloading.
	 */
	private class deleteReplyAsyncTask extends AsyncTask<String, String, String>{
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
			if(result.equals("Request Success")){
				// Scans every post whose remote id equals parentId and removes each of its replies
				// whose id equals replyId. Removal goes through the Iterator, so the list is not
				// modified during a for-each loop, which would throw
				// ConcurrentModificationException.
				for(DynamicData dynamicInfo : mDataList){
					if(dynamicInfo.getRemoteId().equals(parentId)){
						List<ReplyData> replyDataList = dynamicInfo.getReplyList();
						for (Iterator<ReplyData> iterator = replyDataList.iterator(); iterator.hasNext();){
							ReplyData replyData = (ReplyData)iterator.next();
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
			if(dialog != null) {
				dialog.closeDlg();
			} 
			super.onPostExecute(result);
		}
	}

	/**
	 * Handles taps on a reply slot. It always resets the target first, so a failed parse never
	 * leaves a stale target from an earlier action.
	 */
	private OnClickListener replyEvent = new OnClickListener() {
	    @Override
	    public void onClick(View v) {
	    	if(!BaseApplication.getInstance().isTouristLogonMode(mAct, "")){
	    		String posInfo = (String)v.getTag();
	    		try{
	    			mRemoteId = "";
	    			mUserId = "";
	    			String hintText = "";
	    			if(null != posInfo && !posInfo.equals("")){
	    				String posItem[] = posInfo.split(",");
	    				// posItem[0] is the row position and posItem[1] the reply slot, from tags
	    				// like "2,1".
	    				final DynamicData dynamic = mDataList.get(Integer.valueOf(posItem[0]));
	    				mRemoteId = dynamic.getRemoteId();
	    				
	    				// If the slot has no reply (IndexOutOfBounds) or other data is missing,
	    				// the inner catch leaves mUserId empty. The panel then opens as a comment
	    				// on the post itself, with no hint.
	    				try{
	    					UserData user = dynamic.getReplyList().get(Integer.valueOf(posItem[1])).getUserData();
	    					mUserId =  user.getUserObjId();
	    					hintText = "回复" + user.getNick();
	    				}catch(Exception e){}
	    				showCommentView(hintText);
	    			}
			    }catch (Exception e) {}
	    	}
	    }
	};
	
	/**
	 * TextViewExt callbacks for a reply's text. A click answers the reply's author. A long press
	 * deletes the reply when its author is the logged-in user.
	 */
	private TextViewExt.Listener extListener = new TextViewExt.Listener() {
	    @Override
	    public void onClickReplyListner(View v) {
	    	if(!BaseApplication.getInstance().isTouristLogonMode(mAct, "")){
	    		String posInfo = (String)v.getTag();
	    		try{
	    			mRemoteId = "";
	    			mUserId = "";
	    			String hintText = "";
	    			if(!StringUtil.isEmpty(posInfo)){
	    				final String posItem[] = posInfo.split(",");
	    				final DynamicData dynamic = mDataList.get(Integer.valueOf(posItem[0]));
	    				mRemoteId = dynamic.getRemoteId();
	    				
	    				try{
	    					// Slot indexes come from tags 0 to 4. Any index below 5 answers that
	    					// reply's author, and any other value falls through to a plain post
	    					// comment.
	    					if(Integer.valueOf(posItem[1]) < 5){ // 点击未截断位置
			    				UserData user = dynamic.getReplyList().get(Integer.valueOf(posItem[1])).getUserData();
			    				mUserId =  user.getUserObjId();
			    				hintText = "回复" + user.getNick();
			    			}
	    				}catch(Exception e){}
	    				showCommentView(hintText);
	    			}
    		    } catch (Exception e) {
    		    	e.printStackTrace();
				}
	    	}
	    }

		// The tourist check comes first. An empty tag returns after clearing the target, and
		// mReplyId is set before the author check, so it holds the pressed reply even when nothing
		// is deleted.
		@Override
		public void onLongClickDeleteListner(View v) {
			if(!BaseApplication.getInstance().isTouristLogonMode(mAct, "")){
	    		String posInfo = (String)v.getTag();
    		    try {
    		    	mRemoteId = "";
        			mUserId = "";
    			    if(StringUtil.isEmpty(posInfo)){
    			    	return;
    			    }
    			    final String posItem[] = posInfo.split(",");
    			    final DynamicData dynamic = mDataList.get(Integer.valueOf(posItem[0]));
    			    mRemoteId = dynamic.getRemoteId();
    			    // Throws IndexOutOfBoundsException for a slot with no reply. The outer catch
    			    // then only prints the trace, and mRemoteId has already been set at that
    			    // point.
    			    mReplyId = dynamic.getReplyList().get(Integer.valueOf(posItem[1])).getRemoteId();
    			    
    			    try{
    			    	if(Integer.valueOf(posItem[1]) < 5){ // 点击未截断位置
    			    		UserData user = dynamic.getReplyList().get(Integer.valueOf(posItem[1])).getUserData();
    						mUserId =  user.getUserObjId();
    						
    						// Deletion starts only when the reply's author id equals the logged-in
    						// user's id. The task receives the reply id, the literal kind "2" and
    						// the post id, in the order deleteReplyAsyncTask reads them.
    						if(mUserId.equals(PreferenceUtils.getInstance().getUserObjId())){
    							new deleteReplyAsyncTask().execute(new String[]{mReplyId,String.valueOf(2),mRemoteId});
    			    		}
    					}
    	    		}catch (Exception e) {
    	    			e.printStackTrace();
    				}
    		    } catch (Exception e) {
    		    	e.printStackTrace();
				}
			}
		}
	};
	
	/**
	 * Opens an attachment from its "position,index" tag. Voice files are played and images open
	 * the pager. The tag must be present, because split is called on it without a null check.
	 */
	private OnClickListener attachClickEvent = new OnClickListener() {
	    @Override
	    public void onClick(View v) {
	    	String posInfo = (String)v.getTag();
	    	String posItem[] = posInfo.split(",");
	    	int itemPos = Integer.valueOf(posItem[0]);
	    	int attachPos = Integer.valueOf(posItem[1]);
	    	
	    	DynamicData data = mDataList.get(itemPos);
			FileData file = data.getFileList().get(attachPos);
	    	
			// Any running voice animation is stopped before voiceImageView is switched to the
			// tapped slot. playMusic and the completion listener then animate and stop this slot.
			if(file.getVoiceUrl() != null && !file.getVoiceUrl().equals("")){
				BaseApplication.getInstance().stopAnim(voiceImageView);
				voiceImageView = (ImageView)v;
				new PlayVoiceAsyncTask().execute(new String[]{file.getVoiceUrl() + ""});
			}else{
				// The pager receives only the non-voice files, so attachPos, which indexes the
				// full file list, must be remapped. The loop finds the picture whose big URL
				// matches the tapped file.
				List<FileData> picList = data.getNonVoiceList();
				String[] urls = new String[picList.size()];
				for (int i = 0; i < picList.size(); i++) {
					urls[i] = picList.get(i).getBigUrl();
					// Example: files [voice, A, B] with B tapped gives attachPos 2. picList is [A,
					// B], B matches at i = 1, so the pager opens at index 1. If no URL matches,
					// the original attachPos is sent unchanged.
					if(null != file.getBigUrl() && file.getBigUrl().equals(picList.get(i).getBigUrl())){
						attachPos = i;
					}
				}
				Intent intent = new Intent(mAct, PVImagePagerActivity.class);
				intent.putExtra("image_urls", urls);
				intent.putExtra("image_index", attachPos);
				mAct.startActivity(intent);
			}
	    }
	};
	
	/**
	 * Makes sure a voice file is in ConstData.AUDIO_PATH_CACHE, downloading it only when it is
	 * missing or empty, then plays it from that path on the UI thread.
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
			String result = "";
			fileUrl = params[0];
			try{
				// The cache name is the URL's last 18 characters plus ".mp3". For example, a
				// 40-character URL uses characters 22 to 39. A URL shorter than 18 characters
				// makes substring throw, and the catch then uses the last 10 characters.
				fileName = fileUrl.substring(fileUrl.length() - 18) + ".mp3";
			}catch(Exception e){
				fileName = fileUrl.substring(fileUrl.length() - 10) + ".mp3";
			}
			File file = new File(ConstData.AUDIO_PATH_CACHE + fileName);
			// An existing non-empty file counts as a cache hit and is treated like a successful
			// download. Otherwise downloadFromUrl writes the file under the same directory and
			// name.
			if(file.exists() && file.length() > 0){
				result = "Request Success";
			}else{
				file.deleteOnExit();
				result = fcommonApi.downloadFromUrl(fileUrl, ConstData.AUDIO_PATH_CACHE, fileName);
			}
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			// Playback starts only on the exact "Request Success" result. Any other result is
			// shown as a toast.
			if(result.equals("Request Success")){
				playMusic(ConstData.AUDIO_PATH_CACHE + fileName);
			}else{
				Toast.makeText(BaseApplication.getInstance(), result, Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * The slot whose animation shows playback. playMusic and its completion callback read it, so
	 * it must be set before a PlayVoiceAsyncTask starts.
	 */
	private ImageView voiceImageView;
	/**
	 * Uses the single MediaPlayer from BaseApplication, so starting a new clip stops any clip that
	 * is playing. reset must come before setDataSource, and prepare here is synchronous, so the
	 * file must be complete on disk.
	 */
	private void playMusic(String name) {
		try {
			if (BaseApplication.getMediaPlayer().isPlaying()) {
				BaseApplication.getMediaPlayer().stop();
			}
			BaseApplication.getInstance().startAnim(voiceImageView);
			BaseApplication.getMediaPlayer().reset();
			BaseApplication.getMediaPlayer().setDataSource(name);
			BaseApplication.getMediaPlayer().prepare();
			BaseApplication.getMediaPlayer().start();
			// The completion listener is installed after start and stops the animation on the
			// current voiceImageView when the clip ends. Any exception from the steps above also
			// stops the animation.
			BaseApplication.getMediaPlayer().setOnCompletionListener(
					new OnCompletionListener() {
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
	 * Only type 2 posts go anywhere. The inner JSON "type" picks the activity: help and dynamic
	 * pages get the original's "id", both link types open the URL and title in the web view, and
	 * any other type opens the web detail page with its type and id. A JSONException leaves intent
	 * null, so nothing starts.
	 */
	private void switchIntent(DynamicData info){
		Intent intent = null;
		if(2  == info.getType()){
			String tmpCont = info.getContent();
			try {
				JSONObject contJsonObj=new JSONObject(tmpCont);   
				int type=contJsonObj.optInt("type");
				
				if (ConstData.HELP_TYPE==type) {
					intent = new Intent(mAct, HelpInfoDetailActivity.class);
					intent.putExtra("remote_id", contJsonObj.optString("id"));
				} else if (ConstData.DYNAMIC_TYPE==type) {
					intent = new Intent(mAct, DynamicDetailActivity.class);
					intent.putExtra("remote_id", contJsonObj.optString("id"));
				} else if (ConstData.LINK_TYPE==type || ConstData.LINK_TYPE_DYNAMIC==type) {
					intent = new Intent(mAct, WebViewActivity.class);
			        intent.putExtra("web_url", contJsonObj.optString("url"));
			        intent.putExtra("web_name", contJsonObj.optString("title"));
				} else {
					intent = new Intent(mAct, WebDetailActivity.class);
					intent.putExtra("web_url", contJsonObj.optString("url"));
					intent.putExtra("title", contJsonObj.optString("title"));
					intent.putExtra("web_type", String.valueOf(type));
					intent.putExtra("remote_id", contJsonObj.optString("id"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			if(intent != null){
				mAct.startActivity(intent);
			}
		}
	}
}
