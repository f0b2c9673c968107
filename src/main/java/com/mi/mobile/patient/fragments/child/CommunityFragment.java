/*
 * Lists the joined chat groups below two fixed rows, which open NewGroupActivity and
 * GroupRecomActivity. Clicking a group opens it in ChatActivity. refresh rebuilds mGroupList from
 * EMGroupManager and sorts it with PinyinComparator, using letters from sortLetter. It runs on
 * resume and whenever the fragment becomes visible, but is skipped while the fragment is hidden.
 * mGroupList is shared with CommunityAdapter, so it is cleared and refilled in place rather than
 * replaced.
 */
package com.mi.mobile.patient.fragments.child;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.act.chat.ChatActivity;
import com.mi.mobile.patient.act.chat.GroupRecomActivity;
import com.mi.mobile.patient.act.chat.NewGroupActivity;
import com.mi.mobile.patient.fragments.adapter.CommunityAdapter;
import com.mi.mobile.patient.hxutils.PreferenceUtils;
import com.mi.mobile.patient.sliderbar.PinyinComparator;
import com.mi.mobile.patient.sliderbar.SortModel;
import com.mi.mobile.patient.utils.PinYinTool;
import com.mi.mobile.patient.utils.RegexUtil;
import com.mi.mobile.patient.utils.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * 我的群组：前两行是"新建群组"和"找群"（推荐群组），其后是已加入的环信群组，按群名拼音首字母排序，
 * 点击进入群聊。每次显示时重读群组列表；游客模式下列表为空。
 */
public class CommunityFragment extends Fragment {

	/**
	 * The adapter holds this same list instance, so it must never be reassigned.
	 */
	private List<SortModel> mGroupList = new ArrayList<SortModel>();
	private CommunityAdapter mAdapter;
	/**
	 * Holds the last value from onHiddenChanged, so onResume does not refresh while the fragment
	 * is hidden.
	 */
	private boolean hidden;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_community, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ListView groupLv = (ListView) getView().findViewById(R.id.group_lv);
		mAdapter = new CommunityAdapter(getActivity(), R.layout.row_group, mGroupList, "1");
		groupLv.setAdapter(mAdapter);
		groupLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tourist check runs before any row is handled, so it blocks the two fixed
				// rows as well as the groups.
				if (BaseApplication.getInstance().isTouristLogonMode(getActivity(), "")) {
					return;
				}
				if (position == 0) {
					startActivity(new Intent(getActivity(), NewGroupActivity.class));
				} else if (position == 1) {
					startActivity(new Intent(getActivity(), GroupRecomActivity.class));
				} else {
					// 群组行从位置 2 开始
					EMGroup group = mGroupList.get(position - 2).getEMGroup();
					Intent intent = new Intent(getActivity(), ChatActivity.class);
					// chatType 2 together with groupId makes ChatActivity open a group chat.
					intent.putExtra("chatType", 2);
					intent.putExtra("groupId", group.getGroupId());
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		this.hidden = hidden;
		if (!hidden) {
			refresh();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!hidden) {
			refresh();
		}
	}

	public void refresh() {
		// If called before onActivityCreated, for example from onHiddenChanged, there is no
		// adapter yet and nothing happens.
		if (mAdapter == null) {
			return;
		}
		mGroupList.clear();
		// Logon type 5 leaves the list empty. notifyDataSetChanged still runs, so any old rows
		// disappear.
		if (PreferenceUtils.getInstance().getLogonType() != 5) {
			for (EMGroup group : EMGroupManager.getInstance().getAllGroups()) {
				SortModel model = new SortModel();
				model.setEMGroup(group);
				// A group with no name uses its id for both display and sorting.
				model.setName(StringUtil.isEmpty(group.getGroupName()) ? group.getGroupId() : group.getGroupName());
				model.setSortLetters(sortLetter(model.getName()));
				mGroupList.add(model);
			}
			Collections.sort(mGroupList, new PinyinComparator());
		}
		mAdapter.notifyDataSetChanged();
	}

	/** 名字首字的拼音首字母（大写），非 A-Z 时为 "#" */
	private static String sortLetter(String name) {
		String first = name.substring(0, 1);
		// A first character in the basic CJK range is replaced by the first letter of its pinyin.
		// For example, a name starting with "a" gives "A", and one starting with "1" gives "#". If
		// the pinyin is empty, the character is kept and ends up as "#".
		if (RegexUtil.isMatches(first, "[\u4e00-\u9fa5]")) {
			String pinyin = PinYinTool.getSpells(first);
			if (!StringUtil.isEmpty(pinyin)) {
				first = pinyin.substring(0, 1);
			}
		}
		first = first.toUpperCase(Locale.getDefault());
		return first.matches("[A-Z]") ? first : "#";
	}
}
