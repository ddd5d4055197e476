package com.solnovik.confpal.c.model;

/**
 * A kind of category: name titles the group, value is the Category type it groups, and type the
 * kind of objects those categories tag (1 sessions, 2 exhibitors).
 */
public class CategoryType extends BaseBean {

	private static final long serialVersionUID = 1L;

	private String name;
	private int value;
	private int type;

	// getter
	public String getName() {
		return name;
	}

	public int getValue() {
		return value;
	}

	public int getType() {
		return type;
	}

	// setter
	public void setName(String name) {
		this.name = name;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public void setType(int type) {
		this.type = type;
	}
}
