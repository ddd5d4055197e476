/*
 * Serializable record of one user activity, holding the activity name, the conference, the user
 * and object ids, a creation time and a sent value. Getters and setters pass values through with
 * no checks.
 */
package com.solnovik.confpal.c.model;

import java.io.Serializable;

public class UserActivityLog extends BaseBean implements Serializable 
{
	private String activityName;
	private int conferenceId;
	/**
	 * createTime is a long, while objectId, userId and sent are ints. All of them default to 0,
	 * and activityName stays null until set.
	 */
	private long createTime;
	private int objectId;
	private int sent;
	private int userId;
	
	public String getActivityName() {
		return activityName;
	}
	public int getConferenceId() {
		return conferenceId;
	}
	public long getCreateTime() {
		return createTime;
	}
	public int getObjectId() {
		return objectId;
	}
	public int getSent() {
		return sent;
	}
	public int getUserId() {
		return userId;
	}
	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}
	public void setConferenceId(int conferenceId) {
		this.conferenceId = conferenceId;
	}
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	public void setObjectId(int objectId) {
		this.objectId = objectId;
	}
	public void setSent(int sent) {
		this.sent = sent;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	
	
}
