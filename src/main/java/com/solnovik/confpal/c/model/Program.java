/*
 * Describes a schedule item: title, number, summary, date as a Date and as a string, start and end
 * times as ints, location id and name, track, type, color, notebook id, interests and a keynote
 * marker. Id is held locally through overrides of BaseBean's accessors.
 */
package com.solnovik.confpal.c.model;

import java.io.Serializable;
import java.util.Date;

public class Program extends BaseBean implements Serializable {
	private static final long serialVersionUID = -6889025317886141776L;
	private int color;
	/**
	 * date and dateStr are set separately; no code here keeps them consistent.
	 */
	private Date date;
	private String dateStr;
	/**
	 * endTime and startTime are unchecked ints, so an item may end before it starts unless callers
	 * prevent it.
	 */
	private int endTime;
	private int id;
	private int interests;
	/**
	 * The field is named isKeynote but its accessors are isKeynote() and setKeynote(), which bean
	 * tools read as a property called keynote.
	 */
	private boolean isKeynote;
	private String locName;
	private int locationId;
	private int notebookId;
	private String number;
	private int showId;
	private int startTime;
	private String summary;
	private String title;
	private int trackId;
	private int type;

	public int getColor() {
		return color;
	}

	/**
	 * Returns the stored Date reference itself, so a caller that mutates it changes this Program
	 * too; setDate likewise keeps the caller's instance.
	 */
	public Date getDate() {
		return this.date;
	}

	public String getDateStr() {
		return this.dateStr;
	}

	public int getEndTime() {
		return this.endTime;
	}

	@Override
	public int getId() {
		return this.id;
	}

	public int getInterests() {
		return interests;
	}

	public String getLocName() {
		return this.locName;
	}

	public int getLocationId() {
		return locationId;
	}

	public int getNotebookId() {
		return notebookId;
	}

	public String getNumber() {
		return number;
	}

	public int getShowId() {
		return this.showId;
	}

	public int getStartTime() {
		return this.startTime;
	}

	public String getSummary() {
		return this.summary;
	}

	public String getTitle() {
		return title;
	}

	public int getTrackId() {
		return this.trackId;
	}

	public int getType() {
		return type;
	}

	public boolean isKeynote() {
		return this.isKeynote;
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

	public void setEndTime(int endTime) {
		this.endTime = endTime;
	}

	@Override
	public void setId(int id) {
		this.id = id;
	}

	public void setInterests(int interests) {
		this.interests = interests;
	}

	public void setKeynote(boolean isKeynote) {
		this.isKeynote = isKeynote;
	}

	public void setLocName(String locName) {
		this.locName = locName;
	}

	public void setLocationId(int locationId) {
		this.locationId = locationId;
	}

	public void setNotebookId(int notebookId) {
		this.notebookId = notebookId;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setShowId(int showId) {
		this.showId = showId;
	}

	public void setStartTime(int startTime) {
		this.startTime = startTime;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTrackId(int trackId) {
		this.trackId = trackId;
	}

	public void setType(int type) {
		this.type = type;
	}
}
