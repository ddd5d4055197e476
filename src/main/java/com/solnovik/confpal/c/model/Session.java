/*
 * Serializable conference session record holding name, number, description, and the date both as a
 * Date and as a String. It also holds start and end times, location id and name, track, type, host
 * user, color, interests, weight and a keynote flag. All accessors store and return values
 * unchanged with no validation, and getId and setId override the superclass versions to work on
 * this class's own private id field.
 */
package com.solnovik.confpal.c.model;

import java.io.Serializable;
import java.util.Date;

public class Session extends BaseBean implements Serializable {
	private static final long serialVersionUID = -6889025317886141776L;
	private int color;
	/**
	 * date and dateStr are separate fields and neither setter updates the other, so callers must
	 * keep them consistent. setDate keeps the caller's Date reference rather than a copy.
	 */
	private Date date;
	private String dateStr;
	private String description;
	/**
	 * endTime and startTime are set independently, and no code here checks that endTime comes
	 * after startTime.
	 */
	private int endTime;
	private int hostUserId;
	private int id;
	private int interests;
	private String locName;
	private int locationId;
	private String name;
	private String number;
	private int startTime;
	private int trackId;
	private int type;
	private int weight;
	/**
	 * keynote defaults to false and is read through isKeynote, following the JavaBean naming for
	 * booleans.
	 */
	private boolean keynote;

	public int getColor() {
		return color;
	}

	public Date getDate() {
		return date;
	}

	public String getDateStr() {
		return dateStr;
	}

	public String getDescription() {
		return description;
	}

	public int getEndTime() {
		return endTime;
	}

	public int getHostUserId() {
		return hostUserId;
	}

	@Override
	public int getId() {
		return id;
	}

	public int getInterests() {
		return interests;
	}

	public String getLocName() {
		return locName;
	}

	public int getLocationId() {
		return locationId;
	}

	public String getName() {
		return name;
	}

	public String getNumber() {
		return number;
	}

	public int getStartTime() {
		return startTime;
	}

	public int getTrackId() {
		return trackId;
	}

	public int getType() {
		return type;
	}

	public int getWeight() {
		return weight;
	}

	public boolean isKeynote() {
		return keynote;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public void setDateStr(String dateStr) {
		this.dateStr = dateStr;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setEndTime(int endTime) {
		this.endTime = endTime;
	}

	public void setHostUserId(int hostUserId) {
		this.hostUserId = hostUserId;
	}

	@Override
	public void setId(int id) {
		this.id = id;
	}

	public void setInterests(int interests) {
		this.interests = interests;
	}

	public void setLocName(String locName) {
		this.locName = locName;
	}

	public void setLocationId(int locationId) {
		this.locationId = locationId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setStartTime(int startTime) {
		this.startTime = startTime;
	}

	public void setTrackId(int trackId) {
		this.trackId = trackId;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public void setKeynote(boolean keynote) {
		this.keynote = keynote;
	}
}
