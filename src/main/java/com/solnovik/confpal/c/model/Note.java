/*
 * Holds a note body together with the user, conference and notebook it belongs to, plus a type and
 * objectId pair.
 */
package com.solnovik.confpal.c.model;

public class Note extends BaseBean {
	private static final long serialVersionUID = -1650688304117619786L;
	private String body;
	private int confId;
	private int id;
	private int notebookId;
	/**
	 * Read together with type; the class does not check that the pair points at anything.
	 */
	private int objectId;
	/**
	 * Plain int, 0 until set; any int is accepted.
	 */
	private int sent;
	private int type;
	private int userId;

	public String getBody() {
		return body;
	}

	public int getConfId() {
		return confId;
	}

	@Override
	public int getId() {
		return id;
	}

	public int getNotebookId() {
		return notebookId;
	}

	public int getObjectId() {
		return objectId;
	}

	public int getSent() {
		return sent;
	}

	public int getType() {
		return type;
	}

	public int getUserId() {
		return userId;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setConfId(int confId) {
		this.confId = confId;
	}

	/**
	 * Overrides BaseBean's id setter so the id is stored in this class's field.
	 */
	@Override
	public void setId(int id) {
		this.id = id;
	}

	public void setNotebookId(int notebookId) {
		this.notebookId = notebookId;
	}

	public void setObjectId(int objectId) {
		this.objectId = objectId;
	}

	public void setSent(int sent) {
		this.sent = sent;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}
}
