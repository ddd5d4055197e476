/*
 * Holds a question posted in a session: body, author user id and name, creation time in two forms,
 * an answer time and a chosen visibility.
 */
package com.solnovik.confpal.c.model;

public class Question extends BaseBean {

	private static final long serialVersionUID = -2005085355979273472L;
	
	/**
	 * Null until set, so an unset answer time shows as null rather than an empty string.
	 */
	private String answerTime;

	private String authorName;

	private String body;

	private String createTime;

	private int createTimeSecs;
	
	/**
	 * Defaults to 4, so a question never passed to setSelectedVisibility reports 4, not 0; any
	 * other int given to the setter replaces it unchecked.
	 */
	private int selectedVisibility = 4;

	private int sessionId;

	private int userId;
	
	public String getAnswerTime() {
		return answerTime;
	}

	public String getAuthorName() {
		return authorName;
	}

	public String getBody() {
		return body;
	}

	public String getCreateTime() {
		return createTime;
	}

	public int getCreateTimeSecs() {
		return createTimeSecs;
	}
	
	public int getSelectedVisibility() {
		return selectedVisibility;
	}

	public int getSessionId() {
		return sessionId;
	}

	public int getUserId() {
		return userId;
	}

	public void setAnswerTime(String answerTime) {
		this.answerTime = answerTime;
	}

	public void setAuthorName(String authorName) {
		this.authorName = authorName;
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

	public void setSelectedVisibility(int selectedVisibility) {
		this.selectedVisibility = selectedVisibility;
	}

	public void setSessionId(int sessionId) {
		this.sessionId = sessionId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}
}
