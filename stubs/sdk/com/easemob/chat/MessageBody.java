/* Stand-in for the Easemob chat SDK (not served here): a message's body. */
package com.easemob.chat;

public abstract class MessageBody {
}
