/*
 * Serializable log entry recording a function name, an objects string and a parameters string for
 * a user within a conference, plus a creation time. Accessors store and return values unchanged.
 */
package com.solnovik.confpal.c.model;

import java.io.Serializable;

public class UserLog extends BaseBean implements Serializable {
	private static final long serialVersionUID = -1217157288105686775L;

	private int conferenceId;
	private long createTime;
	private String function;
	private String objects;
	/**
	 * parameters starts as an empty string rather than null, unlike function and objects.
	 * getParameters therefore returns a non-null value unless setParameters is given null.
	 */
	private String parameters = "";
	private int userId;

	public int getConferenceId() {
		return conferenceId;
	}

	public long getCreateTime() {
		return createTime;
	}

	public String getFunction() {
		return function;
	}

	public String getObjects() {
		return objects;
	}

	public String getParameters() {
		return parameters;
	}

	public int getUserId() {
		return userId;
	}

	public void setConferenceId(int conferenceId) {
		this.conferenceId = conferenceId;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setFunction(String function) {
		this.function = function;
	}

	public void setObjects(String objects) {
		this.objects = objects;
	}

	public void setParameters(String parameters) {
		this.parameters = parameters;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}
}
