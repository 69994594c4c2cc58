/*
 * Plain holder for one invitation notice; InviteMessgeDao fills it from a table row, stores its
 * status as the enum ordinal, and writes the generated row id back through setId.
 */
package com.talrero.chat;

/**
 * 好友邀请等通知
 */
public class InviteMessage {
	private int id;
	private String from;
	private long time;
	private String reason;
	private InviteMesageStatus status;
	private String groupId;

	/**
	 * Stored by ordinal, so the order of the constants must not change; the only constant has
	 * ordinal 0.
	 */
	public enum InviteMesageStatus {
		/** 被邀请 */
		BEINVITEED
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public InviteMesageStatus getStatus() {
		return status;
	}

	public void setStatus(InviteMesageStatus status) {
		this.status = status;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
}
