/*
 * Links a user to a reserved slot, with reserve and completion times as strings and an Attendee
 * object that stays null until set.
 */
package com.solnovik.confpal.c.model;

public class Reservation extends BaseBean {

	private static final long serialVersionUID = 3167442658556736160L;

	/**
	 * The Attendee reference is stored and returned as given, so changes to that object show
	 * through this reservation.
	 */
	private Attendee attendee;

	private String completionTime;

	private String reserveTime;

	private int slotId;

	private int userId;

	public Attendee getAttendee() {
		return attendee;
	}

	public String getCompletionTime() {
		return completionTime;
	}

	public String getReserveTime() {
		return reserveTime;
	}

	public int getSlotId() {
		return slotId;
	}

	public int getUserId() {
		return userId;
	}

	public void setAttendee(Attendee attendee) {
		this.attendee = attendee;
	}

	public void setCompletionTime(String completionTime) {
		this.completionTime = completionTime;
	}

	public void setReserveTime(String reserveTime) {
		this.reserveTime = reserveTime;
	}

	public void setSlotId(int slotId) {
		this.slotId = slotId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}
}
