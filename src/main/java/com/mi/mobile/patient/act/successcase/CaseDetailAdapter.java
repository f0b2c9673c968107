/*
 * Fills a list with rows from one of two lists of DocumentData, chosen by the mode field
 * mCurrentItemType. getCount, getItem, getItemViewType and getView all read that field, so every
 * row shown at one time comes from the same list. refreshAdapter swaps the mode and both lists
 * together and then redraws. Each row is inflated fresh, filled from its DocumentData, and given a
 * click listener that builds a web address from the item and opens WebViewActivity.
 */
package com.mi.mobile.patient.act.successcase;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.util.DateUtils;
import com.mi.library.roundimage.RoundedImageView;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.act.webview.WebViewActivity;
import com.mi.mobile.patient.hxutils.PreferenceUtils;
import com.mi.mobile.patient.presenter.data.DocumentData;
import com.mi.mobile.patient.presenter.data.FileData;
import com.mi.mobile.patient.presenter.data.UserData;
import com.mi.mobile.patient.utils.MSDateUtil;
import com.mi.mobile.patient.utils.StringUtil;
import com.mi.mobile.patient.utils.imageloader.AnimateFirstDisplayListener;
import com.mi.mobile.patient.utils.imageloader.DisplayImageOptionConfig;
import com.mi.mobile.patient.utils.imageloader.HeaderFirstDisplayListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CaseDetailAdapter extends BaseAdapter {

	/**
	 * These are the two modes. Any other value set through refreshAdapter is treated as the BBS
	 * mode, because getCount, getItem and getView only compare against CASE_ITEM_TYPE_DOC.
	 */
	public static final int CASE_ITEM_TYPE_DOC = 0;
	public static final int CASE_ITEM_TYPE_BBS = 1;

	private ImageLoader imageLoader = ImageLoader.getInstance();

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Both lists are held by reference and read by position. getCount calls size() on whichever
	 * list the mode selects, so that list must not be null.
	 */
	private List<DocumentData> mDocList;
	private List<DocumentData> mBBSList;

	/**
	 * Starts in document mode and is changed only by refreshAdapter.
	 */
	private int mCurrentItemType = CASE_ITEM_TYPE_DOC;

	public CaseDetailAdapter(Context context, List<DocumentData> docList,
			List<DocumentData> bbsList) {
		this.mContext = context;
		this.mDocList = docList;
		this.mBBSList = bbsList;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mCurrentItemType == CASE_ITEM_TYPE_DOC ? mDocList.size()
				: mBBSList.size();
	}

	/**
	 * Returns the mode rather than a per-row type, so all rows share one type at a time. The value
	 * stays below getViewTypeCount, which keeps recycled views of the two layouts apart.
	 */
	@Override
	public int getItemViewType(int position) {
		return mCurrentItemType;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * Picks the list through the current mode, so position 3 in BBS mode returns mBBSList.get(3)
	 * even when mDocList is longer.
	 */
	@Override
	public Object getItem(int pos) {
		return getItemViewType(pos) == CASE_ITEM_TYPE_DOC ? mDocList.get(pos)
				: mBBSList.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return mCurrentItemType == CASE_ITEM_TYPE_DOC ? getDocView(convertView,
				position) : getBBSView(convertView, position);
	}

	/**
	 * Builds a document row with a thumbnail, title, view/share/reply counts and a catalog tag,
	 * then wires the row to open the article.
	 */
	private View getDocView(View convertView, int position) {
		DocViewHolder docViewHolder = new DocViewHolder();
		convertView = mInflater.inflate(R.layout.case_detail_doc_list_item,
				null);
		docViewHolder.docLayout = (RelativeLayout) convertView
				.findViewById(R.id.casedetail_doc_item_rl);
		docViewHolder.docPhotoIv = (ImageView) convertView
				.findViewById(R.id.casedetail_doc_item_photo_iv);
		docViewHolder.docTitleTv = (TextView) convertView
				.findViewById(R.id.casedetail_doc_item_title_tv);
		docViewHolder.docViewNumTv = (TextView) convertView
				.findViewById(R.id.casedetail_doc_item_option_view_num_tv);
		docViewHolder.docShareNumTv = (TextView) convertView
				.findViewById(R.id.casedetail_doc_item_option_share_num_tv);
		docViewHolder.docReplyNumTv = (TextView) convertView
				.findViewById(R.id.casedetail_doc_item_option_reply_num_tv);
		docViewHolder.docCatalogTv = (TextView) convertView
				.findViewById(R.id.casedetail_doc_item_catalog_tv);
		convertView.setTag(docViewHolder);

		final DocumentData data = mDocList.get(position);
		final FileData fileData = data.getFileData();
		// With no FileData the photo view keeps whatever image the layout gives it. An empty or
		// null mid URL shows the local placeholder instead.
		if (fileData != null) {
			if (fileData.getMidUrl() != null
					&& !fileData.getMidUrl().equals("")) {
				// A bitmap already stored in BaseApplication.photoHm under the same URL is shown
				// at once. Otherwise the image loader fetches it, showing the placeholder drawable
				// until it arrives.
				Bitmap bitmap = BaseApplication.photoHm
						.get(fileData.getMidUrl());
				if (bitmap != null) {
					docViewHolder.docPhotoIv.setImageBitmap(bitmap);
				} else {
					imageLoader.displayImage(fileData.getMidUrl(),
							docViewHolder.docPhotoIv,
							DisplayImageOptionConfig
									.optionInfoImage(R.drawable.signin_local_gallry),
							new AnimateFirstDisplayListener());
				}
			} else {
				docViewHolder.docPhotoIv
						.setImageResource(R.drawable.signin_local_gallry);
			}
		}
		// Appending an empty string turns each value into text, so setText receives a CharSequence
		// rather than treating an int count as a resource id.
		docViewHolder.docTitleTv.setText(data.getTitle() + "");
		docViewHolder.docViewNumTv.setText(data.getViewNum() + "");
		docViewHolder.docShareNumTv.setText(data.getShareNum() + "");
		docViewHolder.docReplyNumTv.setText(data.getReplyNum() + "");

		// Only catalog type 1 shows the tag; any other value hides it and removes it from the
		// layout.
		if (data.getCatalogType() == 1) {
			docViewHolder.docCatalogTv.setVisibility(View.VISIBLE);
		} else {
			docViewHolder.docCatalogTv.setVisibility(View.GONE);
		}

		docViewHolder.docLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The item id, and for most logon types the user id, are added only to a non-empty
				// URL that has no "?id=" yet. For example, "page" with remote id 42 and user id U
				// becomes "page?id=42&userId=U", while "page?id=7" is passed unchanged.
				String url = data.getWebUrl();
				if (!StringUtil.isEmpty(url) && !url.contains("?id=")) {
					url = url + "?id=" + data.getRemoteId();
					// logon type 5 gets no userId parameter
					if(PreferenceUtils.getInstance().getLogonType() != 5){
						url = url + "&userId="
								+ PreferenceUtils.getInstance().getUserObjId();
					}
				}
				Intent intent = new Intent(mContext, WebViewActivity.class);
				intent.putExtra("web_url", url + "");
				intent.putExtra("web_name", data.getTitle() + "");
				// Document rows also pass a share title, share content and, when present, the
				// thumbnail URL; BBS rows pass none of these.
				intent.putExtra("share_title", data.getTitle() + "");
				intent.putExtra("share_content", data.getContent() + "");
				if (fileData != null) {
					if (fileData.getMidUrl() != null
							&& !fileData.getMidUrl().equals("")) {
						intent.putExtra("share_photo", fileData.getMidUrl()
								+ "");
					}
				}
				intent.putExtra("show_more", false);
				mContext.startActivity(intent);
			}
		});

		return convertView;
	}

	/**
	 * Builds a forum row with the author's nick and avatar, title, formatted creation time and
	 * reply count. Clicking it opens the post in WebViewActivity with the same URL rule as
	 * document rows.
	 */
	private View getBBSView(View convertView, int position) {
		BBSViewHolder bbsViewHolder = new BBSViewHolder();
		convertView = mInflater.inflate(R.layout.case_detail_bbs_list_item,
				null);
		bbsViewHolder.bbsLayout = (RelativeLayout) convertView
				.findViewById(R.id.casedetail_bbs_item_rl);
		bbsViewHolder.bbsHeaderIv = (RoundedImageView) convertView
				.findViewById(R.id.casedetail_bbs_item_avatar_iv);
		bbsViewHolder.bbsUserNameTv = (TextView) convertView
				.findViewById(R.id.casedetail_bbs_item_nick_tv);
		bbsViewHolder.bbsTitleTv = (TextView) convertView
				.findViewById(R.id.casedetail_bbs_item_title_tv);
		bbsViewHolder.bbsTimeTv = (TextView) convertView
				.findViewById(R.id.casedetail_bbs_item_time_tv);
		bbsViewHolder.bbsReplyNumTv = (TextView) convertView
				.findViewById(R.id.casedetail_bbs_item_reply_tv);
		convertView.setTag(bbsViewHolder);

		final DocumentData data = mBBSList.get(position);
		UserData userData = data.getUserData();
		// Without UserData the name and avatar views are left as the layout has them.
		if (userData != null) {
			String userName = userData.getNick();
			// An empty nick falls back to a fixed display name.
			if (StringUtil.isEmpty(userName)) {
				userName = "病友帮";
			}
			bbsViewHolder.bbsUserNameTv.setText(userName + "");

			// The avatar follows the same cache-then-loader path as document thumbnails, with
			// default_avatar shown when the URL is empty or null.
			if (userData.getAvatar() != null
					&& !userData.getAvatar().equals("")) {
				Bitmap bitmap = BaseApplication.photoHm
						.get(userData.getAvatar());
				if (bitmap != null) {
					bbsViewHolder.bbsHeaderIv.setImageBitmap(bitmap);
				} else {
					imageLoader.displayImage(userData.getAvatar(),
							bbsViewHolder.bbsHeaderIv,
							DisplayImageOptionConfig.optionInfo(),
							new HeaderFirstDisplayListener());
				}
			} else {
				bbsViewHolder.bbsHeaderIv
						.setImageResource(R.drawable.default_avatar);
			}
		}
		bbsViewHolder.bbsTitleTv.setText(data.getTitle() + "");

		// createTime is parsed as a long timestamp and reformatted. If it is not numeric, or any
		// step throws, the raw string is shown as it is.
		String timeStr = data.getCreateTime();
		try {
			timeStr = DateUtils.getTimestampString(MSDateUtil
					.timeStamp2Date(Long.parseLong(timeStr)));
		} catch (Exception e) {
		}
		bbsViewHolder.bbsTimeTv.setText(timeStr + "");
		bbsViewHolder.bbsReplyNumTv.setText(data.getReplyNum() + "");

		bbsViewHolder.bbsLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = data.getWebUrl();
				if (!StringUtil.isEmpty(url) && !url.contains("?id=")) {
					url = url + "?id=" + data.getRemoteId();
					// logon type 5 gets no userId parameter
					if(PreferenceUtils.getInstance().getLogonType() != 5){
						url = url + "&userId="
								+ PreferenceUtils.getInstance().getUserObjId();
					}
				}
				Intent intent = new Intent(mContext, WebViewActivity.class);
				intent.putExtra("web_url", url + "");
				intent.putExtra("web_name", data.getTitle() + "");
				intent.putExtra("show_more", false);
				mContext.startActivity(intent);
			}
		});

		return convertView;
	}

	/**
	 * Replaces the mode and both lists in one step before redrawing, so getCount and getView never
	 * pair a mode with the other list's data. selectedType should be one of the two CASE_ITEM_TYPE
	 * constants.
	 */
	public void refreshAdapter(int selectedType, List<DocumentData> docList,
			List<DocumentData> bbsList) {
		this.mCurrentItemType = selectedType;
		this.mDocList = docList;
		this.mBBSList = bbsList;
		notifyDataSetChanged();
	}

	/**
	 * Holds the looked-up views of one document row and is stored as the row's tag.
	 */
	static class DocViewHolder {
		public RelativeLayout docLayout;
		public ImageView docPhotoIv;
		public TextView docTitleTv;
		public TextView docViewNumTv;// 浏览量
		public TextView docShareNumTv;// 分享量
		public TextView docReplyNumTv;// 回复量
		public TextView docCatalogTv;// 病目标识符
	}

	static class BBSViewHolder {
		public RelativeLayout bbsLayout;
		public RoundedImageView bbsHeaderIv;
		public TextView bbsUserNameTv;
		public TextView bbsTitleTv;
		public TextView bbsTimeTv;
		public TextView bbsReplyNumTv;
	}

}
