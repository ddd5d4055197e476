/*
 * Badge record extending BaseBean with an id, two name strings, an icon name and file path, a
 * weight and a string of holder ids, each stored and read through plain accessors.
 */
package com.solnovik.confpal.c.model;

public class Badges extends BaseBean{
	
	private static final long serialVersionUID = -8934147870456885002L;
	
	/**
	 * Explicitly 0 until setId is called, the same as an unset int.
	 */
	private int id = 0;
	private String sname;
	private String dname;
	private String icon;
	private String iconFilePath;
	private int weight;
	// comma-separated ids of the users holding the badge
	private String userIds;




	//----------------------------------------------------
	// getter
	public String getDname() {
		return dname;
	}
	public String getIcon() {
		return icon;
	}
	public String getIconFilePath() {
		return iconFilePath;
	}
	public int getId() {
		return id;
	}
	public String getSname() {
		return sname;
	}
	
	public int getWeight() {
		return weight;
	}
	/**
	 * Returns the raw string; splitting it into ids is left to callers, and null means it was
	 * never set.
	 */
	public String getUserIds() {
		return userIds;
	}
	
	//setters
	public void setDname(String dname) {
		this.dname = dname;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public void setIconFilePath(String iconFilePath) {
		this.iconFilePath = iconFilePath;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setSname(String sname) {
		this.sname = sname;
	}
	public void setWeight(int weight) {
		this.weight = weight;
	}
	public void setUserIds(String userIds) {
		this.userIds = userIds;
	}
	
	

}
