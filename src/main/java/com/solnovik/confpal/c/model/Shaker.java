package com.solnovik.confpal.c.model;

/**
 * A user who shared a position nearby, as the shakers service lists them.
 */
public class Shaker extends BaseBean {

	private static final long serialVersionUID = 1L;

	private int userId;
	private double latitude;
	private double longitude;

	// getter
	public int getUserId() {
		return userId;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	// setter
	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
