package com.solnovik.confpal.c.model;

/**
 * A reply that carries only a message text.
 */
public class SimpleMessage extends BaseBean {

	private static final long serialVersionUID = 1L;

	private String message;

	// getter
	public String getMessage() {
		return message;
	}

	// setter
	public void setMessage(String message) {
		this.message = message;
	}
}
