/* Stand-in for the Easemob chat SDK (not served here): one chat message. */
package com.easemob.chat;

import java.util.UUID;

public class EMMessage {
	public enum ChatType {
		Chat, GroupChat
	}

	/**
	 * Only text and command messages exist here, while the Easemob SDK also has image, voice,
	 * video, location and file types.
	 */
	public enum Type {
		TXT, CMD
	}

	public enum Direct {
		SEND, RECEIVE
	}

	public Direct direct = Direct.SEND;
	public boolean isAcked;
	private Type type;
	private ChatType chatType = ChatType.Chat;
	private MessageBody body;
	private String msgId = UUID.randomUUID().toString();
	private String from;
	private String to;
	private long msgTime = System.currentTimeMillis();

	public static EMMessage createSendMessage(Type type) {
		EMMessage m = new EMMessage();
		m.type = type;
		return m;
	}

	/** The copy a receiver keeps. */
	EMMessage copyReceived() {
		EMMessage m = createSendMessage(type);
		m.direct = Direct.RECEIVE;
		m.chatType = chatType;
		m.body = body;
		m.msgId = msgId;
		m.from = from;
		m.to = to;
		m.msgTime = msgTime;
		return m;
	}

	public Type getType() {
		return type;
	}

	public ChatType getChatType() {
		return chatType;
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public MessageBody getBody() {
		return body;
	}

	public String getMsgId() {
		return msgId;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public String getFrom() {
		return from;
	}

	/** Left unset, sendMessage sends from the logged-in user. */
	public void setFrom(String from) {
		this.from = from == null ? null : from.toLowerCase();
	}

	public String getTo() {
		return to;
	}

	/** The user name (chat) or group id (group chat) the message goes to. */
	public void setReceipt(String to) {
		this.to = to == null ? null : to.toLowerCase();
	}
}
