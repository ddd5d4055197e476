/*
 * Holds one message on a message board: subject, body, author user id, creation time as a string
 * and in seconds, a sync time and a deletedByUserId value.
 */
package com.solnovik.confpal.c.model;

/**
 * Declares no id field and overrides no id accessor, so id handling is whatever BaseBean provides.
 */
public class Msg extends BaseBean {

	private static final long serialVersionUID = -5878020630206592860L;

	private String body;

	/**
	 * createTime and createTimeSecs are set independently; no setter derives one from the other,
	 * so callers must keep them matched.
	 */
	private String createTime;

	private int createTimeSecs;

	/**
	 * An int defaulting to 0 until set; the class attaches no other meaning to it.
	 */
	private int deletedByUserId;

	private int msgboardId;

	private String subject;

	private String syncTime;

	private int userId;

	public String getBody() {
		return body;
	}

	public String getCreateTime() {
		return createTime;
	}

	public int getCreateTimeSecs() {
		return createTimeSecs;
	}

	public int getDeletedByUserId() {
		return deletedByUserId;
	}

	public int getMsgboardId() {
		return msgboardId;
	}

	public String getSubject() {
		return subject;
	}

	public String getSyncTime() {
		return syncTime;
	}

	public int getUserId() {
		return userId;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setCreateTimeSecs(int createTimeSecs) {
		this.createTimeSecs = createTimeSecs;
	}

	public void setDeletedByUserId(int deletedByUserId) {
		this.deletedByUserId = deletedByUserId;
	}

	public void setMsgboardId(int msgboardId) {
		this.msgboardId = msgboardId;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setSyncTime(String syncTime) {
		this.syncTime = syncTime;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}
}
