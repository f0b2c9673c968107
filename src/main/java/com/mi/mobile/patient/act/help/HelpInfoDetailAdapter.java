/*
 * Binds a help-post detail list where row 0 always draws the post itself, taken from mInfoData and
 * not from the list: its author, reward, attachments and three tab buttons. The other rows draw
 * replies, similar posts or related articles, chosen by selectType. Choosing a tab swaps the
 * contents of mDataList. Replies come back from saveList, while the other two tabs are fetched in
 * an AsyncTask and rebuilt with an empty ReplyData first, so index 0 stays a header slot, and
 * another empty one last for the "more" row. Adopting a reply runs a task that marks it, moves it
 * to index 1, refreshes saveList and redraws.
 */
package com.mi.mobile.patient.act.help;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.ConstData;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.act.contacts.ContactCardActivity;
import com.mi.mobile.patient.act.webview.WebDetailActivity;
import com.mi.mobile.patient.act.webview.WebViewActivity;
import com.mi.mobile.patient.common.AttachGridAdapter;
import com.mi.mobile.patient.hxutils.PreferenceUtils;
import com.mi.mobile.patient.hxutils.SmileUtils;
import com.mi.mobile.patient.hxutils.UserUtils;
import com.mi.mobile.patient.hxvideo.utils.AsyncTask;
import com.mi.mobile.patient.hxwidget.ExpandGridView;
import com.mi.mobile.patient.presenter.api.HelpApi;
import com.mi.mobile.patient.presenter.api.ReplyApi;
import com.mi.mobile.patient.presenter.data.HelpInfoData;
import com.mi.mobile.patient.presenter.data.ReplyData;
import com.mi.mobile.patient.presenter.data.UserData;
import com.mi.mobile.patient.utils.LogUtil;
import com.mi.mobile.patient.utils.MSDateUtil;
import com.mi.mobile.patient.utils.StringUtil;
import com.mi.mobile.patient.utils.imageloader.AnimateFirstDisplayListener;
import com.mi.mobile.patient.utils.imageloader.DisplayImageOptionConfig;
import com.mi.mobile.patient.utils.imageloader.HeaderFirstDisplayListener;
import com.mi.mobile.patient.view.dialog.WaitingDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One row layout holds four sections (post header, reply, similar post, article), and getView
 * shows exactly one of them per row, so recycled rows can switch between modes.
 */
public class HelpInfoDetailAdapter extends BaseAdapter {

	/**
	 * Rows currently drawn. It is the same list object the caller passed, not a copy, so the
	 * clear() calls below also empty the caller's list. A null argument gives an empty list and
	 * getCount() of 0.
	 */
	private List<ReplyData> mDataList;

	private HelpInfoDetailActivity mAct;

	private HelpInfoData mInfoData;
	/**
	 * Snapshot of the reply rows, used to restore the reply tab after the similar or article tabs
	 * have replaced mDataList.
	 */
	private java.util.List<com.mi.mobile.patient.presenter.data.ReplyData> saveList = new ArrayList<ReplyData>();

	private LayoutInflater mInflater = null;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Shared listener for every adopt button. It is assigned from detailAdapterOnClick, which
	 * reads the reply id from the view's tag.
	 */
	private View.OnClickListener mDetailAdapterOnClick;
	/**
	 * Whether the post counts as solved. It is kept across getView calls: it is set while row 1 is
	 * drawn, and later rows reuse that value.
	 */
	private Boolean adopted = false;
	/**
	 * True when the post's author id equals the logged-in user id from PreferenceUtils. Only then
	 * do unsolved replies get an adopt button.
	 */
	private Boolean myHelp = false;
	/**
	 * 0 = replies, 1 = similar posts, 2 = articles. The two fetch tasks change it only after a
	 * successful response.
	 */
	private int selectType = 0 ;

	public HelpInfoDetailAdapter(HelpInfoDetailActivity act,
			HelpInfoData infoData, List<ReplyData> dataList) {
		mAct = act;
		mInfoData = infoData;
		mInflater = LayoutInflater.from(act);
		if (dataList == null) {
			mDataList = new ArrayList<ReplyData>();
		} else {
			mDataList = dataList;
			saveList.addAll(dataList);
		}
		// Field initializers run before the constructor body, so detailAdapterOnClick is already
		// built when it is copied here.
		mDetailAdapterOnClick = detailAdapterOnClick;
		
		myHelp = infoData.getUserData().getUserObjId().equals(PreferenceUtils.getInstance().getUserObjId())?true:false;
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position rather than the ReplyData, so row data has to be read from
		// mDataList directly.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are looked up once per inflated row and cached in a ViewHolder stored as the
		// view's tag. Recycled rows skip the findViewById calls.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.act_helpdetail_list_item,
					null);
			holder.detailInfoLL = (LinearLayout) convertView
					.findViewById(R.id.helpdetail_item_item_info_ll);
			holder.replyItemLL = (LinearLayout) convertView
			.findViewById(R.id.helpdetail_item_replyinfo_ll);
			holder.similarItemLL = (LinearLayout) convertView
			.findViewById(R.id.helpdetail_item_similarinfo_ll);
			holder.docItemLL = (LinearLayout) convertView
			.findViewById(R.id.helpdetail_item_doc_ll);
			holder.headerIv = (RoundedImageView) convertView
					.findViewById(R.id.helpdetail_item_1_header_iv);
			holder.loveBeanLayout = (LinearLayout) convertView
					.findViewById(R.id.helpdetail_item_1_corn_layout);
			holder.loveBeanReward = (TextView) convertView
					.findViewById(R.id.love_bean_reward);
			holder.timeTv = (TextView) convertView
					.findViewById(R.id.helpdetail_item_1_time_tv);
			holder.titleTv = (TextView) convertView
			.findViewById(R.id.helpdetail_item_1_title_tv);
			holder.nameTv = (TextView) convertView
					.findViewById(R.id.helpdetail_item_1_name_tv);
			holder.contentTv = (TextView) convertView
					.findViewById(R.id.helpdetail_item_2_content_tv);

			holder.replyNumTv = (TextView) convertView
					.findViewById(R.id.helpdetail_item_reply_btn_replynum_tv);

			holder.attachExpandGridView = (ExpandGridView) convertView
					.findViewById(R.id.attach_gridview);
			holder.midAttachLL = (LinearLayout) convertView
					.findViewById(R.id.helpdetail_item_2_attachment_ll);

			holder.replyItemRlId = (RelativeLayout) convertView
			.findViewById(R.id.help_reply_item_id);
			holder.replyHeaderIv = (RoundedImageView) convertView.findViewById(R.id.reply_item_header_iv);
			holder.replyNameTv = (TextView) convertView.findViewById(R.id.reply_item_name_tv);
			holder.replyTimeTv = (TextView) convertView.findViewById(R.id.reply_item_time_tv);
			holder.replyContentTv = (TextView) convertView.findViewById(R.id.reply_item_content_tv);
			holder.replyAadopt = (ImageView) convertView.findViewById(R.id.reply_item_header_adopt);
			holder.replyDivider = (TextView) convertView.findViewById(R.id.reply_item_divider);
			holder.replyTabLL = (LinearLayout) convertView.findViewById(R.id.helpdetail_item_reply_btn_replyinfo_rl);
			
			holder.similarHelpTabLL = (LinearLayout) convertView.findViewById(R.id.similar_help_id);
			holder.recomHelpTabLL = (LinearLayout) convertView.findViewById(R.id.helpdetail_item_reply_btn_recom_ll);
			
			holder.similarHelpTabTv = (TextView) convertView.findViewById(R.id.similar_help_tv);
			holder.recomHelpTabTv = (TextView) convertView.findViewById(R.id.helpdetail_item_reply_btn_recom_tv);
			
			holder.similarNormalRl = (RelativeLayout) convertView.findViewById(R.id.similar_item_rl);
			holder.similarTipRl= (RelativeLayout) convertView.findViewById(R.id.similar_item_tip_rl);
			holder.similarTipTv = (TextView) convertView.findViewById(R.id.similar_item_tip_tv);
			holder.similarTitleTv = (TextView) convertView.findViewById(R.id.similar_item_title_tv);
			holder.similarTimeTv = (TextView) convertView.findViewById(R.id.similar_item_time_tv);
			holder.similarReplyNumTv = (TextView) convertView.findViewById(R.id.similar_item_reply_tv);
			
			holder.docNormalRl = (RelativeLayout) convertView.findViewById(R.id.doc_item_rl);
			holder.docTipRl= (RelativeLayout) convertView.findViewById(R.id.doc_item_tip_rl);
			holder.docTipTv = (TextView) convertView.findViewById(R.id.doc_item_tips_tv);
			holder.docTitleTv = (TextView) convertView.findViewById(R.id.doc_item_title_tv);
			holder.docTimeTv = (TextView) convertView.findViewById(R.id.doc_item_time_tv);
			holder.docReplyNumTv = (TextView) convertView.findViewById(R.id.doc_item_reply_tv);
			holder.docIconIv = (ImageView) convertView.findViewById(R.id.doc_item_icon_iv);
			holder.lineTv = (TextView)convertView.findViewById(R.id.line_tv);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every section starts hidden because a recycled view may still show another mode's
		// section. Each branch below turns on only the one it fills.
		holder.lineTv.setVisibility(View.GONE);
		holder.detailInfoLL.setVisibility(View.GONE);
		holder.replyItemLL.setVisibility(View.GONE);
		holder.similarItemLL.setVisibility(View.GONE);
		holder.docItemLL.setVisibility(View.GONE);
		
		
		if (position == 0) {
			holder.detailInfoLL.setVisibility(View.VISIBLE);
			final UserData user = mInfoData.getUserData();
			// An avatar URL is looked up first in the BaseApplication.photoHm bitmap map. Only on
			// a miss is it loaded through ImageLoader, with the default avatar as placeholder. An
			// empty or null URL goes straight to the default avatar.
			if (user.getAvatar() == null || user.getAvatar().equals("")) {
				holder.headerIv.setImageResource(R.drawable.default_avatar);
			} else {
				Bitmap bitmap = BaseApplication.photoHm.get(user.getAvatar());
				if(bitmap!=null){
					holder.headerIv.setImageBitmap(bitmap);
				}else{
					imageLoader.displayImage(user.getAvatar(), holder.headerIv,
							DisplayImageOptionConfig.optionInfoImage(R.drawable.default_avatar),
							new HeaderFirstDisplayListener());
				}
			}
			// The create time is parsed as a long and formatted by DateUtils. If parsing fails,
			// the raw string is shown unchanged.
			String timeStr = mInfoData.getCreateTime();
			try {
				timeStr = DateUtils.getTimestampString(MSDateUtil.timeStamp2Date(Long
						.parseLong(timeStr)));
			} catch (Exception e) {
			}
			// A reward of exactly "0" hides the reward box with INVISIBLE, so it keeps its space
			// in the layout. Any other value, including null, shows the box with that text.
			if("0".equals(mInfoData.getRewardNum())){//免费
				holder.loveBeanLayout.setVisibility(View.INVISIBLE);
			}else{
				holder.loveBeanLayout.setVisibility(View.VISIBLE);
				holder.loveBeanReward.setText(mInfoData.getRewardNum());
			}
			holder.timeTv.setText(timeStr + "");
			holder.nameTv.setText(UserUtils.getUserRemarkName(user.getNick(), user.getUserObjId()));

			holder.titleTv.setText(mInfoData.getTitle() + "");
			holder.contentTv.setText(mInfoData.getContent() + "");
			// The reply tab label carries the post's reply count. Its colour is also the reply
			// tab's selected or normal colour in the switch below.
			holder.replyNumTv.setText("评论 "+mInfoData.getReplyNum());
			holder.headerIv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(mAct, ContactCardActivity.class);
					intent.putExtra("key", user.getUserObjId());
					mAct.startActivity(intent);
				}
			});
			// The attachment grid is hidden first because the view may be recycled. It gets a new
			// AttachGridAdapter only for a non-null, non-empty file list.
			holder.midAttachLL.setVisibility(View.GONE);
			if (mInfoData.getFileList() != null) {
				if (mInfoData.getFileList().size() > 0) {
					holder.midAttachLL.setVisibility(View.VISIBLE);
					AttachGridAdapter attachGridAdapter = new AttachGridAdapter(
							mAct, mInfoData.getFileList());
					holder.attachExpandGridView.setAdapter(attachGridAdapter);
				}
			}
			// The tab matching selectType gets the selected background and highlight colour, and
			// the other two get the plain ones. Any other value leaves the tabs as they were.
			switch (selectType) {
			case 0:
				holder.replyTabLL.setBackgroundResource(R.drawable.help_detail_selected);
				holder.similarHelpTabLL.setBackgroundResource(R.drawable.alpha_bg);
				holder.recomHelpTabLL.setBackgroundResource(R.drawable.alpha_bg);
				holder.replyNumTv.setTextColor(Color.parseColor("#28cbac"));
				holder.similarHelpTabTv.setTextColor(Color.parseColor("#343434"));
				holder.recomHelpTabTv.setTextColor(Color.parseColor("#343434"));
				break;
			case 1:
				holder.replyTabLL.setBackgroundResource(R.drawable.alpha_bg);
				holder.similarHelpTabLL.setBackgroundResource(R.drawable.help_detail_selected);
				holder.recomHelpTabLL.setBackgroundResource(R.drawable.alpha_bg);
				holder.replyNumTv.setTextColor(Color.parseColor("#343434"));
				holder.similarHelpTabTv.setTextColor(Color.parseColor("#28cbac"));
				holder.recomHelpTabTv.setTextColor(Color.parseColor("#343434"));
				break;
			case 2:
				holder.replyTabLL.setBackgroundResource(R.drawable.alpha_bg);
				holder.similarHelpTabLL.setBackgroundResource(R.drawable.alpha_bg);
				holder.recomHelpTabLL.setBackgroundResource(R.drawable.help_detail_selected);
				holder.replyNumTv.setTextColor(Color.parseColor("#343434"));
				holder.similarHelpTabTv.setTextColor(Color.parseColor("#343434"));
				holder.recomHelpTabTv.setTextColor(Color.parseColor("#28cbac"));
				break;
			default:
				break;
			}
			
			// Back to replies: the list is refilled from saveList, resetListView is told true, and
			// the list is redrawn. No request is made.
			holder.replyTabLL.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					selectType=0;
					mDataList.clear();
					mDataList.addAll(saveList);
					mAct.resetListView(true);
					refreshListView();
				}
			});
			holder.similarHelpTabLL.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// selectType changes when the task swaps the data, so a failed request leaves
					// the replies drawn as replies. getView only copies into saveList while
					// selectType is 0, so the similar posts never end up in saveList.
					new GetSimilarHelpAsyncTask().execute(mInfoData.getRemoteId());
				}
			});
			holder.recomHelpTabLL.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Fetches related articles. selectType becomes 2 only when the task's request
					// succeeds.
					new GetHelpDocAsyncTask().execute(mInfoData.getRemoteId());
				}
			});
			
		} else {
			holder.replyItemLL.setVisibility(View.GONE);
			holder.similarItemLL.setVisibility(View.GONE);
			holder.docItemLL.setVisibility(View.GONE);
			// For the similar and article tabs this entry is a converted result. For the last row
			// it is an empty placeholder.
			final ReplyData replyData = mDataList.get(position);
			// Row 1 sets the solved flag from that reply's own adopted state. If it is false, the
			// post's adopt type is checked instead. Example: row 1 not adopted and adoptType 1
			// gives adopted true, so later rows hide their adopt buttons.
			if(position==1){
				adopted = replyData.getAdopted();
			}
			if(adopted!=null&&!adopted){
				adopted = mInfoData.getAdoptType()==1?true:false;
			}
			// Only the last row hides the divider. With 4 entries, row 3 has none and rows 1 and 2
			// keep theirs.
			if (position == mDataList.size() - 1) {
				holder.replyDivider.setVisibility(View.GONE);
			} else {
				holder.replyDivider.setVisibility(View.VISIBLE);
			}
			switch (selectType) {
			case 0:
				holder.replyItemLL.setVisibility(View.VISIBLE);
				// Cancels any pending load into this recycled ImageView, so an earlier row's
				// avatar cannot land on this one.
				imageLoader.cancelDisplayTask(holder.replyHeaderIv);
				if (replyData.getUserData().getAvatar() == null
						|| replyData.getUserData().getAvatar().equals("")) {
					holder.replyHeaderIv.setImageResource(R.drawable.default_avatar);
				} else {
					Bitmap bitmap = BaseApplication.photoHm.get(replyData.getUserData().getAvatar());
					if(bitmap!=null){
						holder.replyHeaderIv.setImageBitmap(bitmap);
					}else{
						imageLoader.displayImage(replyData.getUserData().getAvatar(), holder.replyHeaderIv,
								DisplayImageOptionConfig.optionInfo(),
								new HeaderFirstDisplayListener());
					}
				}
				holder.replyHeaderIv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(mAct, ContactCardActivity.class);
						intent.putExtra("key", replyData.getUserData().getUserObjId());
						mAct.startActivity(intent);
					}
				});
				// When the reply targets another user with a non-empty nick, the name becomes "A
				// 回复 B" with the middle word in black. It is built as HTML, so it goes through
				// Html.fromHtml.
				String name=UserUtils.getUserRemarkName(replyData.getUserData().getNick(),replyData.getUserData().getUserObjId());
				UserData toUserData = replyData.getToUserData();
				if(toUserData!=null&&toUserData.getNick()!=null&&!toUserData.getNick().equals("")){
					name+="<font color=black>回复</font>"+UserUtils.getUserRemarkName(toUserData.getNick(), toUserData.getUserObjId());
				}
				holder.replyNameTv.setText(Html.fromHtml(name+":"));
				String timeStr = replyData.getCreateTime();
				try {
					timeStr = DateUtils.getTimestampString(MSDateUtil.timeStamp2Date(Long
							.parseLong(timeStr)));
				} catch (Exception e) {
					LogUtil.log("e","HelpInfoDetail",e.toString());
				}
				holder.replyTimeTv.setText(timeStr);
				// Reply text goes through setContentText so that smileys and web links are
				// handled.
				setContentText(holder.replyContentTv, replyData);
				//是否已解决
				if (adopted) {
					//已解决&&是采纳回答
					if(position == 1&&replyData.getAdopted()) {
						// Only the adopted reply at row 1 of a solved post shows the adopted icon,
						// with its click listener removed, plus a drawable before the name. Other
						// rows of a solved post clear both.
						holder.replyAadopt.setImageResource(R.drawable.icon_help_reply_adopt_yes);
						holder.replyAadopt.setOnClickListener(null);
						
						Drawable drawable = mAct.getResources().getDrawable(R.drawable.helpinfo_item_reply_corn);
						// 这一步必须要做,否则不会显示.
						drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());  
						holder.replyAadopt.setVisibility(View.VISIBLE);
						holder.replyNameTv.setCompoundDrawables(drawable, null, null, null);
					}else{
						holder.replyAadopt.setVisibility(View.GONE);
						holder.replyNameTv.setCompoundDrawables(null, null, null, null);
					}
				}else{	
					//未解决状态
					//是我的求助
					if(myHelp){
						// Unsolved post owned by the user: the adopt button carries this reply's
						// remote id under its own view id as tag key, which detailAdapterOnClick
						// reads back.
						holder.replyAadopt.setVisibility(View.VISIBLE);
						holder.replyAadopt.setTag(R.id.reply_item_header_adopt, replyData.getRemoteId());
						holder.replyAadopt.setOnClickListener(mDetailAdapterOnClick);
						holder.replyNameTv.setCompoundDrawables(null, null, null, null);
					}else{
						holder.replyAadopt.setVisibility(View.GONE);
					}
				}
				break;
			case 1:
				holder.similarItemLL.setVisibility(View.VISIBLE);
				holder.similarNormalRl.setVisibility(View.GONE);
				holder.similarTipRl.setVisibility(View.GONE);
				// The last entry is the placeholder added by GetSimilarHelpAsyncTask and becomes
				// the "more" tip row. With 3 results the list is [placeholder, s1, s2, s3,
				// placeholder]: rows 1 to 3 are posts and row 4 is the tip. With no results, row 1
				// is the tip.
				if (position == mDataList.size() - 1) {
					holder.similarTipRl.setVisibility(View.VISIBLE);
					holder.similarTipTv.setText("更多相关问题>>");
					holder.similarTipTv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Intent intent = new Intent(mAct, HelpSimilarActivity.class);
							intent.putExtra("help_id", mInfoData.getRemoteId());
							mAct.startActivity(intent);
						}
					});
					// The row container gets a listener that does nothing, so only the tip text
					// opens the full similar-post list.
					holder.similarItemLL.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
						}
					});
				} else {
					// lineTv is shown only for normal similar-post rows. The first step of getView
					// hides it for every other row.
					holder.similarNormalRl.setVisibility(View.VISIBLE);
					holder.lineTv.setVisibility(View.VISIBLE);
					holder.similarTitleTv.setText(replyData.getContent()+"");
					String timeStr2 = replyData.getCreateTime();
					try {
						timeStr2 = DateUtils.getTimestampString(MSDateUtil.timeStamp2Date(Long
								.parseLong(timeStr2)));
					} catch (Exception e) {
					}
					holder.similarTimeTv.setText(timeStr2);
					// tmpNum holds the similar post's reply count, copied from
					// HelpInfoData.getReplyNum in the task.
					holder.similarReplyNumTv.setText(replyData.getTmpNum()+"");
					
					holder.similarNormalRl.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Opens another detail screen of this same activity type for the
							// tapped similar post, keyed by its remote id.
							Intent intent = new Intent(mAct, HelpInfoDetailActivity.class);
							intent.putExtra("remote_id", replyData.getRemoteId());
							mAct.startActivity(intent);
						}
					});
				}
				break;
			case 2:
				holder.docItemLL.setVisibility(View.VISIBLE);
				holder.docNormalRl.setVisibility(View.GONE);
				holder.docTipRl.setVisibility(View.GONE);
				if (position == mDataList.size() - 1) {
					holder.docTipRl.setVisibility(View.VISIBLE);
					holder.docTipTv.setText("更多相关文章>>");
					holder.docTipTv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Intent intent = new Intent(mAct, HelpSimilarDocActivity.class);
							intent.putExtra("help_id", mInfoData.getRemoteId());
							mAct.startActivity(intent);
						}
					});
					holder.docItemLL.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
						}
					});
				} else {
					holder.docNormalRl.setVisibility(View.VISIBLE);
					
					imageLoader.cancelDisplayTask(holder.docIconIv);
					// The article thumbnail uses the same lookup order as avatars: photoHm first,
					// then ImageLoader with a gallery placeholder.
					Bitmap bitmap = BaseApplication.photoHm.get(replyData.getTmpPhoto());
					if(bitmap!=null){
						holder.docIconIv.setImageBitmap(bitmap);
					}else{
						imageLoader.displayImage(replyData.getTmpPhoto(), holder.docIconIv,
								DisplayImageOptionConfig.optionInfoImage(R.drawable.signin_local_gallry),
								new AnimateFirstDisplayListener());
					}
					holder.docTitleTv.setText(replyData.getContent()+"");
					String timeStr2 = replyData.getCreateTime();
					try {
						timeStr2 = DateUtils.getTimestampString(MSDateUtil.timeStamp2Date(Long
								.parseLong(timeStr2)));
					} catch (Exception e) {
					}
					holder.docTimeTv.setText(timeStr2);
					holder.docReplyNumTv.setText(replyData.getTmpNum()+"");
					
					holder.docNormalRl.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The article opens in WebDetailActivity with its id, URL, title and a
							// document web type from ConstData.
							Intent intent = new Intent(mAct, WebDetailActivity.class);
							intent.putExtra("remote_id", replyData.getRemoteId());
							intent.putExtra("web_url", replyData.getTmpWebUrl());
							intent.putExtra("title", replyData.getContent());
							intent.putExtra("web_type", String.valueOf(ConstData.DOC_TYPE));
							mAct.startActivity(intent);
						}
					});
				}
				break;

			default:
				break;
			}

		}
		// While the reply tab is active, each getView call copies the whole list into saveList.
		// Rows added or reordered in reply mode are therefore what the reply tab restores later.
		if(selectType==0){
			saveList.clear();
			saveList.addAll(mDataList);
		}
		return convertView;
	}

	/**
	 * Replaces smiley codes with images, then finds http or https links in the formatted text.
	 * When there are links, each one opens WebViewActivity with the matched URL.
	 */
	private void setContentText(TextView textView,ReplyData replyData) {
		Spannable span = SmileUtils.getSmiledText(mAct, replyData.getContent());
		final List<String> urlList = new ArrayList<String>();

		// URL matching runs on the formatted plain string, not on the spannable, so the match text
		// and the text set below are the same.
		final String formartSpan = StringUtil.getUrlFormatStr(String.valueOf(span));
		// A match is "http:" or "https:" followed by "//" and then characters outside the CJK
		// ideograph range, so a link ends at the first Chinese character.
		Pattern pattern = Pattern.compile("(?i)(http:|https:)//[^\u4e00-\u9fa5]+", Pattern.CASE_INSENSITIVE); //正则表达式
		Matcher matcher = pattern.matcher(formartSpan);
		while(matcher.find()){
			urlList.add(matcher.group());
		}
		// With links present, the view gets the formatted plain string, and LinkBuilder colours
		// and wires each matched substring. The captured urlTemp, not clickedText, is the URL that
		// gets opened.
		if(!urlList.isEmpty()){
			textView.setText(formartSpan);
			List<LinkModel> links = new ArrayList<LinkModel>();
			for (final String urlTemp : urlList) {
				LinkModel urlLink = new LinkModel(urlTemp);
				urlLink.setTextColor(Color.parseColor("#6063D6"));
				urlLink.setOnClickListener(new LinkModel.OnClickListener() {
					@Override
					public void onClick(String clickedText) {
						Intent intent = new Intent(mAct, WebViewActivity.class);
						intent.putExtra("web_url", urlTemp);
						mAct.startActivity(intent);
					}
				});
				links.add(urlLink);
			}
			LinkBuilder.on(textView).addLinks(links).build();

		}else{
			// With no links, the smiley spannable is set directly, so the smiley images are kept.
			textView.setText(span, TextView.BufferType.SPANNABLE);
		}
	}

	/**
	 * Cached child views of one inflated row, covering all four sections. It is stored as the row
	 * view's tag.
	 */
	static class ViewHolder {
		private LinearLayout detailInfoLL;
		private LinearLayout replyItemLL;
		private LinearLayout similarItemLL;
		private LinearLayout docItemLL;

		public RoundedImageView headerIv;
		public LinearLayout loveBeanLayout;
		public TextView loveBeanReward;
		public TextView timeTv;
		public TextView titleTv;
		public TextView nameTv;
		public TextView contentTv;

		public TextView replyNumTv;
		
		public ExpandGridView attachExpandGridView;
		public LinearLayout midAttachLL;
		

		private RelativeLayout replyItemRlId;
		private RoundedImageView replyHeaderIv;
		private TextView replyNameTv;
		private TextView replyTimeTv;
		private TextView replyContentTv;
		private ImageView replyAadopt;
		private TextView replyDivider;
		public LinearLayout replyTabLL;
		
		public LinearLayout similarHelpTabLL;
		public LinearLayout recomHelpTabLL;
		
		public TextView similarHelpTabTv;
		public TextView recomHelpTabTv;
		
		public RelativeLayout similarNormalRl;
		public RelativeLayout similarTipRl;
		public TextView similarTipTv;
		public TextView similarTitleTv;
		public TextView similarTimeTv;
		public TextView similarReplyNumTv;
		
		public RelativeLayout docNormalRl;
		public RelativeLayout docTipRl;
		public TextView docTipTv;
		public TextView docTitleTv;
		public TextView docTimeTv;
		public TextView docReplyNumTv;
		public ImageView docIconIv;
		public TextView lineTv;
		
		

	}
	
	/**
	 * Loads similar posts for the post's remote id and turns each one into a ReplyData row: the
	 * title goes into content and the reply count into tmpNum. A waiting dialog shows while the
	 * request runs.
	 */
	private class GetSimilarHelpAsyncTask extends AsyncTask<String, String, String> {
		HelpApi infoApi = new HelpApi();
		WaitingDialog dialog = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new WaitingDialog(mAct, BaseApplication
					.getInstance().getResources().getString(R.string.tips_loading));
			dialog.showDlg();
		}

		@Override
		protected String doInBackground(String... params) {
			String help_id = params[0];
			// The empty string and 1 are passed as given to HelpApi. The result string decides
			// success in onPostExecute.
			return infoApi.getSimilarHelpByLastId(help_id, "",1);
		}

		@Override
		protected void onPostExecute(String result) {
			if (dialog != null) {
				dialog.closeDlg();
			}
			// Success is detected only by this exact result text. Any other text is shown as a
			// toast, and selectType and the list are left unchanged.
			if (result.equals("Request Success")) {
				selectType=1;
				mDataList.clear();
				// Index 0 is filled with an empty entry because row 0 is always the post header
				// and never reads its entry.
				ReplyData data = new ReplyData();//泡一个占位layout
				mDataList.add(data);
				List<HelpInfoData> list = infoApi.getInfoList();
				if(list!=null&&list.size()>0){
					for(HelpInfoData helpInfo:list){
						ReplyData replyData = new ReplyData();
						replyData.setRemoteId(helpInfo.getRemoteId());
						replyData.setContent(helpInfo.getTitle());
						replyData.setCreateTime(helpInfo.getCreateTime());
						replyData.setUserData(helpInfo.getUserData());
						replyData.setTmpNum(helpInfo.getReplyNum());
						mDataList.add(replyData);
					}
				}else{
					Toast.makeText(BaseApplication.getInstance(), "暂无相似求助", Toast.LENGTH_SHORT).show();
				}
				// This trailing empty entry becomes the "more" tip row in getView. It is added
				// even when there are no results.
				ReplyData data1 = new ReplyData();//泡二个占位layout
				mDataList.add(data1);
				mAct.resetListView(false);
				refreshListView();
			} else {
				Toast.makeText(BaseApplication.getInstance(), result,
						Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}

	}

	private void refreshListView() {
		notifyDataSetChanged();
	}

	/**
	 * Same flow as the similar-post task, but HelpApi's doc list is already ReplyData and is added
	 * as is, with selectType set to 2.
	 */
	private class GetHelpDocAsyncTask extends
			AsyncTask<String, String, String> {
		HelpApi infoApi = new HelpApi();
		WaitingDialog dialog = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new WaitingDialog(mAct, BaseApplication
					.getInstance().getResources().getString(R.string.waiting_dlg_loading_text));
			dialog.showDlg();
		}

		@Override
		protected String doInBackground(String... params) {
			String help_id = params[0];
			return infoApi.getHelpDocByLastId(help_id, "",1);
		}

		@Override
		protected void onPostExecute(String result) {
			if (dialog != null) {
				dialog.closeDlg();
			}
			if (result.equals("Request Success")) {
				selectType=2;
				mDataList.clear();
				ReplyData data = new ReplyData();//泡一个占位layout
				mDataList.add(data);
				// A null or empty article list still leaves the two placeholders, so the tab shows
				// the header and the tip row.
				List<ReplyData> list = infoApi.getDocList();
				if(list!=null&&list.size()>0){
					for(ReplyData itemData:list){
						mDataList.add(itemData);
					}
				}else{
					Toast.makeText(BaseApplication.getInstance(), "暂无相关文章", Toast.LENGTH_SHORT).show();
				}
				ReplyData data1 = new ReplyData();//泡二个占位layout
				mDataList.add(data1);
				mAct.resetListView(false);
				refreshListView();
			} else {
				Toast.makeText(BaseApplication.getInstance(), result,
						Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}

	}
	
	/**
	 * Marks a reply as adopted for the post, then reorders the list and refreshes saveList.
	 * Request parameters are the reply id and the help id, in that order.
	 */
	private class ReplyAdoptTask extends AsyncTask<String, String, String> {
		private ReplyApi replyApi;
		private WaitingDialog dialog;
		private String replyId;
		@Override
		protected void onPreExecute() {
			replyApi = new ReplyApi();
			dialog = new WaitingDialog(mAct, BaseApplication.getInstance().getResources().getString(R.string.waiting_dlg_loading_text));
			dialog.showDlg();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			replyId = params[0];
			// The reply id is kept in a field because onPostExecute needs it to find the adopted
			// entry.
			return replyApi.adoptReply(params[0], 3,params[1]);
		}

		@Override
		protected void onPostExecute(String result) {
			if (result.equals("Request Success")) {
				// Rebuilds the list: entries with an empty remote id go to the front, the adopted
				// reply is inserted at index 1, and the rest keep their order. Example: [P, A, B,
				// C] adopting C gives [P, A, B], then C at index 1, so [P, C, A, B]. getView then
				// reads it at row 1.
				List<ReplyData> tempRelpyDatas = mDataList;
				List<ReplyData> temp2 = new ArrayList<ReplyData>();
				if(tempRelpyDatas != null&&!tempRelpyDatas.isEmpty()){
					for(ReplyData replyData : tempRelpyDatas){
						if (StringUtil.isEmpty(replyData.getRemoteId())) {
							temp2.add(0, replyData);
							continue;
						}
						if(replyId.equals(replyData.getRemoteId())){
							replyData.setAdopted(true);
							temp2.add(1, replyData);
						}else{
							temp2.add(replyData);
						}
					}
					mDataList.clear();
					mDataList.addAll(temp2);
				}
				// saveList is overwritten so that switching tabs and back keeps the new order and
				// adopted flag.
				saveList.clear();
				saveList.addAll(mDataList);
				//刷界面
				refreshListView();
			} else {
				Toast.makeText(BaseApplication.getInstance(), result, Toast.LENGTH_SHORT).show();
			}
			if(dialog != null){
				dialog.closeDlg();
			}
			super.onPostExecute(result);
		}

	}
	
	/**
	 * Dispatches clicks by view id. Only the adopt button is handled: it starts ReplyAdoptTask
	 * with the reply id from the tag and the post's id.
	 */
	View.OnClickListener detailAdapterOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.reply_item_header_adopt:
				// String.valueOf turns a missing tag into the text "null", which would then be
				// sent as the reply id.
				String replyId = String.valueOf(v.getTag(R.id.reply_item_header_adopt));
				String helpId = mInfoData.getRemoteId();
				new ReplyAdoptTask().execute(replyId,helpId);
				break;
			default:
				break;
			}
		}
	};
	
}
