/*
 * Track-type record with a name, a ttsname string and a weight. getId and setId override the
 * superclass versions to use this class's own id field, and all values pass through unchanged.
 */
package com.solnovik.confpal.c.model;

public class TrackType extends BaseBean {
	private static final long serialVersionUID = -31609410288726220L;
	private int id;
	private String name;
	private String ttsname;
	private int weight;

	@Override
	public int getId() {
		return this.id;
	}

	public String getName() {
		return this.name;
	}

	public String getTtsname() {
		return this.ttsname;
	}

	public int getWeight() {
		return this.weight;
	}

	@Override
	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTtsname(String ttsname) {
		this.ttsname = ttsname;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}
}
