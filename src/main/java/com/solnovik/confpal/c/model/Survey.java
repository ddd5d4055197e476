package com.solnovik.confpal.c.model;

/**
 * A survey attached to the conference, a session or a presentation: type is the kind of object
 * (Constants OBJ_TYPE_*) and objectId the object it asks about.
 */
public class Survey extends BaseBean {

	private static final long serialVersionUID = 1L;

	private int surveyId;
	private String description;
	private int type;
	private int objectId;

	// getter
	public int getSurveyId() {
		return surveyId;
	}

	public String getDescription() {
		return description;
	}

	public int getType() {
		return type;
	}

	public int getObjectId() {
		return objectId;
	}

	// setter
	public void setSurveyId(int surveyId) {
		this.surveyId = surveyId;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setObjectId(int objectId) {
		this.objectId = objectId;
	}
}
