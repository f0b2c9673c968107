/*
 * Fills a list of documents, each row showing a formatted creation time, a title, content, an
 * author, a thumbnail and a five-star grade. getView reuses rows through a ViewHolder stored as
 * the view tag, so each field it sets must be set on every call to replace the previous item's
 * values. refreshAdapter swaps in a new list and redraws.
 */
package com.mi.mobile.patient.fragments.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.util.DateUtils;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.presenter.data.DocumentData;
import com.mi.mobile.patient.presenter.data.FileData;
import com.mi.mobile.patient.utils.MSDateUtil;
import com.mi.mobile.patient.utils.StringUtil;
import com.mi.mobile.patient.utils.imageloader.AnimateFirstDisplayListener;
import com.mi.mobile.patient.utils.imageloader.DisplayImageOptionConfig;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class DocumentAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;
	/**
	 * Never null after construction; refreshAdapter stores its argument as given.
	 */
	private List<DocumentData> mDataList;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	public DocumentAdapter(Context context, List<DocumentData> list) {
		super();
		mInflater = LayoutInflater.from(context);
		// A null list becomes an empty one, so getCount returns 0 rather than throwing.
		if (list == null) {
			mDataList = new ArrayList<DocumentData>();
		} else {
			mDataList = list;
		}
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		// Recycled rows keep earlier state. When the grade is outside 0–5, the
		// stars stay as the previous item left them.
		if (convertView == null) {
			// Views are looked up once per inflated row and cached in the holder; recycled rows
			// take the holder back from the tag.
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.act_mdoc_list_item, null);
			holder.timeTv = (TextView) convertView
					.findViewById(R.id.tabmain_document_item_time_tv);
			holder.photoIv = (ImageView) convertView
					.findViewById(R.id.tabmain_document_item_photo_iv);
			holder.titleTv = (TextView) convertView
					.findViewById(R.id.tabmain_document_item_title_tv);
			holder.contentTv = (TextView) convertView
					.findViewById(R.id.tabmain_document_item_content_tv);
			holder.authorTv = (TextView) convertView
					.findViewById(R.id.tabmain_document_item_author_tv);

			holder.grade1Iv = (ImageView) convertView
					.findViewById(R.id.tabmain_document_item_grade_1_iv);
			holder.grade2Iv = (ImageView) convertView
					.findViewById(R.id.tabmain_document_item_grade_2_iv);
			holder.grade3Iv = (ImageView) convertView
					.findViewById(R.id.tabmain_document_item_grade_3_iv);
			holder.grade4Iv = (ImageView) convertView
					.findViewById(R.id.tabmain_document_item_grade_4_iv);
			holder.grade5Iv = (ImageView) convertView
					.findViewById(R.id.tabmain_document_item_grade_5_iv);

			holder.lineTv = (TextView) convertView
					.findViewById(R.id.line_tv);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		DocumentData info = (DocumentData) getItem(position);
		// 时间
		String timeStr = info.getCreateTime();
		// createTime is parsed as a long number string. If parsing or formatting fails, the trace
		// is printed and the raw string is shown instead, so abc stays abc.
		try {
			timeStr = DateUtils.getTimestampString(MSDateUtil
					.timeStamp2Date(Long.parseLong(timeStr )));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Appending through StringBuilder turns a null field into the text null instead of
		// throwing.
		holder.timeTv.setText(new StringBuilder().append(timeStr).toString());
		holder.titleTv.setText(new StringBuilder().append(
				info.getTitle()).toString());
		holder.contentTv.setText(new StringBuilder().append(
				info.getContent()).toString());
		// 作者
		if (StringUtil.isEmpty(new StringBuilder().append(info.getUserData().getNick()).toString())) {
			holder.authorTv.setText("病友帮");
		} else {
			holder.authorTv.setText(new StringBuilder().append(
					info.getUserData().getNick()).toString());
		}

		// photo
		FileData fileData = info.getFileData();
		// Cancels any pending load bound to this recycled ImageView, so a late image for an
		// earlier item cannot overwrite this row.
		imageLoader.cancelDisplayTask(holder.photoIv);
		if (fileData != null) {
			// A cached bitmap for the mid-size URL is used directly; otherwise the loader fetches
			// it with the gallery drawable as placeholder. Missing file data or an empty URL shows
			// that drawable.
			if (fileData.getMidUrl() != null && !fileData.getMidUrl().equals("")) {
				Bitmap bitmap = BaseApplication.photoHm.get(fileData
						.getMidUrl());
				if (bitmap != null) {
					holder.photoIv.setImageBitmap(bitmap);
				} else {
					imageLoader
							.displayImage(
									fileData.getMidUrl(),
								holder.photoIv,
								DisplayImageOptionConfig
										.optionInfoImage(R.drawable.signin_local_gallry),
									new AnimateFirstDisplayListener());
				}
			} else {
				holder.photoIv.setImageResource(R.drawable.signin_local_gallry);
			}
		} else {
			holder.photoIv.setImageResource(R.drawable.signin_local_gallry);
		}

		// 评分
		int grade = info.getGrade();
		// Lights the first grade stars and dims the rest; for example, 3 gives stars 1 to 3 lit
		// and 4 to 5 dim. Each case from 0 to 5 sets all five views, so a recycled row is fully
		// overwritten.
		switch (grade) {
		case 0:
			holder.grade1Iv.setImageResource(R.drawable.icon_collect_no_28);
			holder.grade2Iv.setImageResource(R.drawable.icon_collect_no_28);
			holder.grade3Iv.setImageResource(R.drawable.icon_collect_no_28);
			holder.grade4Iv.setImageResource(R.drawable.icon_collect_no_28);
			holder.grade5Iv.setImageResource(R.drawable.icon_collect_no_28);
			break;
		case 1:
			holder.grade1Iv.setImageResource(R.drawable.icon_collect_yes_28);
			holder.grade2Iv.setImageResource(R.drawable.icon_collect_no_28);
			holder.grade3Iv.setImageResource(R.drawable.icon_collect_no_28);
			holder.grade4Iv.setImageResource(R.drawable.icon_collect_no_28);
			holder.grade5Iv.setImageResource(R.drawable.icon_collect_no_28);
			break;
		case 2:
			holder.grade1Iv.setImageResource(R.drawable.icon_collect_yes_28);
			holder.grade2Iv.setImageResource(R.drawable.icon_collect_yes_28);
			holder.grade3Iv.setImageResource(R.drawable.icon_collect_no_28);
			holder.grade4Iv.setImageResource(R.drawable.icon_collect_no_28);
			holder.grade5Iv.setImageResource(R.drawable.icon_collect_no_28);
			break;
		case 3:
			holder.grade1Iv.setImageResource(R.drawable.icon_collect_yes_28);
			holder.grade2Iv.setImageResource(R.drawable.icon_collect_yes_28);
			holder.grade3Iv.setImageResource(R.drawable.icon_collect_yes_28);
			holder.grade4Iv.setImageResource(R.drawable.icon_collect_no_28);
			holder.grade5Iv.setImageResource(R.drawable.icon_collect_no_28);
			break;
		case 4:
			holder.grade1Iv.setImageResource(R.drawable.icon_collect_yes_28);
			holder.grade2Iv.setImageResource(R.drawable.icon_collect_yes_28);
			holder.grade3Iv.setImageResource(R.drawable.icon_collect_yes_28);
			holder.grade4Iv.setImageResource(R.drawable.icon_collect_yes_28);
			holder.grade5Iv.setImageResource(R.drawable.icon_collect_no_28);
			break;
		case 5:
			holder.grade1Iv.setImageResource(R.drawable.icon_collect_yes_28);
			holder.grade2Iv.setImageResource(R.drawable.icon_collect_yes_28);
			holder.grade3Iv.setImageResource(R.drawable.icon_collect_yes_28);
			holder.grade4Iv.setImageResource(R.drawable.icon_collect_yes_28);
			holder.grade5Iv.setImageResource(R.drawable.icon_collect_yes_28);
			break;
		default:
			break;
		}
		return convertView;
	}

	static class ViewHolder {
		public TextView timeTv;
		public ImageView photoIv;
		public TextView titleTv;
		public TextView contentTv;
		public TextView authorTv;
		public ImageView grade1Iv;
		public ImageView grade2Iv;
		public ImageView grade3Iv;
		public ImageView grade4Iv;
		public ImageView grade5Iv;
		
		public TextView lineTv;
	}

	/**
	 * 用传入的数据集合直接替换并刷新
	 * 
	 * @param mData4Show 要显示的数据集合
	 */
	public void refreshAdapter(List<DocumentData> mData4Show) {
		// Keeps the caller's list itself, not a copy, so later changes to it appear after the next
		// notify.
		mDataList = mData4Show;
		notifyDataSetChanged();
	}

}
