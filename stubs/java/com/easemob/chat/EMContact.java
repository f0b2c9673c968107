// Stand-in for the Easemob chat SDK: contact base class, extended by the app's UserData.
package com.easemob.chat;

public class EMContact {
	private String username;
	private String nick;

	public EMContact() {
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}
}
