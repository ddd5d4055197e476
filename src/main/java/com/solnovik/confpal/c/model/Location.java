package com.solnovik.confpal.c.model;

/**
 * A room or place of the conference, shown on the floor map with id floormapId.
 */
public class Location extends BaseBean {

	private static final long serialVersionUID = 1L;

	private String locName;
	private int floormapId;

	// getter
	public String getLocName() {
		return locName;
	}

	public int getFloormapId() {
		return floormapId;
	}

	// setter
	public void setLocName(String locName) {
		this.locName = locName;
	}

	public void setFloormapId(int floormapId) {
		this.floormapId = floormapId;
	}
}
