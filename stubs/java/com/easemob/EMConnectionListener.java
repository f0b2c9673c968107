// Stand-in for the Easemob chat SDK: connection state listener (onConnected is called on login).
package com.easemob;

public interface EMConnectionListener {
	void onConnected();

	void onDisconnected(int error);
}
