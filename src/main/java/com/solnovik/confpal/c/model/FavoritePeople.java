/*
 * Records one user marking another user as a favorite within a conference, kept as plain int ids
 * with matching accessors.
 */
package com.solnovik.confpal.c.model;

public class FavoritePeople extends BaseBean {

	private static final long serialVersionUID = -6064904488090480707L;

	private int confId;

	private int favoriteUserId;

	private int id;

	private int interests;

	private int sent;

	private int userId;

	public int getConfId() {
		return confId;
	}

	public int getFavoriteUserId() {
		return favoriteUserId;
	}

	/**
	 * The id is kept in this class's own field, overriding BaseBean's pair; before setId is called
	 * it reads 0.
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

	public void setFavoriteUserId(int favoriteUserId) {
		this.favoriteUserId = favoriteUserId;
	}

	@Override
	public void setId(int id) {
		this.id = id;
	}

	public void setInterests(int interests) {
		this.interests = interests;
	}

	/**
	 * Any int is accepted; an object never given a value reports 0.
	 */
	public void setSent(int sent) {
		this.sent = sent;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

}
