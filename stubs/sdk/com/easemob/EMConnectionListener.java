/* Stand-in for the Easemob chat SDK (not served here): connection state listener. */
package com.easemob;

public interface EMConnectionListener {
	void onConnected();

	void onDisconnected(int error);
}
