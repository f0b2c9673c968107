/*
 * Lists collected posts, each with an avatar, a remark name, a creation time and one content line.
 * A ViewHolder keeps the four views of each recycled row. For the content, a deleted post (status
 * 0) takes priority over everything. After that, a forwarded post (type 2) has its JSON body
 * replaced by a "[转发]" label. The list is kept by reference, so changes the caller makes appear
 * after notifyDataSetChanged.
 */
package com.mi.mobile.patient.fragments.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mi.library.roundimage.RoundedImageView;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.act.forward.ForwardBean;
import com.mi.mobile.patient.act.forward.ParseForwardJson;
import com.mi.mobile.patient.hxutils.UserUtils;
import com.mi.mobile.patient.presenter.data.DynamicData;
import com.mi.mobile.patient.presenter.data.UserData;
import com.mi.mobile.patient.utils.MSDateUtil;
import com.mi.mobile.patient.utils.StringUtil;
import com.mi.mobile.patient.utils.imageloader.DisplayImageOptionConfig;
import com.mi.mobile.patient.utils.imageloader.HeaderFirstDisplayListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 我收藏的动态：头像、昵称、时间和内容。转发类动态（type 2）的内容是 ParseForwardJson 读的 JSON，显示其标题；
 * 已删除的动态（status 0）显示提示。
 */
public class CollectDynamicAdapter extends BaseAdapter {

	private List<DynamicData> mDataList;
	private LayoutInflater mInflater;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	public CollectDynamicAdapter(Context context, List<DynamicData> dataList) {
		mInflater = LayoutInflater.from(context);
		// A null list is replaced by an empty one, so getCount and getView never meet null.
		mDataList = dataList == null ? new ArrayList<DynamicData>() : dataList;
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
		// Ids are just positions, so they do not stay the same across data changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The first use of a row inflates it and stores the holder in its tag. Recycled rows take
		// the holder back from that tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.collect_dynamic_list_item, null);
			holder = new ViewHolder();
			holder.headerIv = (RoundedImageView) convertView.findViewById(R.id.tabmain_dynamic_item_header_iv);
			holder.nameTv = (TextView) convertView.findViewById(R.id.tabmain_dynamic_item_1_name_tv);
			holder.timeTv = (TextView) convertView.findViewById(R.id.tabmain_dynamic_item_1_time_tv);
			holder.contentTv = (TextView) convertView.findViewById(R.id.tabmain_dynamic_item_2_content_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		DynamicData info = mDataList.get(position);
		UserData user = info.getUserData();
		// The default avatar is used when there is no user or no URL. Otherwise the image is
		// loaded with the default as its placeholder.
		if (user == null || StringUtil.isEmpty(user.getAvatar())) {
			holder.headerIv.setImageResource(R.drawable.default_avatar);
		} else {
			imageLoader.displayImage(user.getAvatar(), holder.headerIv,
					DisplayImageOptionConfig.optionInfoImage(R.drawable.default_avatar), new HeaderFirstDisplayListener());
		}
		// A missing user clears the name, so a recycled row does not keep the previous post's
		// name.
		holder.nameTv.setText(user == null ? "" : UserUtils.getUserRemarkName(user.getNick(), user.getUserObjId()));
		// createTime 为毫秒数的字符串，解析失败时原样显示
		String timeStr = info.getCreateTime();
		try {
			timeStr = MSDateUtil.parseTimeInMillis(Long.parseLong(timeStr));
		} catch (Exception e) {
		}
		holder.timeTv.setText(timeStr);

		String content = info.getContent();
		// Status is checked before type, so a deleted forwarded post shows only the deletion
		// notice.
		if (info.getStatus() == 0) {
			content = "该动态已被删除";
		} else if (info.getType() == 2) {
			// The title is used if present, otherwise the URL. For example, an empty title with
			// URL u gives "[转发] u". If parsing returns null, the raw content is shown.
			ForwardBean bean = ParseForwardJson.parseForwardFromStr(content);
			if (bean != null) {
				content = "[转发] " + (StringUtil.isEmpty(bean.getTitle()) ? bean.getUrl() : bean.getTitle());
			}
		}
		holder.contentTv.setText(content);
		return convertView;
	}

	/**
	 * Caches the row's views so findViewById runs only once per inflated row.
	 */
	static class ViewHolder {
		RoundedImageView headerIv;
		TextView nameTv;
		TextView timeTv;
		TextView contentTv;
	}
}
