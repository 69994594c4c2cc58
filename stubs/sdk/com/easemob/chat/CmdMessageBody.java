/* Stand-in for the Easemob chat SDK (not served here): a command (cmd) body. */
package com.easemob.chat;

public class CmdMessageBody extends MessageBody {
	public String action;

	public CmdMessageBody(String action) {
		this.action = action;
	}
}
