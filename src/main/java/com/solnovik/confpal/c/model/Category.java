/*
 * Category entry built on BaseModel with its own id, type, names, icon, weight and color alongside
 * the inherited list fields.
 */
package com.solnovik.confpal.c.model;

public class Category extends BaseModel {

	private static final long serialVersionUID = -3200931256180142810L;
	private int id;
	/**
	 * Separate from the inherited bmType; setting one never changes the other.
	 */
	private int type;
	private String sname;
	private String dname;
	private String icon;
	private int weight;
	/**
	 * Likewise independent of bmColor, as id is of bmId, so callers needing both keep them in
	 * step.
	 */
	private int color;
	
	//--------------------------------------------------------------
	// getters
	public int getColor() {
		return color;
	}
	public String getDname() {
		return dname;
	}
	public String getIcon() {
		return icon;
	}
	public int getId() {
		return id;
	}
	
	public String getSname() {
		return sname;
	}
	
	public int getType() {
		return type;
	}
	
	public int getWeight() {
		return weight;
	}
	
	// setters
	public void setColor(int color) {
		this.color = color;
	}

	public void setDname(String dname) {
		this.dname = dname;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setSname(String sname) {
		this.sname = sname;
	}
	public void setType(int type) {
		this.type = type;
	}
	public void setWeight(int weight) {
		this.weight = weight;
	}
}
