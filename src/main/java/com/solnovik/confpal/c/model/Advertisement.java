/*
 * Serializable bean for one advertisement record: an exhibitor id, a url, portrait and landscape
 * image names, a description, and int values for type, trigger, clickable, view limit and weight.
 * Besides the plain accessors, getP5PortraitImage derives a second portrait name from the stored
 * one on each call and leaves the stored name untouched.
 */
package com.solnovik.confpal.c.model;

import java.io.Serializable;

public class Advertisement extends BaseBean implements Serializable {

	private static final long serialVersionUID = -6433212973768163885L;

	private int id;
	private int exhibitorId;
	private String url;
	private String portraitImage;
	private String landscapeImage;
	private String description;
	private int type;
	private int trigger;
	private int clickable;
	private int maxView;
	private int weight;

	
	//----------------------------------------------------
	// getters
	public int getClickable() {
		return clickable;
	}
	public String getDescription() {
		return description;
	}
	
	public int getExhibitorId() {
		return exhibitorId;
	}
	
	public int getId() {
		return id;
	}
	public String getLandscapeImage() {
		return landscapeImage;
	}
	public int getMaxView() {
		return maxView;
	}
	public String getPortraitImage() {
		return portraitImage;
	}
	
	// replaces the last "p." of the portrait image name with "p5."
	public String getP5PortraitImage() {
		// Stays -1 when portraitImage is null, so the null case falls through to returning null.
		int idx = -1;
		if (portraitImage != null) {
			idx = portraitImage.lastIndexOf("p.");
		}
		// Needs a match past index 0: "ad_p.png" gives idx 3 and returns "ad_" + "p5." + "png" =
		// "ad_p5.png", while "logo.png" (no match, -1) or a name starting with "p." (idx 0) comes
		// back unchanged.
		if (idx > 0) {
			return portraitImage.substring(0, idx) + "p5." + portraitImage.substring(idx+2, portraitImage.length());
		} else {
			return portraitImage;			
		}
	}
	public int getTrigger() {
		return trigger;
	}
	public int getType() {
		return type;
	}
	public String getUrl() {
		return url;
	}

	public int getWeight() {
		return weight;
	}
	
	
	// setters
	public void setClickable(int clickable) {
		this.clickable = clickable;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	public void setExhibitorId(int exhibitorId) {
		this.exhibitorId = exhibitorId;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setLandscapeImage(String landscapeImage) {
		this.landscapeImage = landscapeImage;
	}
	public void setMaxView(int maxView) {
		this.maxView = maxView;
	}
	public void setPortraitImage(String portraitImage) {
		this.portraitImage = portraitImage;
	}
	public void setTrigger(int trigger) {
		this.trigger = trigger;
	}
	public void setType(int type) {
		this.type = type;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public void setWeight(int weight) {
		this.weight = weight;
	}
}
