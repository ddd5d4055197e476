/*
 * Announcement entry built on BaseModel, so each one also carries the inherited list fields and
 * starts as an item; it adds an object id, type, subject, body, banner name and update time
 * through plain getters and setters.
 */
package com.solnovik.confpal.c.model;

public class Announcement extends BaseModel {

	private static final long serialVersionUID = -7878956259046316299L;

	private int objectId;
	private int type;
	private String subject;
	private String body;
	/**
	 * Kept as text; nothing here parses it into a date.
	 */
	private String updateTime;
	private String banner;
	private int flag;
	
	public String getBanner() {
		return banner;
	}
	
	public String getBody() {
		return body;
	}
	
	public int getObjectId() {
		return objectId;
	}
	
	public String getSubject() {
		return subject;
	}
	
	public int getType() {
		return type;
	}
	public String getUpdateTime() {
		return updateTime;
	}
	public void setBanner(String banner) {
		this.banner = banner;
	}
	
	public void setBody(String body) {
		this.body = body;
	}
	
	public void setObjectId(int objectId) {
		this.objectId = objectId;
	}
	
	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setType(int type) {
		this.type = type;
	}
	
	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
}
