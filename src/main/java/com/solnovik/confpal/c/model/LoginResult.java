/*
 * Collects the outcome of a login: a result code, a message, sid and ticket values, a
 * forced-password-change value, a method, a name and either one user or a list of users. It
 * extends BaseModel rather than BaseBean.
 */
package com.solnovik.confpal.c.model;

import java.util.List;

public class LoginResult extends BaseModel {

	private static final long serialVersionUID = 4416504453317723963L;

	private int forceChangePwd;

	private String message;

	private int method;

	private String name;

	/**
	 * Starts at -1, so a result never set stays distinct from 0; a new LoginResult reports -1
	 * until setResult is called.
	 */
	private int result = -1;

	private int sid;

	private String ticket;

	private User user;

	/**
	 * Null until setUsers is called; the list reference is stored and returned as is, so changes
	 * made through either side are shared.
	 */
	private List<User> users;

	public int getForceChangePwd() {
		return forceChangePwd;
	}

	public String getMessage() {
		return message;
	}

	public int getMethod() {
		return method;
	}

	public String getName() {
		return name;
	}

	public int getResult() {
		return result;
	}

	public int getSid() {
		return sid;
	}

	public String getTicket() {
		return ticket;
	}

	public User getUser() {
		return user;
	}

	public List<User> getUsers() {
		return users;
	}

	public void setForceChangePwd(int forceChangePwd) {
		this.forceChangePwd = forceChangePwd;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setMethod(int method) {
		this.method = method;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public void setSid(int sid) {
		this.sid = sid;
	}

	public void setTicket(String ticket) {
		this.ticket = ticket;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public void setUsers(List<User> users) {
		this.users = users;
	}
}
