package com.solnovik.confpal.c.model;

/**
 * The app an organizer code stands for (response.app of /wsapp.do): an id above 0 marks a valid code,
 * name becomes the app key and target is logged with the code.
 */
public class AppBean extends BaseBean {

	private static final long serialVersionUID = 1L;

	private String name;
	private String target;

	// getter
	public String getName() {
		return name;
	}

	public String getTarget() {
		return target;
	}

	// setter
	public void setName(String name) {
		this.name = name;
	}

	public void setTarget(String target) {
		this.target = target;
	}
}
