// Stand-in for the Easemob chat SDK: a chat group of the in-memory service.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMGroup {
	private final String groupId;
	private final String groupName;
	final String description;
	final boolean allowInvites;
	private final String owner;
	private final List<String> members = new ArrayList<String>();

	EMGroup(String groupId, String groupName, String description, String owner, boolean allowInvites) {
		this.groupId = groupId;
		this.groupName = groupName;
		this.description = description;
		this.owner = owner;
		this.allowInvites = allowInvites;
		members.add(owner);
	}

	/** The live member list (owner first). */
	public List<String> getMembers() {
		return members;
	}

	public int getAffiliationsCount() {
		return members.size();
	}

	public String getOwner() {
		return owner;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getName() {
		return groupName;
	}

	public String getGroupId() {
		return groupId;
	}
}
