/*
 * Shows a single post's detail screen as a one-row list. getView builds the row from the post in
 * mInfoData: author, time, attachments, praise names and a reply row per reply, plus a forward
 * card when the post's type is 2. Clicking a reply records the post id and the replier's id in
 * mRemoteId and mUserId, which the activity reads through the two getters, and opens the shared
 * bottom reply bar. Two AsyncTasks, one deleting a reply and one toggling the collect state, call
 * the API in the background. On "Request Success" they change mInfoData and call
 * notifyDataSetChanged, so getView rebuilds the row from the updated data.
 */
package com.mi.mobile.patient.act.dynamic;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.Html;
import android.text.Spannable;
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
import com.mi.library.linkbuilder.LinkBuilder;
import com.mi.library.linkbuilder.LinkModel;
import com.mi.library.roundimage.RoundedImageView;
import com.mi.library.umeng.UmengUtil;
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
import com.mi.mobile.patient.presenter.api.OptionApi;
import com.mi.mobile.patient.presenter.api.ReplyApi;
import com.mi.mobile.patient.presenter.data.DynamicData;
import com.mi.mobile.patient.presenter.data.ReplyData;
import com.mi.mobile.patient.presenter.data.UserData;
import com.mi.mobile.patient.utils.MSDateUtil;
import com.mi.mobile.patient.utils.StringUtil;
import com.mi.mobile.patient.utils.imageloader.AnimateFirstDisplayListener;
import com.mi.mobile.patient.utils.imageloader.DisplayImageOptionConfig;
import com.mi.mobile.patient.utils.imageloader.HeaderFirstDisplayListener;
import com.mi.mobile.patient.view.dialog.CommonSimpleDialog;
import com.mi.mobile.patient.view.dialog.WaitingDialog;
import com.mi.mobile.patient.widget.TextViewExt;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class DynamicDetailAdapter extends BaseAdapter {

	/**
	 * Host activity, used as the Context for inflating, intents, dialogs, resources and
	 * broadcasts.
	 */
	private DynamicDetailActivity mAct;
	private LayoutInflater mInflater = null;
	/**
	 * Shared ImageLoader singleton; it loads avatars and forward images asynchronously when the
	 * in-memory cache has no bitmap.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * The post being shown. getView reads it, and both AsyncTasks change it in place (reply list,
	 * collect flag and count) before asking for a redraw.
	 */
	private DynamicData mInfoData;

	/**
	 * Reply bar and its input field belong to the activity; the adapter only shows them, focuses
	 * them and sets the text and hint in showCommentView.
	 */
	private LinearLayout mBottomReplyLL;
	private PasteEditText mEditTextContent;
	/**
	 * Target of the next reply, set only when a reply row is clicked; it stays null until then,
	 * and the activity reads it through getInfoRemoteId and getReplyUserId.
	 */
	private String mRemoteId;
	private String mUserId;

	public DynamicDetailAdapter(DynamicDetailActivity act, DynamicData infoData, LinearLayout bottomReplyLL, PasteEditText editTextContent) {
		this.mBottomReplyLL = bottomReplyLL;
		this.mEditTextContent = editTextContent;
		this.mAct = act;
		this.mInfoData = infoData;
		mInflater = LayoutInflater.from(act);
	}

	public String getInfoRemoteId() {
		return mRemoteId;
	}

	public String getReplyUserId() {
		return mUserId;
	}
	
	/**
	 * Always 1: the whole detail is one list row, and replies are added as child views inside it
	 * rather than as separate rows.
	 */
	@Override
	public int getCount() {

		return 1;
	}


	/**
	 * Returns the boxed position, not a data object; callers get no post data through this.
	 */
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

		// A fresh holder and a new layout are made on every call, and convertView is not used, so
		// the tag set below is never read back here.
		final ViewHolder holder = new ViewHolder();
		final View rootView = mInflater.inflate(R.layout.act_dynamic_detail_list_item, null);

		holder.detailInfo1LL = (LinearLayout) rootView.findViewById(R.id.dynamicdetail_item_item_info_ll);
		holder.headerIv = (RoundedImageView) rootView.findViewById(R.id.dynamicdetail_item_1_header_iv);
		holder.collectIv = (ImageView) rootView.findViewById(R.id.dynamicdetail_item_1_collect_iv);
		holder.collectTv = (TextView) rootView.findViewById(R.id.dynamicdetail_item_1_collect_tv);
		holder.nameTv = (TextView) rootView.findViewById(R.id.dynamicdetail_item_1_name_tv);
		holder.contentTv = (TextViewExt) rootView.findViewById(R.id.dynamicdetail_item_2_content_tv);
		holder.timeTv = (TextView) rootView.findViewById(R.id.dynamicdetail_item_1_time_tv);
        holder.attachExpandGridView = (ExpandGridView) rootView.findViewById(R.id.attach_gridview);
        holder.midAttachLL = (LinearLayout) rootView.findViewById(R.id.dynamicdetail_item_2_attachment_ll);
		
		//转发内容 
        holder.forwardRlId = (RelativeLayout) rootView.findViewById(R.id.detailForwardRlId);
        holder.forwardPhotoId = (ImageView) rootView.findViewById(R.id.detailForwardPhotoId);
        holder.zfCmtId = (TextView) rootView.findViewById(R.id.detailFCmtId);

		rootView.setTag(holder);

		// Only position 0 is filled in; since getCount is 1, that is the only row. If mInfoData is
		// null the inflated layout is returned unfilled.
		if (position == 0) {

			if (mInfoData != null) {
				holder.detailInfo1LL.setVisibility(View.VISIBLE);
				/*************************************** 第一个项 *************************************/
				try {
					final UserData user = mInfoData.getUserData();
					holder.nameTv.setText(UserUtils.getUserRemarkName(user.getNick(), user.getUserObjId()));

					// Avatar order: the BaseApplication.photoHm bitmap cache keyed by URL, then an
					// async ImageLoader load; a null or empty URL shows default_avatar.
					if (user.getAvatar() != null && !user.getAvatar().equals("")) {
						Bitmap bitmap = BaseApplication.photoHm.get(user.getAvatar());
						if (bitmap != null) {
							holder.headerIv.setImageBitmap(bitmap);
						} else {
							imageLoader.displayImage(user.getAvatar(), holder.headerIv,
									DisplayImageOptionConfig.optionInfo(), new HeaderFirstDisplayListener());
						}
					} else {
						holder.headerIv.setImageResource(R.drawable.default_avatar);
					}

					// Tapping the author's avatar opens the contact card, passing the user id
					// under the extra "key".
					holder.headerIv.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							Intent intent = new Intent(mAct, ContactCardActivity.class);
							intent.putExtra("key", user.getUserObjId());
							mAct.startActivity(intent);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}

				// This plain content may be replaced or hidden further down by the forward or
				// empty-content checks.
				holder.contentTv.setText(mInfoData.getContent());

				String timeStr = mInfoData.getCreateTime();
				// createTime is expected to be a numeric timestamp string. If parsing fails (e.g.
				// "abc" throws NumberFormatException), the raw string is shown unchanged.
				try {
					timeStr = DateUtils.getTimestampString(MSDateUtil.timeStamp2Date(Long.parseLong(timeStr)));
				} catch (Exception e) {
					e.printStackTrace();
				}

				holder.timeTv.setText(timeStr);

				// Attachments start hidden and are shown only when the file list is non-null and
				// non-empty, with a new AttachGridAdapter over that list.
				holder.midAttachLL.setVisibility(View.GONE);

				// 显示附件
				if (mInfoData.getFileList() != null && mInfoData.getFileList().size() > 0) {
					holder.midAttachLL.setVisibility(View.VISIBLE);
					AttachGridAdapter attachGridAdapter = new AttachGridAdapter(mAct, mInfoData.getFileList());
					holder.attachExpandGridView.setAdapter(attachGridAdapter);
				}

				/************************************ 动态点赞和回复 ********************************/
				LinearLayout replyAllLL = (LinearLayout) rootView.findViewById(R.id.dynamicdetail_item_reply_ll);
				LinearLayout replyInfoLL = (LinearLayout) rootView.findViewById(R.id.dynamicdetail_item_reply_1_reply_ll);

				//点赞信息
				RelativeLayout praiseInfoRl = (RelativeLayout) rootView.findViewById(R.id.dynamicdetail_item_reply_praise_rl);
				TextView praiseTv = (TextView) rootView.findViewById(R.id.dynamicdetail_item_reply_praisenames_tv);

				// The praise-and-reply block is shown if either list has entries. Each sub-part is
				// then shown or hidden on its own, and with both lists empty or null the whole
				// block is GONE.
				if ((mInfoData.getPraiseUserList() != null && mInfoData.getPraiseUserList().size() != 0)
						|| (mInfoData.getReplyList() != null && mInfoData.getReplyList().size() != 0)) {

					replyAllLL.setVisibility(View.VISIBLE);

					if (mInfoData.getPraiseUserList() != null && mInfoData.getPraiseUserList().size() > 0) {
						praiseInfoRl.setVisibility(View.VISIBLE);

						praiseTv.setText(mInfoData.getPraiseUserStr() + "");

					} else {
						praiseInfoRl.setVisibility(View.GONE);
					}

					if (mInfoData.getReplyList() != null && mInfoData.getReplyList().size() > 0) {
						replyInfoLL.setVisibility(View.VISIBLE);
						// Child rows are cleared before the loop so each reply is added exactly
						// once.
						replyInfoLL.removeAllViews();

						List<ReplyData> replyList = mInfoData.getReplyList();
						for (int i=0; i<replyList.size(); i++) {

							final ReplyData itemData = replyList.get(i);
							// Each reply gets its own inflated row, filled here and appended to
							// replyInfoLL in list order.
							View itemView = mInflater.inflate(R.layout.dynamic_detail_list_reply_item, null);
							ImageView iconIv = (ImageView) itemView.findViewById(R.id.reply_item_iv);
							RoundedImageView headerIv = (RoundedImageView) itemView.findViewById(R.id.reply_item_header_iv);
							TextView nameTv = (TextView) itemView.findViewById(R.id.reply_item_name_tv);
							TextView timeTv = (TextView) itemView.findViewById(R.id.reply_item_time_tv);
							TextView contentTv = (TextView) itemView.findViewById(R.id.reply_item_content_tv);

							// Same avatar order as the author: cache bitmap, else async load, else
							// default_avatar for a null or empty URL.
							if (itemData.getUserData().getAvatar() != null && !itemData.getUserData().getAvatar().equals("")) {
								Bitmap bitmap = BaseApplication.photoHm.get(itemData.getUserData().getAvatar());
								if (bitmap != null) {
									headerIv.setImageBitmap(bitmap);
								} else {
									imageLoader.displayImage(itemData.getUserData().getAvatar(), headerIv,
											DisplayImageOptionConfig.optionInfo(), new HeaderFirstDisplayListener());
								}
							} else {
								headerIv.setImageResource(R.drawable.default_avatar);
							}

							headerIv.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View view) {
									Intent intent = new Intent(mAct, ContactCardActivity.class);
									intent.putExtra("key", itemData.getUserData().getUserObjId());
									mAct.startActivity(intent);
								}
							});

							// Only the first reply shows the leading icon. Later rows use
							// INVISIBLE rather than GONE, so they keep its space and stay aligned.
							if (i == 0) {
								iconIv.setVisibility(View.VISIBLE);
							} else {
								iconIv.setVisibility(View.INVISIBLE);
							}

							String replyTime = itemData.getCreateTime();
							try {
								replyTime = DateUtils.getTimestampString(MSDateUtil.timeStamp2Date(Long.parseLong(replyTime)));
							} catch (Exception e) {
								e.printStackTrace();
							}

							timeTv.setText(replyTime);

							// Name is built as HTML. If the reply has a target user with a
							// non-empty nick, a black "回复" and the target's name are appended;
							// e.g. A answering B gives "A<font color=black>回复</font>B", which
							// Html.fromHtml renders.
							String name = UserUtils.getUserRemarkName(itemData.getUserData().getNick(), itemData.getUserData().getUserObjId());

							UserData toUserData = itemData.getToUserData();
							if (null != toUserData && toUserData.getNick() != null 
								&& !toUserData.getNick().equals("") ) {
								name += "<font color=black>回复</font>" +
								UserUtils.getUserRemarkName(toUserData.getNick(), toUserData.getUserObjId());
							}
							
							nameTv.setText( Html.fromHtml(name + ""));
							contentTv.setText(itemData.getContent() + "");
							// Overwrites the plain text just set with the emoji-and-link version
							// from setContentText.
							setContentText(contentTv, itemData);

							// Tap on a reply row: in tourist mode the tap is ignored. Otherwise
							// the ids are reset to "" before being set, so if reading the replier
							// fails, mUserId and the hint stay empty and the bar still opens for
							// the post.
							itemView.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									if (BaseApplication.getInstance().
											isTouristLogonMode(mAct, "")) {
										return;
									}

									try {
										mRemoteId = "";
										mUserId = "";

										String hintText = "";
										mRemoteId = mInfoData.getRemoteId();
										try {
											UserData user = itemData.getUserData();
											mUserId = user.getUserObjId();
											hintText = "回复" + user.getNick();
										} catch (Exception e) {

										}

										showCommentView(hintText);
									} catch (Exception e) {
									}
								}
							});

							// Long press always returns true, so the tap listener above does not
							// also fire. The dialog always offers copy, and offers delete only
							// when the reply's author id equals the logged-in user id from
							// PreferenceUtils.
							itemView.setOnLongClickListener(new View.OnLongClickListener() {

								@Override
								public boolean onLongClick(View v) {
									if (BaseApplication.getInstance().
											isTouristLogonMode(mAct, "")) {
										return true;
									}

									final CommonSimpleDialog dialog = new CommonSimpleDialog(mAct);
									final String mReplyUserId = itemData.getUserData().getUserObjId();
									if (mReplyUserId.equals(PreferenceUtils.getInstance().getUserObjId())) {
										//自己回复的可以进行删除，否则不能删除
										dialog.setDeleteShow();
										dialog.setDeleteClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												// Task arguments in order: reply id, the type as a
												// string (parsed back with Integer.parseInt in
												// doInBackground), and the post id.
												new deleteReplyAsyncTask().execute(itemData.getRemoteId(), String.valueOf(2), mInfoData.getRemoteId());
												dialog.dismiss();
											}
										});
									}
									dialog.setCopyClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											ClipboardManager clipboard = (ClipboardManager) mAct.getSystemService(Context.CLIPBOARD_SERVICE);
											// Copies only the reply's raw content under the label
											// "copy".
											ClipData clip = ClipData.newPlainText("copy", itemData.getContent());
											clipboard.setPrimaryClip(clip);
											Toast.makeText(mAct, "复制成功", Toast.LENGTH_SHORT).show();
											dialog.dismiss();
										}
									});
									dialog.show();

									return true;
								}
							});

							replyInfoLL.addView(itemView);
						}

						praiseTv.setText(mInfoData.getPraiseUserStr() + "");
					} else {
						replyInfoLL.setVisibility(View.GONE);
					}

				} else {
					replyAllLL.setVisibility(View.GONE);
				}
				// 转发点击
				holder.forwardRlId.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(mInfoData.getType() == 2){
							switchIntent(mInfoData);
						}
					}
				});

				// Icon reflects the current flag; after a successful toggle, notifyDataSetChanged
				// re-runs getView and the icon flips.
				if(mInfoData.isCollected()){
					holder.collectIv.setImageResource(R.drawable.icon_collect_yes_48);
				}else{
					holder.collectIv.setImageResource(R.drawable.icon_collect_no_48);
				}

				// 收藏动态
				holder.collectIv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!BaseApplication.getInstance().
								isTouristLogonMode(mAct,"")){
							new DynamicCollectAsyncTask().execute();}
					}
				});
				
				// 收藏动态
				holder.collectTv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!BaseApplication.getInstance().
								isTouristLogonMode(mAct,"")){
							new DynamicCollectAsyncTask().execute();}
					}
				});
				
				//判断是否为转发   
				if(2 == mInfoData.getType()){
					String tmpCont = mInfoData.getContent();
					try {
						JSONObject contJsonObj = new JSONObject(tmpCont);
						// optInt yields 0 when "type" is missing, and that value picks the
						// placeholder icon in setImgView.
						int forwardType = contJsonObj.optInt("type") ;  //转发中返回的类型
						//是否转发有新内容
						String ctmp = contJsonObj.optString("forwardContent");
						// The sharer's own comment replaces the raw JSON in contentTv; with no
						// comment the view is hidden so the JSON is not shown.
						if(ctmp != null && !"".equals(ctmp) ){
							holder.contentTv.setText(contJsonObj.optString("forwardContent"));
						}else{
							holder.contentTv.setVisibility(View.GONE);
						}
						
						holder.forwardRlId.setVisibility(View.VISIBLE);
						// A non-empty "img" URL is loaded into the card. A missing or empty one
						// falls back to the type-based placeholder.
						if(contJsonObj.has("img")){
							String tmpImg = contJsonObj.getString("img");
							if(tmpImg != null && !"".equals(tmpImg) ){
								imageLoader.displayImage(contJsonObj.getString("img"), holder.forwardPhotoId, DisplayImageOptionConfig.optionInfo(),new AnimateFirstDisplayListener());
							}else{ 
								setImgView(holder.forwardPhotoId, forwardType);
							}
						}else{
							setImgView(holder.forwardPhotoId, forwardType);
						}
						
						// getString throws JSONException when "content" is missing, which the
						// catch below handles. A value equal to the empty-content string resource
						// is treated as empty and shows the tip text.
						if (!StringUtil.isEmpty(contJsonObj.getString("content"))
								&& !mAct.getResources().getString(R.string.dynamic_input_content_is_empty).equals(contJsonObj.getString("content"))) {
							holder.zfCmtId.setText(contJsonObj.getString("content"));
						} else {
							holder.zfCmtId.setText(mAct.getResources().getString(R.string.dynamic_input_content_is_empty_tip));
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					
					// Plain posts show content only when it is non-empty and differs from the
					// empty-content string resource, and they hide the forward card.
					if (!StringUtil.isEmpty(mInfoData.getContent()) && !mAct.getResources().getString(R.string.dynamic_input_content_is_empty).equals(mInfoData.getContent())) {
						holder.contentTv.setVisibility(View.VISIBLE);
					} else {
						holder.contentTv.setVisibility(View.GONE);
					}
					holder.forwardRlId.setVisibility(View.GONE);
				}
				
			}
		}

		return rootView;
	}
	
	/**
	 * Renders a reply with emoji spans. If the text contains http or https URLs, it is set as
	 * plain formatted text and each URL is made a LinkBuilder link; otherwise the emoji spannable
	 * is set as is.
	 */
	private void setContentText( final TextView textView, final ReplyData replyData ) {
		Spannable span = SmileUtils.getSmiledText(mAct, replyData.getContent());
		// 设置内容
		List<String> urlList = new ArrayList<String>();
		
		// String.valueOf drops the emoji spans, so the link branch shows text without emoji
		// images.
		String formartSpan = StringUtil.getUrlFormatStr(String.valueOf(span));
		String regex = "(?i)(http:|https:)//[^\u4e00-\u9fa5]+";//不区分大小写
		Pattern p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
		Matcher matcher = p.matcher(formartSpan);
		// Every match is collected in order, and a repeated URL is added once per occurrence.
		while(matcher.find()){
			urlList.add(matcher.group());
		}
		
		if(!urlList.isEmpty()){
			textView.setText(formartSpan);
			List<LinkModel> links = new ArrayList<LinkModel>();
			for(final String urlStr : urlList){
				
				final String urlTemp = urlStr;
				LinkModel urlLink = new LinkModel(urlStr);
				urlLink.setTextColor(Color.parseColor("#6063D6"));
				// Tapping a link opens WebViewActivity with the matched text as "web_url".
				urlLink.setOnClickListener(new LinkModel.OnClickListener() {
					@Override
					public void onClick(String clickedText) {
						Intent intent = new Intent(mAct, WebViewActivity.class);
						intent.putExtra("web_url", urlTemp);
						mAct.startActivity(intent);
					}
				});
				
				// Long press on a link offers the same dialog as a long press on the row: copy
				// always, and delete only for the current user's own reply.
				urlLink.setOnLongClickListener(new LinkModel.OnLongClickListener() {
					
					@Override
					public void onLongClick( String clickedText ) {

						final CommonSimpleDialog dialog = new CommonSimpleDialog( mAct );
						final String mReplyUserId = replyData.getUserData().getUserObjId( );
						if ( mReplyUserId.equals( PreferenceUtils.getInstance( ).getUserObjId( ) ) ) {
							// 自己回复的可以进行删除，否则不能删除
							dialog.setDeleteShow( );
							dialog.setDeleteClickListener( new View.OnClickListener() {

								@Override
								public void onClick( View v ) {
									new deleteReplyAsyncTask( ).execute( 
											replyData.getRemoteId( ), String.valueOf( 2 ),
											mInfoData.getRemoteId( ) );
									dialog.dismiss( );
								}
							} );
						}
						dialog.setCopyClickListener( new View.OnClickListener() {

							@Override
							public void onClick( View v ) {
								ClipboardManager clipboard = (ClipboardManager) mAct.getSystemService( Context.CLIPBOARD_SERVICE );
								ClipData clip = ClipData.newPlainText( "copy", replyData.getContent( ) );
								clipboard.setPrimaryClip( clip );
								Toast.makeText( mAct, "复制成功", Toast.LENGTH_SHORT ).show( );
								dialog.dismiss( );
							}
						} );
						dialog.show( );
					
					}
				});
				
				links.add(urlLink);
			}

			// Applies all link styles and listeners to the text just set; each LinkModel finds its
			// URL text within it.
			LinkBuilder.on(textView).addLinks(links).build();
		}else{
			// SPANNABLE buffer keeps the emoji spans from SmileUtils.
			textView.setText(span, TextView.BufferType.SPANNABLE);
		}
	}
	
	/**
	 * Placeholder icon for a forward card without an image. Help and dynamic types have their own
	 * drawables; link, successful case and any other type use forward_link.
	 */
	private void setImgView(ImageView forwardPhotoId, int forwardType) {
		if ( ConstData.HELP_TYPE == forwardType ) {
			forwardPhotoId.setImageResource(R.drawable.forward_help);
		} else if ( ConstData.DYNAMIC_TYPE == forwardType ) {
			forwardPhotoId.setImageResource(R.drawable.forward_dynamic);  //动态
		} else if ( ConstData.LINK_TYPE == forwardType ) {
			forwardPhotoId.setImageResource(R.drawable.forward_link);  //链接
		} else if ( ConstData.SUCCESSFULCASE_TYPE == forwardType ) {
			forwardPhotoId.setImageResource(R.drawable.forward_link);  //链接
		} else {
			forwardPhotoId.setImageResource(R.drawable.forward_link);  //链接
		}
	}

	/**
	 * When BaseApplication.isSameReply returns false for the current post and user ids, the draft
	 * text is cleared and the hint replaced, and a null or empty hint becomes "". Otherwise the
	 * existing draft and hint are left as they are.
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
		// The soft keyboard request is posted, so it runs on a later pass of the main thread after
		// the visibility and focus changes above.
		mBottomReplyLL.post(new Runnable() {

			@Override
			public void run() {
				InputMethodManager inputManager =
						(InputMethodManager) mEditTextContent.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(mEditTextContent, 0);
			}
		});
	}
	
	/**
	 * 转发跳转页面
	 * @param info
	 */
	private void switchIntent(DynamicData info) {
		// Parses the forward JSON and picks a target screen by its "type". Help, dynamic and
		// successful-case types get the "id". Link types get "url" and "title". A fund link whose
		// id contains "CX" opens FundDetailActivity; e.g. id "CX12" gives projectNo "CX12", and
		// any other fund link opens the web view. Any other type opens WebDetailActivity with the
		// type passed as a string.
		Intent intent = null;
		if(2 == info.getType()){
			String tmpCont = info.getContent();
			try {
				JSONObject contJsonObj = new JSONObject(tmpCont);
				int type = contJsonObj.optInt("type") ;
				if ( ConstData.HELP_TYPE == type ) {
					intent = new Intent(mAct, HelpInfoDetailActivity.class);
					intent.putExtra("remote_id", contJsonObj.optString("id"));
				} else if ( ConstData.DYNAMIC_TYPE == type ) {
					intent = new Intent(mAct, DynamicDetailActivity.class);
					intent.putExtra("remote_id", contJsonObj.optString("id"));
				} else if ( ConstData.SUCCESSFULCASE_TYPE == type  ){
					intent = new Intent(mAct, SuccessfulCaseDetailActivity.class);
					intent.putExtra("case_id", contJsonObj.optString("id"));
				} else if ( ConstData.LINK_TYPE == type || ConstData.LINK_TYPE_DYNAMIC == type ) {
					intent = new Intent(mAct, WebViewActivity.class);
					intent.putExtra("web_url", contJsonObj.optString("url"));
					intent.putExtra("web_name", contJsonObj.optString("title"));
				} else if (ConstData.FUND_LINK_TYPE == type) {


					String fundProjectNo = contJsonObj.optString("id");
					// A fund link with an empty id goes to the web view with url and title, the
					// same as a non-"CX" id.
					if(!StringUtil.isEmpty(fundProjectNo)) {
						if(fundProjectNo.contains("CX")) {
							intent = new Intent(mAct, FundDetailActivity.class);
							intent.putExtra("projectNo", fundProjectNo);
							intent.putExtra("projectTitle", contJsonObj.optString("title"));
						} else {
							intent = new Intent(mAct, WebViewActivity.class);
							intent.putExtra("web_url", contJsonObj.optString("url"));
							intent.putExtra("web_name", contJsonObj.optString("title"));
						}
					} else {
						intent = new Intent(mAct, WebViewActivity.class);
						intent.putExtra("web_url", contJsonObj.optString("url"));
						intent.putExtra("web_name", contJsonObj.optString("title"));
					}
				}
				else {
					intent = new Intent(mAct, WebDetailActivity.class);
					intent.putExtra("web_url", contJsonObj.optString("url"));
					intent.putExtra("title", contJsonObj.optString("title"));
					intent.putExtra("web_type", String.valueOf(type));
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Started whether or not parsing succeeded, with whatever intent the branches above
			// assigned.
			mAct.startActivity(intent);
		}
	}
	


	/**
	 * Per-row view references, filled in once on each getView call.
	 */
	static class ViewHolder {
		private LinearLayout detailInfo1LL;
		public RoundedImageView headerIv;
		public ImageView collectIv;
		public TextView collectTv;
		public TextView nameTv;
		public TextViewExt contentTv;
		public TextView timeTv;
        public ExpandGridView attachExpandGridView;
        public LinearLayout midAttachLL;
		public RelativeLayout forwardRlId;
        public ImageView forwardPhotoId;
        public TextView zfCmtId;
	}
	
	/**
	 * Deletes one reply. It is run with reply id, type and post id, and shows a waiting dialog
	 * around the request. On "Request Success" it removes the reply from mInfoData and redraws;
	 * otherwise the returned string is shown as a toast.
	 */
	private class deleteReplyAsyncTask extends AsyncTask<String, String, String> {

		ReplyApi  replyApi = new ReplyApi();
		String replyId = null;
		String parentId = null;
		WaitingDialog dialog = null;

		@Override
		protected void onPreExecute() {
			dialog = new WaitingDialog(mAct,
					BaseApplication.getInstance().getResources()
							.getString(R.string.waiting_dlg_loading_text));
			dialog.showDlg();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// Reply id is stored in a field so onPostExecute, on the main thread, can find the
			// matching entries.
			replyId = params[0];
			parentId = params[2];
			return replyApi.deleteReply(replyId, Integer.parseInt(params[1]), parentId);
		}

		@Override
		protected void onPostExecute(String result) {
			if (result.equals("Request Success")) {
				// Iterator.remove lets entries be removed during the loop, and every reply whose
				// id matches is removed, not just the first.
				Iterator<ReplyData> iterator = mInfoData.getReplyList().iterator();
				while(iterator.hasNext()){
					ReplyData replyData = iterator.next();
					if(replyData.getRemoteId().equals(replyId)){
						iterator.remove();
					}
				}
				notifyDataSetChanged();
			} else {
				Toast.makeText(BaseApplication.getInstance(), result, Toast.LENGTH_SHORT).show();
			}

			// The waiting dialog is closed on both success and failure.
			if (dialog != null) {
				dialog.closeDlg();
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * 用户收藏异步请求类
	 *
	 */
	private class DynamicCollectAsyncTask extends AsyncTask<String, String, String> {

		/**
		 * Toggles collection of the post. The background step picks add or cancel from the current
		 * isCollected flag, and onPostExecute updates the local state only on success.
		 */
		OptionApi optionApi = new OptionApi();

		WaitingDialog waitingDlg = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			waitingDlg = new WaitingDialog(mAct,
					BaseApplication.getInstance().getResources().getString(R.string.waiting_dlg_loading_text));
			waitingDlg.showDlg();
		}

		@Override
		protected String doInBackground(String...params) {

			String res;
			// Cancel path when already collected, add path otherwise. Each logs its own Umeng
			// event before calling the API, and the numeric arguments are passed to OptionApi as
			// given.
			if(mInfoData.isCollected()){
				UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "dynamic_item_collection_cancel");
				res = optionApi.collectDelete(6,mInfoData.getRemoteId());
			}else{
				UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "dynamic_item_collection");
				res = optionApi.optionGet(mInfoData.getRemoteId(),2,6);
			}
			return res;
		}

		@Override
		protected void onPostExecute(String result) {

			if(waitingDlg != null) {
				waitingDlg.closeDlg();
			}

			// isCollected still holds the value from before the request here, so the branch
			// matches the action taken. The count moves by one, and
			// BROADCAST_UPDATE_DYNAMIC_REFRESH is sent with the post id and option_type 3 for a
			// cancel or 2 for an add.
			if(result.equals("Request Success")){
				if(mInfoData.isCollected()){
					Toast.makeText(BaseApplication.getInstance(), "取消收藏成功", Toast.LENGTH_SHORT).show();
					mInfoData.setCollectNum(mInfoData.getCollectNum()-1);

					Intent intent = new Intent("BROADCAST_UPDATE_DYNAMIC_REFRESH");
					intent.putExtra("remoteId", mInfoData.getRemoteId());
					intent.putExtra("option_type", 3);
					mAct.sendBroadcast(intent);
				}else{
					Toast.makeText(BaseApplication.getInstance(), "收藏成功", Toast.LENGTH_SHORT).show();
					mInfoData.setCollectNum(mInfoData.getCollectNum()+1);

					Intent intent = new Intent("BROADCAST_UPDATE_DYNAMIC_REFRESH");
					intent.putExtra("remoteId", mInfoData.getRemoteId());
					intent.putExtra("option_type", 2);
					mAct.sendBroadcast(intent);
				}

				// The flag is flipped only after the branch above has used the old value.
				// notifyDataSetChanged then re-runs getView to show the new icon.
				mInfoData.setCollected( !mInfoData.isCollected());
				notifyDataSetChanged();
			}else{
				// Any other result is taken to be an error text and shown as a toast, with the
				// local state left unchanged.
				Toast.makeText(BaseApplication.getInstance(), result, Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}
}
