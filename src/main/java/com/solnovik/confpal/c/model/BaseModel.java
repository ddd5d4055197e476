/*
 * Base for list entries: every instance starts as Constants.TYPE_ITEM, and the static getSeperator
 * factory builds a separator entry instead, so one list can hold both kinds. Announcement and
 * Category extend it and inherit these fields alongside their own.
 */
package com.solnovik.confpal.c.model;

import com.solnovik.confpal.c.Constants;

public class BaseModel extends BaseBean {

	private static final long serialVersionUID = -8967779912728633706L;
	
	/**
	 * Items are the default, so any instance counts as an item until setBmType or getSeperator
	 * changes it.
	 */
	private int bmType = Constants.TYPE_ITEM;
	private String bmText;
	private int bmSection;
	private String bmString;
	private String bmDescription;
	private int bmId;
	private int bmColor;
	
	private String other;

	/**
	 * Returns a new entry with the given text, the separator type and section and id 0; color,
	 * string, description and other stay unset.
	 */
	public static BaseModel getSeperator(String bmText) {
		BaseModel bm = new BaseModel();
		bm.setBmText(bmText);
		bm.setBmType(Constants.TYPE_SEPERATOR);
		bm.setBmSection(Constants.TYPE_SEPERATOR_BMSECTION);
		bm.setBmId(0);
		
		return bm;
	}
	
	//----------------------------------------------------
	// getters
	public int getBmColor() {
		return bmColor;
	}
	public String getBmDescription() {
		return bmDescription;
	}
	public int getBmId() {
		return bmId;
	}
	public int getBmSection() {
		return bmSection;
	}
	public String getBmString() {
		return bmString;
	}
	public String getBmText() {
		return bmText;
	}
	
	public int getBmType() {
		return bmType;
	}
	
	public String getOther() {
		return other;
	}
	
	//setters
	public void setBmColor(int bmColor) {
		this.bmColor = bmColor;
	}
	
	public void setBmDescription(String bmDescription) {
		this.bmDescription = bmDescription;
	}
	public void setBmId(int bmId) {
		this.bmId = bmId;
	}
	public void setBmSection(int bmSection) {
		this.bmSection = bmSection;
	}
	public void setBmString(String bmString) {
		this.bmString = bmString;
	}
	public void setBmText(String bmText) {
		this.bmText = bmText;
	}
	public void setBmType(int bmType) {
		this.bmType = bmType;
	}
	
	public void setOther(String other) {
		this.other = other;
	}
}
