/*
 * A plain serializable bean whose getters return the stored values unchanged. Its id and status
 * come from BaseBean, and exhibitorId ties each product to the exhibitor that shows it.
 */
package com.solnovik.confpal.c.model;

/**
 * A product an exhibitor shows; attachmentlistId above 0 names its material file.
 */
public class Product extends BaseBean {

	private static final long serialVersionUID = 1L;

	private String name;
	private String summary;
	private int exhibitorId;
	/**
	 * Stays 0 until it is set, and 0 counts as having no material file.
	 */
	private int attachmentlistId;

	// getter
	public String getName() {
		return name;
	}

	public String getSummary() {
		return summary;
	}

	public int getExhibitorId() {
		return exhibitorId;
	}

	public int getAttachmentlistId() {
		return attachmentlistId;
	}

	// setter
	public void setName(String name) {
		this.name = name;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setExhibitorId(int exhibitorId) {
		this.exhibitorId = exhibitorId;
	}

	public void setAttachmentlistId(int attachmentlistId) {
		this.attachmentlistId = attachmentlistId;
	}
}
