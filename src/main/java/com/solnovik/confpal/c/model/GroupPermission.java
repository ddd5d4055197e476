/*
 * Pairs a group with an action, an object given as type plus id, and a permission value.
 */
package com.solnovik.confpal.c.model;

public class GroupPermission extends BaseBean {

	private static final long serialVersionUID = -5786014098419203351L;
	
	/**
	 * Fields have package access, so classes in this package may read or write them directly; this
	 * class overrides no id accessor.
	 */
	int action;
	
	int groupId;
	
	int objectId;
	
	int objectType;
	
	int permission;

	public int getAction() {
		return action;
	}

	public int getGroupId() {
		return groupId;
	}

	public int getObjectId() {
		return objectId;
	}

	public int getObjectType() {
		return objectType;
	}

	public int getPermission() {
		return permission;
	}

	public void setAction(int action) {
		this.action = action;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public void setObjectId(int objectId) {
		this.objectId = objectId;
	}

	public void setObjectType(int objectType) {
		this.objectType = objectType;
	}

	public void setPermission(int permission) {
		this.permission = permission;
	}
}
