/*
 * Describes one slide belonging to a session by sessionId, with a title, a summary, an int
 * timestamp and an attachmentlistId reference. getId and setId override the superclass versions to
 * use the local id field.
 */
package com.solnovik.confpal.c.model;

public class Slide extends BaseBean {
	private static final long serialVersionUID = -1055848471952554009L;

	private int attachmentlistId;
	private int id;
	private int sessionId;
	private String summary;
	/**
	 * timestamp is an int, and no unit is applied or converted here, so the value is returned
	 * exactly as set.
	 */
	private int timestamp;
	private String title;

	public int getAttachmentlistId() {
		return attachmentlistId;
	}

	@Override
	public int getId() {
		return id;
	}

	public int getSessionId() {
		return sessionId;
	}

	public String getSummary() {
		return summary;
	}

	public int getTimestamp() {
		return timestamp;
	}

	public String getTitle() {
		return title;
	}

	public void setAttachmentlistId(int attachmentlistId) {
		this.attachmentlistId = attachmentlistId;
	}

	@Override
	public void setId(int id) {
		this.id = id;
	}

	public void setSessionId(int sessionId) {
		this.sessionId = sessionId;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setTimestamp(int timestamp) {
		this.timestamp = timestamp;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
