/*
 * Link record pairing one exhibitor id with one category id under its own id, extending BaseBean;
 * nothing here checks that either id exists or that a pair is unique.
 */
package com.solnovik.confpal.c.model;

public class ExhibitorCategory extends BaseBean {
	
	private static final long serialVersionUID = 810759039915965139L;
	
	private int id ;
	private int exhibitorId;
	private int categoryId;
	
	
	// getter
	public int getCategoryId() {
		return categoryId;
	}
	
	public int getExhibitorId() {
		return exhibitorId;
	}
	
	public int getId() {
		return id;
	}
	
	// setter
	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}
	
	public void setExhibitorId(int exhibitorId) {
		this.exhibitorId = exhibitorId;
	}
	
	public void setId(int id) {
		this.id = id;
	}
}
