/*
 * One answer within a scorecard, linked back by scorecardId and to its indicator by indicatorId,
 * holding an integer score, a choices value, a comment and an answer time.
 */
package com.solnovik.confpal.c.model;

public class ScorecardAnswer {

	private long answerTime;
	private int answerChoices = 0;
	private String comment;
	/**
	 * id defaults to -1, while scorecardId, indicatorId, scoreInt and answerChoices default to 0.
	 * answerTime stays at 0 and comment at null until set.
	 */
	private int id = -1;
	private int indicatorId = 0;
	private int scorecardId=0;
	private int scoreInt = 0;

	public int getAnswerChoices() {
		return answerChoices;
	}

	public long getAnswerTime() {
		return answerTime;
	}

	public String getComment() {
		return comment;
	}

	public int getId() {
		return id;
	}

	public int getIndicatorId() {
		return indicatorId;
	}

	public int getScoreInt() {
		return scoreInt;
	}

	public int getScorecardId() {
		return scorecardId;
	}

	public void setAnswerChoices(int answerChoices) {
		this.answerChoices = answerChoices;
	}

	public void setAnswerTime(long answerTime) {
		this.answerTime = answerTime;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setIndicatorId(int indicatorId) {
		this.indicatorId = indicatorId;
	}

	public void setScoreInt(int scoreInt) {
		this.scoreInt = scoreInt;
	}

	public void setScorecardId(int scorecardId) {
		this.scorecardId = scorecardId;
	}
}
