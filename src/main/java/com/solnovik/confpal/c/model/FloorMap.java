package com.solnovik.confpal.c.model;

/**
 * A floor map image (filePath names it on the server). address is "lat/long:x,y" or a street
 * address, "null" when there is none.
 */
public class FloorMap extends BaseBean {

	private static final long serialVersionUID = 1L;

	private String name;
	private String filePath;
	private String address;

	// getter
	public String getName() {
		return name;
	}

	public String getFilePath() {
		return filePath;
	}

	public String getAddress() {
		return address;
	}

	// setter
	public void setName(String name) {
		this.name = name;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
