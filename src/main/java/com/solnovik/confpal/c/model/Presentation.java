/*
 * Describes one presentation in a session: subject, summary, session id and name, spId,
 * attachment, attachment list and message board ids, two time bounds, a timestamp and display
 * values. Unlike most beans here it keeps no id field and overrides none of BaseBean's accessors.
 * Each setter stores its argument unchecked.
 */
package com.solnovik.confpal.c.model;

import java.io.Serializable;

public class Presentation extends BaseBean implements Serializable {

	private static final long serialVersionUID = -9174997486468529643L;

	private int attachmentId;

	private int attachmentlistId;

	private int interests;

	private int msgboardId;

	/**
	 * pfromRtime and ptoRtime are independent ints; nothing keeps the first from being after the
	 * second, and both read 0 when unset.
	 */
	private int pfromRtime;

	private int ptoRtime;

	private int sessionId;

	/**
	 * Stored alongside sessionId; the two can drift apart if only one is updated.
	 */
	private String sessionName;

	/**
	 * show and slidesAvail are ints, not booleans, so any value may be stored, not just 0 or 1.
	 */
	private int show;

	private int slidesAvail;

	private int spId;

	private String subject;

	private String summary;

	private int timestamp;

	public int getAttachmentId() {
		return attachmentId;
	}

	public int getAttachmentlistId() {
		return attachmentlistId;
	}

	public int getInterests() {
		return interests;
	}

	public int getMsgboardId() {
		return msgboardId;
	}

	public int getPfromRtime() {
		return pfromRtime;
	}

	public int getPtoRtime() {
		return ptoRtime;
	}

	public int getSessionId() {
		return sessionId;
	}

	public String getSessionName() {
		return sessionName;
	}

	public int getShow() {
		return show;
	}

	public int getSlidesAvail() {
		return slidesAvail;
	}

	public int getSpId() {
		return spId;
	}

	public String getSubject() {
		return subject;
	}

	public String getSummary() {
		return summary;
	}

	public int getTimestamp() {
		return timestamp;
	}

	public void setAttachmentId(int attachmentId) {
		this.attachmentId = attachmentId;
	}

	public void setAttachmentlistId(int attachmentlistId) {
		this.attachmentlistId = attachmentlistId;
	}

	public void setInterests(int interests) {
		this.interests = interests;
	}

	public void setMsgboardId(int msgboardId) {
		this.msgboardId = msgboardId;
	}

	public void setPfromRtime(int pfromRtime) {
		this.pfromRtime = pfromRtime;
	}

	public void setPtoRtime(int ptoRtime) {
		this.ptoRtime = ptoRtime;
	}

	public void setSessionId(int sessionId) {
		this.sessionId = sessionId;
	}

	public void setSessionName(String sessionName) {
		this.sessionName = sessionName;
	}

	public void setShow(int show) {
		this.show = show;
	}

	public void setSlidesAvail(int slidesAvail) {
		this.slidesAvail = slidesAvail;
	}

	public void setSpId(int spId) {
		this.spId = spId;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setTimestamp(int timestamp) {
		this.timestamp = timestamp;
	}
}
