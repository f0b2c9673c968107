// Stand-in for the Easemob chat SDK: configuration constants.
package com.easemob.chat;

public class EMChatConfig {
	public enum EMEnvMode {
		EMProductMode, EMSandboxMode
	}
}
