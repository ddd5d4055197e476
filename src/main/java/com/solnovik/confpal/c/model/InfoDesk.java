package com.solnovik.confpal.c.model;

/**
 * An information desk; its questions and answers are the InfoQna rows with its id.
 */
public class InfoDesk extends BaseModel {

	private static final long serialVersionUID = 1L;

	private String name;
	private String icon;

	// getter
	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}

	// setter
	public void setName(String name) {
		this.name = name;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
}
