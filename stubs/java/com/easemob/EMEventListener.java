// Stand-in for the Easemob chat SDK: receives each chat message delivered to the logged-in user
// (registered with EMChatManager.registerEventListener).
package com.easemob;

import com.easemob.chat.EMMessage;

public interface EMEventListener {
	/**
	 * This receives the message itself; Easemob's onEvent receives an EMNotifierEvent that wraps
	 * it.
	 */
	void onEvent(EMMessage message);
}
