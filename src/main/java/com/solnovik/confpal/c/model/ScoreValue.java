/*
 * Holds one user's score for a score type by extending User with rank, score, score-type, user-id
 * and update fields, and orders entries by name through compareTo.
 */
package com.solnovik.confpal.c.model;

import com.solnovik.confpal.c.util.StringUtil;

public class ScoreValue extends User implements Comparable{
	
	private int rank;
	private int score;
	private int scoreTypeId;
	private String updateTime;
	private int userId;
	
	
	/**
	 * Middle names are compared only when both pass StringUtil.isNotEmpty. When earlier names tie
	 * and only one side has a middle name, that side sorts after, so Ann Smith comes before Ann B
	 * Smith. The argument is cast to ScoreValue, so passing any other type throws
	 * ClassCastException.
	 */
	@Override
	public int compareTo(Object o) {
		// order by last name, then first name, then middle name
		String lastName = this.getLastName();
		ScoreValue value = (ScoreValue) o;
		int result = lastName.compareTo(value.getLastName());
		if (result == 0) {
			result = this.getFirstName().compareTo(value.getFirstName());
		}
		if (result == 0) {
			if (StringUtil.isNotEmpty(this.getMiddleName()) && StringUtil.isNotEmpty(value.getMiddleName())) {
				result = this.getMiddleName().compareTo(value.getMiddleName());
			} else if (StringUtil.isNotEmpty(this.getMiddleName())) {
				result = 1;
			} else if (StringUtil.isNotEmpty(value.getMiddleName())) {
				result = -1;
			}
		}
		return result;
		  
	}

	public int getRank() {
		return rank;
	}
	public int getScore() {
		return score;
	}
	public int getScoreTypeId() {
		return scoreTypeId;
	}
	public String getUpdateTime() {
		return updateTime;
	}
	public int getUserId() {
		return userId;
	}
	public void setRank(int rank) {
		this.rank = rank;
	}
	public void setScore(int score) {
		this.score = score;
	}
	public void setScoreTypeId(int scoreTypeId) {
		this.scoreTypeId = scoreTypeId;
	}
	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
}
