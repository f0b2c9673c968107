/*
 * Reuses the friend list's rows, grouping and letter headers and changes only the picture: the
 * parent's getView calls this class's showPhoto for every row.
 */
package com.mi.mobile.patient.act.forward;

import android.content.Context;
import android.widget.ImageView;

import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.presenter.data.GroupData;
import com.mi.mobile.patient.sliderbar.SortModel;
import com.mi.mobile.patient.utils.StringUtil;
import com.mi.mobile.patient.utils.imageloader.AnimateFirstDisplayListener;
import com.mi.mobile.patient.utils.imageloader.DisplayImageOptionConfig;

import java.util.List;

/**
 * 转发时选择群组的列表，与好友列表相同，只是头像取群资料缓存中的群头像。
 */
public class SelectGroupAdapter extends SelectFriendAdapter {

	public SelectGroupAdapter(Context context, List<SortModel> list) {
		super(context, list);
	}

	@Override
	protected void showPhoto(ImageView photoIv, SortModel model) {
		// A row with no group, a group missing from the group info cache, or an empty photo
		// address shows the group logo, which also resets a recycled view.
		GroupData group = model.getEMGroup() == null ? null
				: BaseApplication.getGroupInfoByKey(model.getEMGroup().getGroupId());
		if (group != null && !StringUtil.isEmpty(group.getGroupPhoto())) {
			imageLoader.displayImage(group.getGroupPhoto(), photoIv,
					DisplayImageOptionConfig.optionInfoImage(R.drawable.group_logo), new AnimateFirstDisplayListener());
		} else {
			photoIv.setImageResource(R.drawable.group_logo);
		}
	}
}
