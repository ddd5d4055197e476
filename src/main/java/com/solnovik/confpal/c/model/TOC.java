package com.solnovik.confpal.c.model;

/**
 * One entry of the home screen's table of contents. type is one of Constants TOC_TYPE_*, and
 * description holds the page, URL or parameter that type needs. iconFilePath is the local copy of
 * the icon, null until it is downloaded.
 */
public class TOC extends BaseModel {

	private static final long serialVersionUID = 1L;

	private int type;
	private String title;
	private String description;
	private int objectId;
	private String icon;
	private String iconFilePath;

	// getter
	public int getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public int getObjectId() {
		return objectId;
	}

	public String getIcon() {
		return icon;
	}

	public String getIconFilePath() {
		return iconFilePath;
	}

	// setter
	public void setType(int type) {
		this.type = type;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setObjectId(int objectId) {
		this.objectId = objectId;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setIconFilePath(String iconFilePath) {
		this.iconFilePath = iconFilePath;
	}
}
