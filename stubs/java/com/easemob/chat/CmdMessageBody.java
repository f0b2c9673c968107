// Stand-in for the Easemob chat SDK: command (pass-through) message body.
package com.easemob.chat;

public class CmdMessageBody extends MessageBody {
	final String action;

	public CmdMessageBody(String action) {
		this.action = action;
	}
}
