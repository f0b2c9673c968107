// Stand-in for the Easemob chat SDK: groups kept in memory for the whole process (no server).
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMGroupManager {
	private static final EMGroupManager INSTANCE = new EMGroupManager();

	private final Map<String, EMGroup> mGroups = new LinkedHashMap<String, EMGroup>();
	/**
	 * Group ids here are successive numbers that start at the clock time in milliseconds, whereas
	 * Easemob's server assigns them.
	 */
	private long mNextId = System.currentTimeMillis();

	public static EMGroupManager getInstance() {
		return INSTANCE;
	}

	private static String currentUser() throws EaseMobException {
		String user = EMChatManager.getInstance().mCurrentUser;
		if (user == null) {
			throw new EaseMobException("未登录");
		}
		return user;
	}

	private EMGroup find(String groupId) throws EaseMobException {
		EMGroup group = mGroups.get(groupId);
		if (group == null) {
			throw new EaseMobException("群组不存在: " + groupId);
		}
		return group;
	}

	private EMGroup findOwned(String groupId) throws EaseMobException {
		EMGroup group = find(groupId);
		if (!group.getOwner().equals(currentUser())) {
			throw new EaseMobException("只有群主可以管理群成员");
		}
		return group;
	}

	private static void addMembers(EMGroup group, String[] users) {
		if (users == null) {
			return;
		}
		for (String user : users) {
			if (user != null && !user.equals("") && !group.getMembers().contains(user)) {
				group.getMembers().add(user);
			}
		}
	}

	public synchronized EMGroup createPublicGroup(String groupName, String desc, String[] members, boolean allowInvites)
			throws EaseMobException {
		String owner = currentUser();
		if (groupName == null || groupName.equals("")) {
			throw new EaseMobException("群组名称不能为空");
		}
		EMGroup group = new EMGroup(String.valueOf(mNextId++), groupName, desc, owner, allowInvites);
		addMembers(group, members);
		mGroups.put(group.getGroupId(), group);
		return group;
	}

	/** The service's side, as the app's server calls it for its circles: puts a group with its members. */
	public synchronized void putGroupOfServer(String groupId, String groupName, String desc, String owner, List<String> members) {
		EMGroup group = new EMGroup(groupId, groupName, desc, owner, true);
		addMembers(group, members.toArray(new String[members.size()]));
		mGroups.put(groupId, group);
	}

	public synchronized void joinGroup(String groupId) throws EaseMobException {
		String user = currentUser();
		EMGroup group = find(groupId);
		if (!group.getMembers().contains(user)) {
			group.getMembers().add(user);
		}
	}

	public synchronized void addUsersToGroup(String groupId, String[] newmembers) throws EaseMobException {
		addMembers(findOwned(groupId), newmembers);
	}

	public synchronized void removeUserFromGroup(String groupId, String username) throws EaseMobException {
		findOwned(groupId).getMembers().remove(username);
	}

	public synchronized EMGroup getGroup(String groupId) {
		return mGroups.get(groupId);
	}

	public synchronized EMGroup getGroupFromServer(String groupId) throws EaseMobException {
		return find(groupId);
	}

	public synchronized void createOrUpdateLocalGroup(EMGroup group) {
		if (group != null) {
			mGroups.put(group.getGroupId(), group);
		}
	}

	/** The groups the logged-in user is a member of. */
	public synchronized List<EMGroup> getAllGroups() {
		List<EMGroup> list = new ArrayList<EMGroup>();
		String user = EMChatManager.getInstance().mCurrentUser;
		for (EMGroup group : mGroups.values()) {
			if (user != null && group.getMembers().contains(user)) {
				list.add(group);
			}
		}
		return list;
	}

	/**
	 * The body is empty here; Easemob's loadAllGroups reads the groups stored in its local
	 * database.
	 */
	public void loadAllGroups() {
		// Everything is already in memory.
	}

	public synchronized List<EMGroup> getGroupsFromServer() throws EaseMobException {
		currentUser();
		return getAllGroups();
	}

	/** A copy of the member list, for message delivery; null for an unknown group. */
	synchronized List<String> membersOf(String groupId) {
		EMGroup group = mGroups.get(groupId);
		return group == null ? null : new ArrayList<String>(group.getMembers());
	}
}
