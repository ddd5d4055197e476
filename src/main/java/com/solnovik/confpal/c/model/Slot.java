/*
 * Represents one time slot through a date string, from and to times, a name, a location, an
 * exhibitor name, an object id, a type and resources, together with reservation state. Accessors
 * store and return values unchanged. The class keeps no rule linking its fields, so callers must
 * set each one themselves.
 */
package com.solnovik.confpal.c.model;

public class Slot extends BaseBean {
	private static final long serialVersionUID = -4255651259120211539L;

	/**
	 * bookable and reservedByMe are booleans, read through isBookable and isReservedByMe, and both
	 * default to false.
	 */
	private boolean bookable;
	private String date;
	private String exhibitorName;
	/**
	 * fromTime and toTime are ints kept apart from the String date, and no order between them is
	 * checked.
	 */
	private int fromTime;
	private String location;
	private String name;
	private int objectId;
	/**
	 * reservationStatus, reserved, reservedUserId and reservedByMe are four separate fields, and
	 * setting one does not update the others. A caller changing a reservation must set each field
	 * that applies.
	 */
	private int reservationStatus;
	private int reserved;
	private boolean reservedByMe;
	private int reservedUserId;
	private int resources;
	private int toTime;
	private int type;

	public String getDate() {
		return date;
	}

	public String getExhibitorName() {
		return exhibitorName;
	}

	public int getFromTime() {
		return fromTime;
	}

	public String getLocation() {
		return location;
	}

	public String getName() {
		return name;
	}

	public int getObjectId() {
		return objectId;
	}

	public int getReservationStatus() {
		return reservationStatus;
	}

	public int getReserved() {
		return reserved;
	}

	public int getReservedUserId() {
		return reservedUserId;
	}

	public int getResources() {
		return resources;
	}

	public int getToTime() {
		return toTime;
	}

	public int getType() {
		return type;
	}

	public boolean isBookable() {
		return bookable;
	}

	public boolean isReservedByMe() {
		return reservedByMe;
	}

	public void setBookable(boolean bookable) {
		this.bookable = bookable;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setExhibitorName(String exhibitorName) {
		this.exhibitorName = exhibitorName;
	}

	public void setFromTime(int fromTime) {
		this.fromTime = fromTime;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setObjectId(int objectId) {
		this.objectId = objectId;
	}

	public void setReservationStatus(int reservationStatus) {
		this.reservationStatus = reservationStatus;
	}

	public void setReserved(int reserved) {
		this.reserved = reserved;
	}

	public void setReservedByMe(boolean reservedByMe) {
		this.reservedByMe = reservedByMe;
	}

	public void setReservedUserId(int reservedUserId) {
		this.reservedUserId = reservedUserId;
	}

	public void setResources(int resources) {
		this.resources = resources;
	}

	public void setToTime(int toTime) {
		this.toTime = toTime;
	}

	public void setType(int type) {
		this.type = type;
	}
}
