/*
 * User subclass adding an attendee id, a user id, a separate password string, an opt-out value,
 * interests and functions values and a favorite user id, all stored and returned as given with no
 * validation.
 */
package com.solnovik.confpal.c.model;

public class Attendee extends User{

	private static final long serialVersionUID = 1016536865173908353L;
	
	private int attendeeId;
	private int userId;
	private String passwordAttendee;
	private int directoryOptout;
	/**
	 * Interests and functions are single ints; this class never interprets or combines them.
	 */
	private int interests;
	private int functions;
	private int favoriteUserId;
	
	// getter
	public int getAttendeeId() {
		return attendeeId;
	}
	
	/**
	 * An int rather than a boolean; no range is enforced, so any value set is returned.
	 */
	public int getDirectoryOptout() {
		return directoryOptout;
	}
	
	public int getFavoriteUserId() {
		return favoriteUserId;
	}
	
	public int getFunctions() {
		return functions;
	}
	
	public int getInterests() {
		return interests;
	}
	
	public String getPasswordAttendee() {
		return passwordAttendee;
	}
	
	public int getUserId() {
		return userId;
	}

	//setter
	public void setAttendeeId(int attendeeId) {
		this.attendeeId = attendeeId;
	}
	
	public void setDirectoryOptout(int directoryOptout) {
		this.directoryOptout = directoryOptout;
	}
	
	public void setFavoriteUserId(int favoriteUserId) {
		this.favoriteUserId = favoriteUserId;
	}
	
	public void setFunctions(int functions) {
		this.functions = functions;
	}
	
	public void setInterests(int interests) {
		this.interests = interests;
	}
	
	public void setPasswordAttendee(String passwordAttendee) {
		this.passwordAttendee = passwordAttendee;
	}
	
	public void setUserId(int userId) {
		this.userId = userId;
	}

}
