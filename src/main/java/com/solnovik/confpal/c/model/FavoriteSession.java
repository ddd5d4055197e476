/*
 * Records a user's favorite at session level, holding both a session id and a presentation id plus
 * conference, interests and sent values as plain ints.
 */
package com.solnovik.confpal.c.model;

public class FavoriteSession extends BaseBean {

	private static final long serialVersionUID = -2624761137784218893L;

	private int confId;
	private int id;
	private int interests;
	/**
	 * Stored apart from sessionId; nothing here checks that this presentation belongs to that
	 * session.
	 */
	private int presentationId;
	private int sent;
	private int sessionId;
	private int userId;

	public int getConfId() {
		return confId;
	}

	@Override
	public int getId() {
		return id;
	}

	public int getInterests() {
		return interests;
	}

	public int getPresentationId() {
		return presentationId;
	}

	public int getSent() {
		return sent;
	}

	public int getSessionId() {
		return sessionId;
	}

	public int getUserId() {
		return userId;
	}

	public void setConfId(int confId) {
		this.confId = confId;
	}

	/**
	 * Id is held locally and overrides BaseBean's setter, so the parent's own id handling is
	 * bypassed.
	 */
	@Override
	public void setId(int id) {
		this.id = id;
	}

	public void setInterests(int interests) {
		this.interests = interests;
	}

	public void setPresentationId(int presentationId) {
		this.presentationId = presentationId;
	}

	public void setSent(int sent) {
		this.sent = sent;
	}

	public void setSessionId(int sessionId) {
		this.sessionId = sessionId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

}
