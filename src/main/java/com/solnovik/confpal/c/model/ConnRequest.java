/*
 * Connection request between two users, built on User so one object carries both the request data
 * and inherited user fields. It holds sender and receiver ids, a send count, a personal message,
 * interests and five event times, each kept as both a Date and a string; isToUser compares the
 * inherited id with the sender id to report direction.
 */
package com.solnovik.confpal.c.model;

import java.util.Date;

public class ConnRequest extends User {

	private static final long serialVersionUID = -3296280860183340415L;

	private int connRequestId;
	/**
	 * Both ids are plain ints, so nothing stops them being equal or 0.
	 */
	private int fromUserId;
	private int toUserId;
	/**
	 * Held as given; nothing here increments it.
	 */
	private int sendCount;
	private String personalMsg;
	/**
	 * Held separately from interests on the other user models; stored and returned as given.
	 */
	private int interests;
	/**
	 * Each event time has a Date field and a string field; setters change only their own, and
	 * either stays null until set.
	 */
	private Date requestTimeDate;
	private Date readTimeDate;
	private Date acceptTimeDate;
	private Date declineTimeDate;
	private Date withdrawTimeDate;
	private String requestTime;
	private String readTime;
	private String acceptTime;
	private String declineTime;
	private String withdrawTime;
	
	// is it sent to contact or from contact ?
	public boolean isToUser() {
		// True when the inherited getId() equals fromUserId: id 12 with fromUserId 12 gives true,
		// fromUserId 7 gives false; toUserId is not consulted.
		return getId() == getFromUserId();
	}

	// getter
	public String getAcceptTime() {
		return acceptTime;
	}

	public Date getAcceptTimeDate() {
		return acceptTimeDate;
	}

	public int getConnRequestId() {
		return connRequestId;
	}

	public String getDeclineTime() {
		return declineTime;
	}
	
	public Date getDeclineTimeDate() {
		return declineTimeDate;
	}
	
	public int getFromUserId() {
		return fromUserId;
	}

	public int getInterests() {
		return interests;
	}

	public String getPersonalMsg() {
		return personalMsg;
	}

	public String getReadTime() {
		return readTime;
	}

	public Date getReadTimeDate() {
		return readTimeDate;
	}
	
	public String getRequestTime() {
		return requestTime;
	}

	public Date getRequestTimeDate() {
		return requestTimeDate;
	}

	public int getSendCount() {
		return sendCount;
	}

	public int getToUserId() {
		return toUserId;
	}

	public String getWithdrawTime() {
		return withdrawTime;
	}

	public Date getWithdrawTimeDate() {
		return withdrawTimeDate;
	}

	// setter
	public void setAcceptTime(String acceptTime) {
		this.acceptTime = acceptTime;
	}

	public void setAcceptTimeDate(Date acceptTimeDate) {
		this.acceptTimeDate = acceptTimeDate;
	}

	public void setConnRequestId(int connRequestId) {
		this.connRequestId = connRequestId;
	}

	public void setDeclineTime(String declineTime) {
		this.declineTime = declineTime;
	}

	public void setDeclineTimeDate(Date declineTimeDate) {
		this.declineTimeDate = declineTimeDate;
	}

	public void setFromUserId(int fromUserId) {
		this.fromUserId = fromUserId;
	}

	public void setInterests(int interests) {
		this.interests = interests;
	}

	public void setPersonalMsg(String personalMsg) {
		this.personalMsg = personalMsg;
	}

	public void setReadTime(String readTime) {
		this.readTime = readTime;
	}

	public void setReadTimeDate(Date readTimeDate) {
		this.readTimeDate = readTimeDate;
	}

	public void setRequestTime(String requestTime) {
		this.requestTime = requestTime;
	}

	public void setRequestTimeDate(Date requestTimeDate) {
		this.requestTimeDate = requestTimeDate;
	}

	public void setSendCount(int sendCount) {
		this.sendCount = sendCount;
	}

	public void setToUserId(int toUserId) {
		this.toUserId = toUserId;
	}

	public void setWithdrawTime(String withdrawTime) {
		this.withdrawTime = withdrawTime;
	}

	public void setWithdrawTimeDate(Date withdrawTimeDate) {
		this.withdrawTimeDate = withdrawTimeDate;
	}

}
