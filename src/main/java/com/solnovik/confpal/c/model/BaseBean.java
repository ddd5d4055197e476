package com.solnovik.confpal.c.model;

import java.io.Serializable;

/**
 * Base of the models: the id and status each bean takes from the JSON keys "id" and "status".
 * Serializable, so any model can travel as an Intent extra.
 */
public class BaseBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private int status;

	// getter
	public int getId() {
		return id;
	}

	public int getStatus() {
		return status;
	}

	// setter
	public void setId(int id) {
		this.id = id;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
