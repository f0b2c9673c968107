/*
 * Builds the rows of a combined search-results list in which each SearchChatData entry is a
 * section heading, a result, or a "see more" link, chosen by its item type. getView dispatches to
 * one of three builders. Each builder inflates a fresh view and binds data and click handlers into
 * a ViewHolder. Contacts, groups and chat rooms use a compact avatar-and-title row. Dynamic posts
 * (data type 4) reuse the full post layout, including forward rendering from JSON content,
 * counters and an attachment grid. Click handlers capture the row's SearchChatData and open the
 * matching card, detail or "more results" activity.
 */
package com.mi.mobile.patient.act.search.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mi.library.roundimage.RoundedImageView;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.ConstData;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.act.chat.GroupCardActivity;
import com.mi.mobile.patient.act.contacts.ContactCardActivity;
import com.mi.mobile.patient.act.dynamic.DynamicDetailActivity;
import com.mi.mobile.patient.act.search.SearchChatMoreActivity;
import com.mi.mobile.patient.common.AttachGridAdapter;
import com.mi.mobile.patient.hxutils.UserUtils;
import com.mi.mobile.patient.hxwidget.ExpandGridView;
import com.mi.mobile.patient.presenter.data.SearchChatData;
import com.mi.mobile.patient.presenter.data.UserData;
import com.mi.mobile.patient.service.ListenNetState;
import com.mi.mobile.patient.utils.MSDateUtil;
import com.mi.mobile.patient.utils.StringUtil;
import com.mi.mobile.patient.utils.imageloader.AnimateFirstDisplayListener;
import com.mi.mobile.patient.utils.imageloader.DisplayImageOptionConfig;
import com.mi.mobile.patient.utils.imageloader.HeaderFirstDisplayListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchChatAllAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Holds the caller's list by reference, so later edits to that list show up here once the
	 * adapter is told the data changed.
	 */
	private List<SearchChatData> mDataList;
	private LayoutInflater mInflater = null;

	// imageloader
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * A null list becomes an empty one, so getCount and getView never have to check for null.
	 */
	public SearchChatAllAdapter(Context context, List<SearchChatData> dataList) {
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
		if (dataList == null) {
			mDataList = new ArrayList<SearchChatData>();
		} else {
			mDataList = dataList;
		}
	}

	public int getCount() {
		return mDataList.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every row is built anew from its layout, so the passed convertView is not reused and
		// each row carries only its own state.
		final SearchChatData data = mDataList.get(position);
		// item type: 0 title, 1 data, 2 "more" link
		switch (data.getItemType()) {
		case 0:
			convertView = generateTitleView(data);
			break;
		case 1:
			convertView = generateDataView(data);
			break;
		case 2:
			convertView = generateMoreView(data);
			break;
		}

		return convertView;
	}

	/**
	 * Inflates the section heading row and sets a fixed heading string for data types 1 to 4; any
	 * other type leaves the layout's default text.
	 */
	private View generateTitleView(SearchChatData data) {
		ViewHolder holder = new ViewHolder();
		View convertView = mInflater.inflate(R.layout.fragment_search_chat_item_title, null);
		holder.titleTv = (TextView) convertView.findViewById(R.id.name);
		convertView.setTag(holder);

		// data type: 1 contact, 2 group, 3 chat room, 4 dynamic
    	switch (data.getDataType()) {
		case 1:
			holder.titleTv.setText("病友");
			break;
		case 2:
			holder.titleTv.setText("交流群");
			break;
		case 3:
			holder.titleTv.setText("聊天室");
			break;
			case 4:
				holder.titleTv.setText("动态");
				break;
		}
		return convertView;
	}

	/**
	 * Builds a result row in one of two ways. Data type 4 gets the full post layout with author,
	 * time, forward block, counters and attachments. Every other type gets the compact row whose
	 * avatar, text colour and click target depend on the data type.
	 */
	private View generateDataView(final SearchChatData data) {
    		ViewHolder holder = new ViewHolder();
    		View convertView;
    		if(data.getDataType() == 4){
    			convertView = mInflater.inflate(R.layout.dynamic_list_item, null);
				holder.itemLL = (LinearLayout) convertView.findViewById(R.id.tabmain_dynamic_item_item_ll);
				holder.smallItemRl = (RelativeLayout) convertView.findViewById(R.id.tabmain_dynamic_item_1_rl);
				holder.headerIv = (RoundedImageView) convertView.findViewById(R.id.tabmain_dynamic_item_1_header_iv);
				holder.topTimeTv = (TextView) convertView.findViewById(R.id.tabmain_dynamic_item_1_time_tv);
				holder.deleteTv = (TextView) convertView.findViewById(R.id.dynamic_item_1_delete_tv);
				holder.topNameTv = (TextView) convertView.findViewById(R.id.tabmain_dynamic_item_1_name_tv);
				holder.midContentTv = (TextView) convertView.findViewById(R.id.tabmain_dynamic_item_2_content_tv);
				holder.attachExpandGridView = (ExpandGridView) convertView.findViewById(R.id.attach_gridview);
				holder.midAttachLL = (LinearLayout) convertView.findViewById(R.id.tabmain_dynamic_item_2_attachment_ll);
				holder.collectNumTv = (TextView) convertView.findViewById(R.id.dynamic_item_option_collect_num_tv);
				holder.praiseNumTv = (TextView) convertView.findViewById(R.id.dynamic_item_option_praise_num_tv);
				holder.replyNumTv = (TextView) convertView.findViewById(R.id.dynamic_item_option_reply_num_tv);
				holder.collectNumIv = (ImageView) convertView.findViewById(R.id.dynamic_item_option_collect_iv);
				holder.praiseNumIv = (ImageView) convertView.findViewById(R.id.dynamic_item_option_praise_iv);
				holder.replyInfoRl = (LinearLayout) convertView.findViewById(R.id.tabmain_dynamic_item_reply_ll);

				holder.forwardRlId = (RelativeLayout) convertView.findViewById(R.id.forwardRlId);
				holder.forwardPhotoId = (ImageView) convertView.findViewById(R.id.forwardPhotoId);
				holder.zfCmtId = (TextView) convertView.findViewById(R.id.zfCmtId);

				convertView.setTag(holder);


				// Tapping the whole post checks connectivity first and shows a toast when offline.
				// Forwarded posts (dynamic type 2) do not open from here at all.
				holder.itemLL.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!ListenNetState.haveInternet()) {
							Toast.makeText(mContext, "网络连接失败，请检查网络设置", Toast.LENGTH_SHORT).show();
						} else {
							if(2 != data.getDynamicType()){
                            Intent intent = new Intent(mContext, DynamicDetailActivity.class);
							intent.putExtra("remote_id", data.getRemoteId());
							mContext.startActivity(intent);
                            }
						}
					}

				});

				// The header area opens the post detail without the connectivity check and for
				// every dynamic type, including forwards.
				holder.smallItemRl.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, DynamicDetailActivity.class);
						intent.putExtra("remote_id", data.getRemoteId());
						mContext.startActivity(intent);
					}
				});

    			UserData user = data.getUserData();
    			// A non-empty avatar URL is looked up in the in-memory bitmap cache first. The
    			// image loader only runs on a cache miss, and an empty or null URL falls back to
    			// the default avatar.
    			if(user.getAvatar() != null && !user.getAvatar().equals("")){
    				Bitmap bitmap = BaseApplication.photoHm.get(user.getAvatar());
    				if(bitmap != null){
    					holder.headerIv.setImageBitmap(bitmap);
    				}else{
    					imageLoader.displayImage(user.getAvatar(), holder.headerIv, DisplayImageOptionConfig.optionInfo(), new HeaderFirstDisplayListener());
    				}
    				
    			}else{
    				holder.headerIv.setImageResource(R.drawable.default_avatar);
    			}
    			// createTime is expected to be epoch-millisecond text. If parsing or formatting
    			// throws, the raw string is shown as it is.
    			String timeStr = data.getCreateTime();
    			try {
    				timeStr = com.easemob.util.DateUtils.getTimestampString(MSDateUtil.timeStamp2Date(Long.parseLong(timeStr)));
    			} catch (Exception e) {
    			}
    			holder.topTimeTv.setText(timeStr+"");

    			//转发
    			if(2 == data.getDynamicType()){
					// For a forwarded post, content is a JSON object. Its "type" picks the suffix
					// appended to the author name, "forwardContent" fills the main text, "img" the
					// thumbnail and "content" the forwarded text. A JSONException stops the
					// remaining steps, leaving later views as inflated.
					String tmpCont = data.getContent();
					try {
						JSONObject contJsonObj = new JSONObject(tmpCont);
						int forwardType = contJsonObj.optInt("type");
						int fstart = 0;
						int fend = 0;
						String nick = UserUtils.getUserRemarkName(user.getNick(), user.getUserObjId());
						if(ConstData.HELP_TYPE == forwardType){
							String tmp = " 转发了一条求助信息";
							nick = nick + tmp;
							// The span covers just the appended suffix. For example, a
							// two-character name plus a ten-character suffix gives fstart 2 and
							// fend 12, so only the suffix turns grey.
							fstart = nick.indexOf(tmp);
							fend = fstart + tmp.length();
						}else if(ConstData.DYNAMIC_TYPE == forwardType){
							String tmp = " 转发了一条动态信息";
							nick = nick + tmp;
							fstart = nick.indexOf(tmp);
							fend = fstart + tmp.length();
						}else if(ConstData.SUCCESSFULCASE_TYPE == forwardType){
							String tmp = " 转发了一条成功病案";
							nick = nick + tmp;
							fstart = nick.indexOf(tmp);
							fend = fstart + tmp.length();
						}else if(ConstData.LINK_TYPE == forwardType){
							String tmp = " 转发了一个链接";
							nick = nick + tmp;
							fstart = nick.indexOf(tmp);
							fend = fstart + tmp.length();
						} else if (ConstData.LINK_TYPE_DYNAMIC == forwardType) {
							String tmp = " 分享了一个链接";
							nick = nick + tmp;
							fstart = nick.indexOf(tmp);
							fend = fstart + tmp.length();
						}else{
							String tmp = " 转发了一个链接";
							nick = nick + tmp;
							fstart = nick.indexOf(tmp);
							fend = fstart + tmp.length();
						}
						SpannableStringBuilder style = new SpannableStringBuilder(nick);
						style.setSpan(new ForegroundColorSpan(Color.parseColor("#b3b3b3")), fstart, fend, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						holder.topNameTv.setText(style);

						String ctmp = contJsonObj.optString("forwardContent");
						// The main text is hidden when forwardContent is absent or empty, since
						// optString returns an empty string for a missing key.
						if (!StringUtil.isEmpty(ctmp)) {
							holder.midContentTv.setVisibility(View.VISIBLE);
							holder.midContentTv.setText(contJsonObj.optString("forwardContent"));
						} else {
							holder.midContentTv.setVisibility(View.GONE);
						}

						holder.forwardRlId.setVisibility(View.VISIBLE);

						// A present, non-empty "img" is loaded remotely. Otherwise setImgView
						// picks a local icon from the forward type.
						if (contJsonObj.has("img")) {
							String tmpImg = contJsonObj.getString("img");
							if (tmpImg != null && !"".equals(tmpImg)) {
								imageLoader.displayImage(contJsonObj.getString("img"),holder.forwardPhotoId, DisplayImageOptionConfig.optionInfo(), new AnimateFirstDisplayListener());
							} else {
								setImgView(holder.forwardPhotoId,forwardType);
							}
						} else {
							setImgView(holder.forwardPhotoId,forwardType);
						}


						// getString throws if "content" is missing, which jumps to the catch.
						// Content equal to the "empty input" placeholder resource counts as empty
						// and shows the empty-content tip instead.
						if (!StringUtil.isEmpty(contJsonObj.getString("content"))
								&& !mContext.getResources().getString(R.string.dynamic_input_content_is_empty).equals(contJsonObj.getString("content"))) {
							holder.zfCmtId.setText(contJsonObj.getString("content"));
						} else {
							holder.zfCmtId.setText(mContext.getResources().getString(R.string.dynamic_input_content_is_empty_tip));
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					// For a normal post, the text view is hidden when the content is empty or
					// equals the empty-input placeholder. The text is still assigned afterwards
					// either way.
					if(!StringUtil.isEmpty(data.getContent()) && !mContext.getResources().getString(R.string.dynamic_input_content_is_empty).equals(data.getContent())) {
						holder.midContentTv.setVisibility(View.VISIBLE);
					} else {
						holder.midContentTv.setVisibility(View.GONE);
					}
					holder.forwardRlId.setVisibility(View.GONE);
					holder.topNameTv.setText(UserUtils.getUserRemarkName(user.getNick(), user.getUserObjId()));
					holder.midContentTv.setText(data.getContent());
				}



				// Tapping the content text always opens the detail screen, with no connectivity or
				// type check.
				holder.midContentTv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(mContext, DynamicDetailActivity.class);
						intent.putExtra("remote_id", data.getRemoteId());
						mContext.startActivity(intent);
					}
				});

				// Search rows never offer delete or inline replies, so both sections are hidden
				// whatever the data.
				holder.deleteTv.setVisibility(View.GONE);
				holder.replyInfoRl.setVisibility(View.GONE);
    			
    			// Collect and praise icons only reflect the flags; the counters are plain text
    			// with no click handling here.
    			if(data.isCollected()){
        			holder.collectNumIv.setImageResource(R.drawable.icon_collect_yes_48);
        		}else{
        			holder.collectNumIv.setImageResource(R.drawable.icon_collect_no_48);
        		}
        		if(data.isPraised()){
        			holder.praiseNumIv.setImageResource(R.drawable.icon_praise_yes_new);
        		}else{
        			holder.praiseNumIv.setImageResource(R.drawable.icon_praise_no_new);
        		}
    			holder.collectNumTv.setText(data.getCollectNum()+"");
    			holder.praiseNumTv.setText(data.getPraiseNum()+"");
    			holder.replyNumTv.setText(data.getReplyNum()+"");
    			
    			// The attachment block starts hidden and is shown only when the file list has at
    			// least one entry. A new AttachGridAdapter is created for each row.
    			holder.midAttachLL.setVisibility(View.GONE);
    			if(data.getFileList() != null && data.getFileList().size() > 0){
    				holder.midAttachLL.setVisibility(View.VISIBLE);
    				AttachGridAdapter attachGridAdapter = new AttachGridAdapter(mContext, data.getFileList());
    				holder.attachExpandGridView.setAdapter(attachGridAdapter);
    			}
    		}else{
    			convertView = mInflater.inflate(R.layout.fragment_search_chat_common_list_item, null);
    			holder.itemRl = (RelativeLayout) convertView.findViewById(R.id.list_item_layout);
    			holder.photoIv = (ImageView) convertView.findViewById(R.id.avatar);
    			holder.titleTv = (TextView) convertView.findViewById(R.id.name);
    			holder.contentTv = (TextView) convertView.findViewById(R.id.message);
    			holder.lineTv = (TextView) convertView.findViewById(R.id.line_tv);    			
    			convertView.setTag(holder);		
    			
    			// Visibility and title colour are reset to defaults before the switch, so only the
    			// chat-room and contact cases need to change them.
    			holder.contentTv.setVisibility(View.VISIBLE);
    			holder.titleTv.setTextColor(Color.parseColor("#343434"));
    			
    	    	switch (data.getDataType()) {
    			// Contacts show only the title. Their photo comes from the bitmap cache, then from
    			// a remote load with the default avatar as placeholder, or directly from the
    			// default avatar when no URL is set.
    			case 1:
    				holder.contentTv.setVisibility(View.GONE);
    				if(data.getPhoto() != null && !data.getPhoto().equals("")){
    					Bitmap bitmap = BaseApplication.photoHm.get(data.getPhoto());
    					if(bitmap != null){
    						holder.photoIv.setImageBitmap(bitmap);
    					}else{
    						imageLoader.displayImage(data.getPhoto(), holder.photoIv, DisplayImageOptionConfig.optionInfoImage(R.drawable.default_avatar), new AnimateFirstDisplayListener());
    					}    					
    				}else{
    					holder.photoIv.setImageResource(R.drawable.default_avatar);
    				}
    				
    				break;
    			// Groups keep the content line visible and always use the fixed group logo.
    			case 2:
    				holder.photoIv.setImageResource(R.drawable.group_logo);
    				break;
    			// Chat rooms hide the content line and draw the title in red to set them apart.
    			case 3:
    				holder.contentTv.setVisibility(View.GONE);
    				holder.titleTv.setTextColor(Color.RED);
    				holder.photoIv.setImageResource(R.drawable.icon_chat_room);
    				break;
    			}


    			// Concatenating with an empty string turns a null title or content into text
    			// instead of passing null.
    			holder.titleTv.setText(data.getTitle() + "");
    			holder.contentTv.setText(data.getContent() + "");

    	    	holder.itemRl.setOnClickListener(new View.OnClickListener() {

    				@Override
    				public void onClick(View v) {

    					// Only contacts and groups respond to taps. The item id goes to the card
    					// activity as a string, under "key" for contacts and "emGroupId" for
    					// groups. Chat-room rows ignore taps.
    					switch (data.getDataType()) {
    					case 1:
    						Intent intent = new Intent(mContext, ContactCardActivity.class);
    						intent.putExtra("key", data.getItemId()+"");
    						mContext.startActivity(intent);

    						break;
    					case 2:
    						Intent intent2 = new Intent(mContext, GroupCardActivity.class);
    						intent2.putExtra("emGroupId", data.getItemId()+"");
    						mContext.startActivity(intent2);
    						break;
    					default:
    						break;
    					}

    				}

    			});
    		}
    	
		return convertView;
	}

	/**
	 * Holds the union of views used by all three row layouts. Each builder fills only the fields
	 * that exist in the layout it inflated, and the rest stay null.
	 */
	static class ViewHolder {
		public RelativeLayout itemRl;
		public ImageView photoIv;
		public TextView titleTv;
		public TextView contentTv;
		public TextView lineTv;

		public LinearLayout itemLL;
		public RelativeLayout smallItemRl;
		public RoundedImageView headerIv;
		public TextView topTimeTv;
		public TextView deleteTv;
		public TextView topNameTv;
		public TextView midContentTv;
		public LinearLayout midAttachLL;
		public ExpandGridView attachExpandGridView;
		public TextView collectNumTv;
		public TextView praiseNumTv;
		public TextView replyNumTv;

		public ImageView collectNumIv;
		public ImageView praiseNumIv;
		public ImageView replyNumIv;
		private LinearLayout replyInfoRl;      //回复


		public RelativeLayout forwardRlId;
		public ImageView forwardPhotoId;
		public TextView zfCmtId;
	}

	/**
	 * Inflates the "see more" row, labelled by data type. A tap opens SearchChatMoreActivity with
	 * the current keyword, read from SearchChatAllFragment's static field at tap time, and the
	 * section's data type.
	 */
	private View generateMoreView(final SearchChatData data) {
		ViewHolder holder = new ViewHolder();
		View convertView = mInflater.inflate(R.layout.fragment_search_chat_item_more, null);
		holder.titleTv = (TextView) convertView.findViewById(R.id.name);
		convertView.setTag(holder);
		
    	switch (data.getDataType()) {
		case 1:
			holder.titleTv.setText("查看更多病友搜索结果");
			break;
		case 2:
			holder.titleTv.setText("查看更多交流群搜索结果");
			break;
		case 3:
			holder.titleTv.setText("查看更多聊天室搜索结果");
			break;
		case 4:
			holder.titleTv.setText("查看更多动态搜索结果");
			break;
		}
		
    	holder.titleTv.setOnClickListener(new View.OnClickListener() {

    		@Override
    		public void onClick(View v) {
    			Intent intent = new Intent(mContext, SearchChatMoreActivity.class);
    			// The keyword is read when the user taps, not when the row is built, so it
    			// reflects the fragment's current search text.
    			intent.putExtra("keyword", SearchChatAllFragment.keyword);
    			intent.putExtra("type", data.getDataType());
    			mContext.startActivity(intent);
    		}
    	});
		
		return convertView;
	}



	/**
	 * Chooses the local thumbnail for a forward that has no image. Help and dynamic forwards get
	 * their own icons, and every other type shares the link icon.
	 */
	private void setImgView(ImageView forwardPhotoId,int forwardType) {
		if(ConstData.HELP_TYPE == forwardType) {
			forwardPhotoId.setImageResource(R.drawable.forward_help);
		}else if(ConstData.DYNAMIC_TYPE == forwardType) {
			forwardPhotoId.setImageResource(R.drawable.forward_dynamic);
		}else if(ConstData.SUCCESSFULCASE_TYPE == forwardType){
			forwardPhotoId.setImageResource(R.drawable.forward_link);
		}else if(ConstData.LINK_TYPE == forwardType){
			forwardPhotoId.setImageResource(R.drawable.forward_link);
		}else{
			forwardPhotoId.setImageResource(R.drawable.forward_link);
		}
	}
}
