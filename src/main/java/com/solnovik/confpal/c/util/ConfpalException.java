/*
 * Checked exception for application errors that may carry a numeric status code, which stays -1
 * unless a status-taking constructor or setStatusCode sets it.
 */
package com.solnovik.confpal.c.util;

public class ConfpalException extends Exception {
	private static final long serialVersionUID = 475022994858770424L;

	/**
	 * -1 means no status was given.
	 */
	private int statusCode = -1;

	public ConfpalException(String message) {
		super(message);
	}

	public ConfpalException(Exception cause) {
		super(cause);
	}

	public ConfpalException(String message, int statusCode) {
		super(message);
		this.statusCode = statusCode;
	}

	public ConfpalException(String message, Exception cause) {
		super(message, cause);
	}

	public ConfpalException(String message, Exception cause, int statusCode) {
		super(message, cause);
		this.statusCode = statusCode;
	}

	public ConfpalException() {
		super();
	}

	public ConfpalException(String message, Throwable cause) {
		super(message, cause);
	}

	public ConfpalException(Throwable cause) {
		super(cause);
	}

	/**
	 * Leaves message and cause null; only the status code is set.
	 */
	public ConfpalException(int statusCode) {
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}
}
