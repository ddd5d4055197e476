/*
 * Holds one schedule row that combines session fields and presentation fields in a single flat
 * serializable object extending BaseModel. Every getter and setter returns or stores its value
 * unchanged, with no validation and no cross-field checks. The fields have no access modifier, so
 * any class in this package can read or write them directly without going through the setters.
 */
package com.solnovik.confpal.c.model;

import java.io.Serializable;
import java.util.Date;

public class Schedule extends BaseModel implements Serializable {
	/**
	 * Ints default to 0 and the String and Date fields to null until set. Nothing keeps
	 * sessionDate and sessionDateStr in step, so a caller that sets one must set the other itself.
	 */
	int color;
	int interests;
	/**
	 * The presentation start and end times are separate from the session start and end times
	 * further down. No code here checks that either end time comes after its start time.
	 */
	int presentationEndTime;
	int presentationStartTime;
	String presentationSubject;
	String presentationSummary;
	Date sessionDate;
	String sessionDateStr;
	String sessionDescription;
	int sessionEndTime;
	String sessionLocName;
	int sessionLocationId;
	String sessionName;
	int sessionStartTime;
	int sessionStatus;
	int sessionType;
	int spId;
	int weight;

	public int getColor() {
		return color;
	}

	public int getInterests() {
		return interests;
	}

	public int getPresentationEndTime() {
		return presentationEndTime;
	}

	public int getPresentationStartTime() {
		return presentationStartTime;
	}

	public String getPresentationSubject() {
		return presentationSubject;
	}

	public String getPresentationSummary() {
		return presentationSummary;
	}

	public Date getSessionDate() {
		return sessionDate;
	}

	public String getSessionDateStr() {
		return sessionDateStr;
	}

	public String getSessionDescription() {
		return sessionDescription;
	}

	public int getSessionEndTime() {
		return sessionEndTime;
	}

	public String getSessionLocName() {
		return sessionLocName;
	}

	public int getSessionLocationId() {
		return sessionLocationId;
	}

	public String getSessionName() {
		return sessionName;
	}

	public int getSessionStartTime() {
		return sessionStartTime;
	}

	public int getSessionStatus() {
		return sessionStatus;
	}

	public int getSessionType() {
		return sessionType;
	}

	public int getSpId() {
		return spId;
	}

	public int getWeight() {
		return weight;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setInterests(int interests) {
		this.interests = interests;
	}

	public void setPresentationEndTime(int presentationEndTime) {
		this.presentationEndTime = presentationEndTime;
	}

	public void setPresentationStartTime(int presentationStartTime) {
		this.presentationStartTime = presentationStartTime;
	}

	public void setPresentationSubject(String presentationSubject) {
		this.presentationSubject = presentationSubject;
	}

	public void setPresentationSummary(String presentationSummary) {
		this.presentationSummary = presentationSummary;
	}

	/**
	 * Stores the caller's Date reference rather than a copy, so changes the caller later makes to
	 * that mutable Date show up here too.
	 */
	public void setSessionDate(Date sessionDate) {
		this.sessionDate = sessionDate;
	}

	public void setSessionDateStr(String sessionDateStr) {
		this.sessionDateStr = sessionDateStr;
	}

	public void setSessionDescription(String sessionDescription) {
		this.sessionDescription = sessionDescription;
	}

	public void setSessionEndTime(int sessionEndTime) {
		this.sessionEndTime = sessionEndTime;
	}

	public void setSessionLocName(String sessionLocName) {
		this.sessionLocName = sessionLocName;
	}

	public void setSessionLocationId(int sessionLocationId) {
		this.sessionLocationId = sessionLocationId;
	}

	public void setSessionName(String sessionName) {
		this.sessionName = sessionName;
	}

	public void setSessionStartTime(int sessionStartTime) {
		this.sessionStartTime = sessionStartTime;
	}

	public void setSessionStatus(int sessionStatus) {
		this.sessionStatus = sessionStatus;
	}

	public void setSessionType(int sessionType) {
		this.sessionType = sessionType;
	}

	public void setSpId(int spId) {
		this.spId = spId;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}
}
