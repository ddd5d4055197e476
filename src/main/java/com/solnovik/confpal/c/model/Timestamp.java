package com.solnovik.confpal.c.model;

/**
 * The server sync time saved for one data set: id is the data set's timestamp id (Constants TS_ID_*),
 * data the name of what was loaded and syncTime the "yyyy-MM-dd HH:mm:ss" text the server sent.
 */
public class Timestamp extends BaseBean {

	private static final long serialVersionUID = 1L;

	private String data;
	private String syncTime;

	// getter
	public String getData() {
		return data;
	}

	public String getSyncTime() {
		return syncTime;
	}

	// setter
	public void setData(String data) {
		this.data = data;
	}

	public void setSyncTime(String syncTime) {
		this.syncTime = syncTime;
	}
}
