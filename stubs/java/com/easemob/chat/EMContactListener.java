// Stand-in for the Easemob chat SDK: receives the friend requests sent to the logged-in user
// (set with EMContactManager.setContactListener).
package com.easemob.chat;

/**
 * Only onContactInvited exists here; Easemob's listener also reports contacts added, deleted,
 * agreed and refused.
 */
public interface EMContactListener {
	void onContactInvited(String username, String reason);
}
