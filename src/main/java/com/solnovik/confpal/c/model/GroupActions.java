/*
 * Carries a requested action on a group, the group it targets and a name.
 */
package com.solnovik.confpal.c.model;

import java.io.Serializable;

public class GroupActions extends BaseBean implements Serializable {

	private static final long serialVersionUID = -6296465013023372539L;

	// action 1 is leave group
	public static final int LEAVE_GROUP = 1;
	/**
	 * Values for action; setAction accepts any int, so nothing limits the field to these two.
	 */
	public static final int CHAT_WITH_GROUP = 2;
	
	private int action;
	
	/**
	 * group and groupId are separate fields with separate setters, and the class never copies one
	 * into the other.
	 */
	private int group;
	
	private int groupId;
	
	private String name;

	public int getAction() {
		return action;
	}

	public int getGroup() {
		return group;
	}

	public int getGroupId() {
		return groupId;
	}

	public String getName() {
		return name;
	}

	public void setAction(int action) {
		this.action = action;
	}

	public void setGroup(int group) {
		this.group = group;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public void setName(String name) {
		this.name = name;
	}
}
