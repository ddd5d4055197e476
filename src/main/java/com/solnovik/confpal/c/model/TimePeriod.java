package com.solnovik.confpal.c.model;

/**
 * A time slot of the program on one day; startTime and endTime are times as hhmm.
 */
public class TimePeriod extends BaseBean {

	private static final long serialVersionUID = 1L;

	private int startTime;
	private int endTime;

	// getter
	public int getStartTime() {
		return startTime;
	}

	public int getEndTime() {
		return endTime;
	}

	// setter
	public void setStartTime(int startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(int endTime) {
		this.endTime = endTime;
	}
}
