package com.solnovik.confpal.c.model;

/**
 * A reply with a result code and a message.
 */
public class SimpleResult extends BaseBean {

	private static final long serialVersionUID = 1L;

	private int result;
	private String message;

	// getter
	public int getResult() {
		return result;
	}

	public String getMessage() {
		return message;
	}

	// setter
	public void setResult(int result) {
		this.result = result;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
