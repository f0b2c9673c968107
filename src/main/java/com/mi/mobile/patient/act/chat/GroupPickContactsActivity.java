/*
 * A multi-select contact picker. onCreate builds mUsernames from the in-memory friend map, leaving
 * out list placeholders, the public account, the current user and anyone already in the group. It
 * then sorts the names by display name. Tapping a row toggles that name in mChecked, and
 * confirming returns the checked names in the order they were first checked. When no "groupId" is
 * given, the selection may be empty.
 */
package com.mi.mobile.patient.act.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.mi.mobile.patient.BaseActivity;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.hxutils.UserUtils;
import com.mi.mobile.patient.presenter.data.UserData;
import com.mi.mobile.patient.utils.StringUtil;
import com.mi.mobile.patient.utils.imageloader.DisplayImageOptionConfig;
import com.mi.mobile.patient.utils.imageloader.HeaderFirstDisplayListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 为群组选择联系人（多选）。NewGroupActivity 传 "groupName" 新建群组，GroupAllMemActivity 传 "groupId" 添加成员
 * （已在群里的人不列出，且至少要选一人）。确定时以 RESULT_OK 返回 "newmembers"：选中的环信用户名数组。
 */
public class GroupPickContactsActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Holds the candidates in display order; adapter positions index into this list.
	 */
	private List<String> mUsernames = new ArrayList<String>();
	/**
	 * A LinkedHashSet keeps selection order and ignores duplicates. Unchecking and checking a name
	 * again moves it to the end.
	 */
	private Set<String> mChecked = new LinkedHashSet<String>();
	private PickAdapter mAdapter;
	private String groupId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_pick_contacts);
		groupId = getIntent().getStringExtra("groupId");

		((Button) findViewById(R.id.common_navbar_back_btn)).setOnClickListener(this);
		((TextView) findViewById(R.id.common_navbar_title_tv)).setText("选择联系人");
		TextView saveTv = (TextView) findViewById(R.id.common_navbar_right_tv);
		saveTv.setText("确定");
		saveTv.setOnClickListener(this);

		List<String> members = new ArrayList<String>();
		// With no groupId, or no cached group, members stays empty and nobody is excluded as an
		// existing member.
		EMGroup group = groupId == null ? null : EMGroupManager.getInstance().getGroup(groupId);
		if (group != null) {
			members.addAll(group.getMembers());
		}
		String me = EMChatManager.getInstance().getCurrentUser();
		// Names come only from the local friend map, so people who are not saved as friends cannot
		// be picked.
		for (String username : BaseApplication.getInstance().getContactList().keySet()) {
			// 跳过列表中的占位条目、公众号和自己
			if (username == null || username.equals("item_new_friends") || username.equals("item_groups")
					|| username.equals("item_search_friends") || username.equals("1")
					|| username.equalsIgnoreCase("BYB_GZH_1") || username.equals(me) || members.contains(username)) {
				continue;
			}
			mUsernames.add(username);
		}
		// Sorts by the same display name the rows show, using String.compareTo, which compares
		// UTF-16 code units. For example, "Bob" sorts before "alice" because uppercase letters
		// come first. getName runs twice per comparison.
		Collections.sort(mUsernames, new Comparator<String>() {
			@Override
			public int compare(String lhs, String rhs) {
				return getName(lhs).compareTo(getName(rhs));
			}
		});

		ListView listView = (ListView) findViewById(R.id.list);
		mAdapter = new PickAdapter();
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String username = mUsernames.get(position);
				// remove returns false when the name was not checked, so one call toggles: an
				// unchecked name is added and a checked name is removed.
				if (!mChecked.remove(username)) {
					mChecked.add(username);
				}
				// Redraws all rows so each checkbox matches mChecked.
				mAdapter.notifyDataSetChanged();
			}
		});
		// An empty list still lets the user confirm when creating a new group.
		if (mUsernames.isEmpty()) {
			Toast.makeText(this, "没有可以选择的联系人", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_navbar_back_btn:
			finish();
			break;
		case R.id.common_navbar_right_tv:
			// An empty selection is rejected only when adding to an existing group; a new group
			// may get an empty array back.
			if (groupId != null && mChecked.isEmpty()) {
				Toast.makeText(this, "请选择联系人", Toast.LENGTH_SHORT).show();
				return;
			}
			// The array is sized exactly to mChecked, and its order follows the order names were
			// checked.
			setResult(RESULT_OK, new Intent().putExtra("newmembers", mChecked.toArray(new String[mChecked.size()])));
			finish();
			break;
		}
	}

	/** 备注名或昵称，都没有时用环信用户名 */
	private String getName(String username) {
		UserData user = BaseApplication.getNickPhotoUserByKey(username);
		String name = user == null ? null : UserUtils.getUserRemarkName(user.getNick(), user.getUserObjId());
		return StringUtil.isEmpty(name) ? username : name;
	}

	private class PickAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mUsernames.size();
		}

		@Override
		public Object getItem(int position) {
			return mUsernames.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.row_contact_with_checkbox, parent, false);
			}
			String username = mUsernames.get(position);
			ImageView avatarIv = (ImageView) convertView.findViewById(R.id.avatar);
			TextView nameTv = (TextView) convertView.findViewById(R.id.name);
			CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
			nameTv.setText(getName(username));
			// 勾选由整行点击处理
			checkBox.setClickable(false);
			checkBox.setFocusable(false);
			checkBox.setChecked(mChecked.contains(username));
			// Every bind sets the image explicitly, so a recycled row never keeps another
			// contact's avatar.
			UserData user = BaseApplication.getNickPhotoUserByKey(username);
			if (user != null && !StringUtil.isEmpty(user.getAvatar())) {
				imageLoader.displayImage(user.getAvatar(), avatarIv,
						DisplayImageOptionConfig.optionInfoImage(R.drawable.default_avatar),
						new HeaderFirstDisplayListener());
			} else {
				avatarIv.setImageResource(R.drawable.default_avatar);
			}
			return convertView;
		}
	}
}
