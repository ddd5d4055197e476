/*
 * Links one session to one category by their ids. It keeps its own id field, which getId and setId
 * override from the superclass, and all three ids default to 0 until set.
 */
package com.solnovik.confpal.c.model;

public class SessionCategory extends BaseBean {
	private static final long serialVersionUID = 5343155535642090486L;

	private int categoryId;
	private int id;
	private int sessionId;

	public int getCategoryId() {
		return categoryId;
	}

	@Override
	public int getId() {
		return id;
	}

	public int getSessionId() {
		return sessionId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	@Override
	public void setId(int id) {
		this.id = id;
	}

	public void setSessionId(int sessionId) {
		this.sessionId = sessionId;
	}
}
