/*
 * Pairs a user id with an exhibitor id, extending BaseBean, with no id of its own; both values are
 * stored and returned unchanged.
 */
package com.solnovik.confpal.c.model;

public class ExhibitorStaff extends BaseBean {
	
	private static final long serialVersionUID = 941678553001841092L;
	private int userId;
	private int exhibitorId;
	
	
	//getter
	public int getExhibitorId() {
		return exhibitorId;
	}
	public int getUserId() {
		return userId;
	}
	
	//setter
	public void setExhibitorId(int exhibitorId) {
		this.exhibitorId = exhibitorId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}

}
