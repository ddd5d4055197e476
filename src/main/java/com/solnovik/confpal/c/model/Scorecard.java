/*
 * Serializable scorecard that groups an array of ScorecardAnswer entries with a comment and the
 * ids of the conference, survey, user and scored object. Accessors pass values straight through,
 * and getId and setId override the superclass versions to work on this class's own id field.
 */
package com.solnovik.confpal.c.model;

import java.io.Serializable;

public class Scorecard extends BaseBean implements Serializable {
	private static final long serialVersionUID = -5132123249774402917L;

	/**
	 * The array reference is stored and returned as is, so anyone holding it can change the
	 * answers this scorecard sees. It is null until setAnswers is called.
	 */
	private ScorecardAnswer[] answers;
	private String comment;
	private int confId=0;
	private long createTime;
	/**
	 * id starts at -1 while the other ids start at 0, so an id that was never set can be told
	 * apart from one set to 0.
	 */
	private int id = -1;
	private int objectId = 0;
	private int objectScopeId = 0;
	private int objectType = 0;
	private int sent = 0;
	private int surveyId = 0;
	private int userId = 0;

	public ScorecardAnswer[] getAnswers() {
		return answers;
	}

	public String getComment() {
		return comment;
	}	
	

	public int getConfId() {
		return confId;
	}

	public long getCreateTime() {
		return createTime;
	}

	@Override
	public int getId() {
		return id;
	}

	public int getObjectId() {
		return objectId;
	}

	public int getObjectScopeId() {
		return objectScopeId;
	}

	public int getObjectType() {
		return objectType;
	}

	public int getSent() {
		return sent;
	}

	public int getSurveyId() {
		return surveyId;
	}

	public int getUserId() {
		return userId;
	}

	public void setAnswers(ScorecardAnswer[] answers) {
		this.answers = answers;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
	
	public void setConfId(int confId) {
		this.confId = confId;
	}
	
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	@Override
	public void setId(int id) {
		this.id = id;
	}

	public void setObjectId(int objectId) {
		this.objectId = objectId;
	}

	public void setObjectScopeId(int objectScopeId) {
		this.objectScopeId = objectScopeId;
	}
	
	public void setObjectType(int objectType) {
		this.objectType = objectType;
	}
	
	public void setSent(int sent) {
		this.sent = sent;
	}

	public void setSurveyId(int surveyId) {
		this.surveyId = surveyId;
	}
	
	public void setUserId(int userId) {
		this.userId = userId;
	}

}
