/*
 * Ties a member user to a group, with a join time string and a status.
 */
package com.solnovik.confpal.c.model;

public class GroupMember extends BaseBean {

	private static final long serialVersionUID = -7003689398157199548L;

	/**
	 * what group this is about
	 */
	public int groupId;
	
	/**
	 * Fields are public, so code can assign them directly instead of using the setters; the
	 * accessors add no logic, so both paths have the same effect.
	 */
	public int id;
	
	public String joinTime;
	
	/**
	 * which user is a member
	 */
	public int memberUserId;
	
	public int status;

	public int getGroupId() {
		return groupId;
	}

	@Override
	public int getId() {
		return id;
	}

	public String getJoinTime() {
		return joinTime;
	}

	public int getMemberUserId() {
		return memberUserId;
	}

	@Override
	public int getStatus() {
		return status;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	@Override
	public void setId(int id) {
		this.id = id;
	}

	public void setJoinTime(String joinTime) {
		this.joinTime = joinTime;
	}

	public void setMemberUserId(int memberUserId) {
		this.memberUserId = memberUserId;
	}

	/**
	 * Overrides BaseBean's status setter, keeping status in the public field above.
	 */
	@Override
	public void setStatus(int status) {
		this.status = status;
	}
}
