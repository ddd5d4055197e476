/*
 * Serializable bean holding a code, a message and a debug string; each is stored and returned
 * unchanged by plain getters and setters, with no checks, defaults or logic beyond them.
 */
package com.solnovik.confpal.c.model;

import java.io.Serializable;

public class Ack extends BaseBean implements Serializable{
	private static final long serialVersionUID = 4212372597527357144L;
	
	private String code;
	private String message;
	private String debug;
	
	
	// getter
	public String getCode() {
		return code;
	}

	public String getDebug() {
		return debug;
	}

	public String getMessage() {
		return message;
	}

	// setter
	public void setCode(String code) {
		this.code = code;
	}

	public void setDebug(String debug) {
		this.debug = debug;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
