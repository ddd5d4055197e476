/*
 * Describes a group with its name, description, owner, enrollment policy, type, visibility and a
 * message board id, plus last-message and new-message values. Both the id and status accessor
 * pairs override BaseBean's, so those values live in this class's fields. Every setter stores its
 * value unchecked.
 */
package com.solnovik.confpal.c.model;

public class Group extends BaseBean {
	
	private static final long serialVersionUID = -6256028781341192102L;

	private String description;
	
	/**
	 * Like status, type and visibility, this is a plain int; the class defines no constants for
	 * its values and does no range checks.
	 */
	private int enrollmentPolicy;
	
	private int id;
	
	/**
	 * Set separately from lastMsgTimeSecs; neither setter updates the other, so the two can
	 * disagree unless a caller sets both.
	 */
	private String lastMsgTime;

	private int lastMsgTimeSecs;

	private int msgboardId;

	private String name;

	/**
	 * Stored as given; nothing here counts messages, so the value is whatever the caller supplied,
	 * 0 by default.
	 */
	private int newMsgs;
	
	private int ownerUserId;

	private String since;

	private int status;

	private int type;

	private int userId;

	private int visibility;

	public String getDescription() {
		return description;
	}

	public int getEnrollmentPolicy() {
		return enrollmentPolicy;
	}

	@Override
	public int getId() {
		return id;
	}

	public String getLastMsgTime() {
		return lastMsgTime;
	}

	public int getLastMsgTimeSecs() {
		return lastMsgTimeSecs;
	}

	public int getMsgboardId() {
		return msgboardId;
	}

	public String getName() {
		return name;
	}

	public int getNewMsgs() {
		return newMsgs;
	}

	public int getOwnerUserId() {
		return ownerUserId;
	}

	public String getSince() {
		return since;
	}

	/**
	 * Overrides BaseBean's status getter so status is read from this class's field rather than the
	 * parent's.
	 */
	@Override
	public int getStatus() {
		return status;
	}

	public int getType() {
		return type;
	}

	public int getUserId() {
		return userId;
	}

	public int getVisibility() {
		return visibility;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setEnrollmentPolicy(int enrollmentPolicy) {
		this.enrollmentPolicy = enrollmentPolicy;
	}

	@Override
	public void setId(int id) {
		this.id = id;
	}

	public void setLastMsgTime(String lastMsgTime) {
		this.lastMsgTime = lastMsgTime;
	}

	public void setLastMsgTimeSecs(int lastMsgTimeSecs) {
		this.lastMsgTimeSecs = lastMsgTimeSecs;
	}

	public void setMsgboardId(int msgboardId) {
		this.msgboardId = msgboardId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNewMsgs(int newMsgs) {
		this.newMsgs = newMsgs;
	}

	public void setOwnerUserId(int ownerUserId) {
		this.ownerUserId = ownerUserId;
	}

	public void setSince(String since) {
		this.since = since;
	}

	@Override
	public void setStatus(int status) {
		this.status = status;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setVisibility(int visibility) {
		this.visibility = visibility;
	}
}
