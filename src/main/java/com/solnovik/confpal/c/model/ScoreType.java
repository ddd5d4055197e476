/*
 * Carries one serializable score-type record, tied to a conference by conferenceId, whose getters
 * and setters store and return values unchanged.
 */
package com.solnovik.confpal.c.model;

import java.io.Serializable;

public class ScoreType extends BaseBean implements Serializable {
	private int conferenceId;
	private String description;
	private String dname;
	private String image;
	private String sname;
	/**
	 * updateTime is kept as a String, so no parsing or format check happens here, and callers get
	 * back exactly the text they set.
	 */
	private String updateTime;
	
	public int getConferenceId() {
		return conferenceId;
	}
	public String getDescription() {
		return description;
	}
	public String getDname() {
		return dname;
	}
	public String getImage() {
		return image;
	}
	public String getSname() {
		return sname;
	}
	public String getUpdateTime() {
		return updateTime;
	}
	public void setConferenceId(int conferenceId) {
		this.conferenceId = conferenceId;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setDname(String dname) {
		this.dname = dname;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public void setSname(String sname) {
		this.sname = sname;
	}
	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
}
