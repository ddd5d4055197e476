package com.solnovik.confpal.c.model;

/**
 * An extra home-screen item. summary "social" puts it under the social section; type 3 is a PDF.
 */
public class MiscItem extends BaseModel {

	private static final long serialVersionUID = 1L;

	private int type;
	private String subject;
	private String summary;
	private String body;
	private String icon;

	// getter
	public int getType() {
		return type;
	}

	public String getSubject() {
		return subject;
	}

	public String getSummary() {
		return summary;
	}

	public String getBody() {
		return body;
	}

	public String getIcon() {
		return icon;
	}

	// setter
	public void setType(int type) {
		this.type = type;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
}
