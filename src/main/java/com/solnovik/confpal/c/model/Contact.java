/*
 * Contact record that is itself a User and also holds a second User, plus ids for the contact row,
 * user, contact user and attendee, interests, a connection value and an opposite flag, all set and
 * read through plain accessors.
 */
package com.solnovik.confpal.c.model;

public class Contact extends User {

	private static final long serialVersionUID = -7180132959882092051L;
	private int contactId;
	private int userId;
	private int contactUserId;
	private int interests;
	private int attendeeId;
	private int connection;
	
	// user is the opposite side
	private User user;
	// flag is for sent or received
	private boolean opposite = false;

	// getter
	public int getAttendeeId() {
		return attendeeId;
	}

	public int getConnection() {
		return connection;
	}

	public int getContactId() {
		return contactId;
	}

	public int getContactUserId() {
		return contactUserId;
	}
	
	public int getInterests() {
		return interests;
	}

	/**
	 * Null until setUser is called; it is a separate object from the User this Contact extends.
	 */
	public User getUser() {
		return user;
	}

	public int getUserId() {
		return userId;
	}

	public boolean isOpposite() {
		return opposite;
	}

	// setter
	public void setAttendeeId(int attendeeId) {
		this.attendeeId = attendeeId;
	}

	public void setConnection(int connection) {
		this.connection = connection;
	}

	public void setContactId(int contactId) {
		this.contactId = contactId;
	}

	public void setContactUserId(int contactUserId) {
		this.contactUserId = contactUserId;
	}

	public void setInterests(int interests) {
		this.interests = interests;
	}

	/**
	 * Stored as given; nothing here ties it to userId or contactUserId.
	 */
	public void setOpposite(boolean opposite) {
		this.opposite = opposite;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

}
