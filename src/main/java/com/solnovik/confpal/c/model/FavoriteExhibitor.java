/*
 * Holds one favorite linking a user, a conference and an exhibitor, all as integer ids, with only
 * plain getters and setters.
 */
package com.solnovik.confpal.c.model;

public class FavoriteExhibitor extends BaseBean {
	/**
	 * Fixed serial id keeps earlier serialized instances readable as long as the field layout
	 * stays compatible.
	 */
	private static final long serialVersionUID = 6939922365949738966L;
	private int confId;
	private int exhibitorId;
	private int id;
	private int interests;
	private int sent;
	private int userId;

	public int getConfId() {
		return confId;
	}

	public int getExhibitorId() {
		return exhibitorId;
	}

	/**
	 * Overrides BaseBean's id accessor so the id lives in this class's own field; setters do no
	 * checks, so 0 or negative ids are stored as given.
	 */
	@Override
	public int getId() {
		return id;
	}

	public int getInterests() {
		return interests;
	}

	public int getSent() {
		return sent;
	}

	public int getUserId() {
		return userId;
	}

	public void setConfId(int confId) {
		this.confId = confId;
	}

	public void setExhibitorId(int exhibitorId) {
		this.exhibitorId = exhibitorId;
	}

	@Override
	public void setId(int id) {
		this.id = id;
	}

	public void setInterests(int interests) {
		this.interests = interests;
	}

	public void setSent(int sent) {
		this.sent = sent;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

}
