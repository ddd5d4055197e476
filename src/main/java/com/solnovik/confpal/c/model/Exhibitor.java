/*
 * Serializable exhibitor record: names, booth, contact details, links, type, interests, location,
 * logos and sponsor level values, each a plain field with a getter and setter. No accessor derives
 * or falls back from one field to another, so related values are kept consistent only by callers.
 */
package com.solnovik.confpal.c.model;

import java.io.Serializable;

public class Exhibitor extends BaseBean implements Serializable
{
	private static final long serialVersionUID = -1217157288105686985L;

	private int id;
	private String name;
	/**
	 * Independent of name; getDisplayName returns null when unset rather than falling back to
	 * name.
	 */
	private String displayName;
	/**
	 * A string, not a number, so letters and leading zeros survive as given.
	 */
	private String boothNum;
	private String description;
	private String address;
	private String phone;
	/**
	 * Free text, while contactUserId holds an int id; the two are set separately and never checked
	 * against each other.
	 */
	private String contact;
	private String email;
	private String url;
	private int type;
	/**
	 * A single int returned as given; this class does not interpret it.
	 */
	private int interests;
	private int contactUserId;
	private int locationId;
	private String logo;
	/**
	 * Separate from logo; each has its own setter and neither replaces the other.
	 */
	private String membershipLevelLogo;
	/**
	 * sponsorLevelId, sponsorLevel and sponsorLevelName sit side by side; each setter changes only
	 * its own field, so a caller changing the level sets all three.
	 */
	private int sponsorLevelId;
	/**
	 * Kept apart from url; both are plain strings, unchecked.
	 */
	private String floorUrl;
	private int sponsorLevel;
	private String sponsorLevelName;
	
	// getter
	public String getAddress() {
		return address;
	}
	public String getBoothNum() {
		return boothNum;
	}
	public String getContact() {
		return contact;
	}
	public int getContactUserId() {
		return contactUserId;
	}
	public String getDescription() {
		return description;
	}
	public String getDisplayName() {
		return displayName;
	}
	public String getEmail() {
		return email;
	}
	
	public String getFloorUrl() {
		return floorUrl;
	}
	public int getId() {
		return id;
	}
	public int getInterests() {
		return interests;
	}
	public int getLocationId() {
		return locationId;
	}
	public String getLogo() {
		return logo;
	}

	public String getMembershipLevelLogo() {
		return membershipLevelLogo;
	}
	
	public String getName() {
		return name;
	}
	
	public String getPhone() {
		return phone;
	}
	
	
	
	
	public int getSponsorLevel() {
		return sponsorLevel;
	}
	public int getSponsorLevelId() {
		return sponsorLevelId;
	}

	public String getSponsorLevelName() {
		return sponsorLevelName;
	}
	public int getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	// setter
	public void setAddress(String address) {
		this.address = address;
	}

	public void setBoothNum(String boothNum) {
		this.boothNum = boothNum;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}
	
	public void setContactUserId(int contactUserId) {
		this.contactUserId = contactUserId;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setFloorUrl(String floorUrl) {
		this.floorUrl = floorUrl;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setInterests(int interests) {
		this.interests = interests;
	}
	public void setLocationId(int locationId) {
		this.locationId = locationId;
	}
	public void setLogo(String logo) {
		this.logo = logo;
	}
	public void setMembershipLevelLogo(String membershipLevelLogo) {
		this.membershipLevelLogo = membershipLevelLogo;
	}

	public void setName(String name) {
		this.name = name;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}


	public void setSponsorLevel(int sponsorLevel) {
		this.sponsorLevel = sponsorLevel;
	}
	public void setSponsorLevelId(int sponsorLevelId) {
		this.sponsorLevelId = sponsorLevelId;
	}
	public void setSponsorLevelName(String sponsorLevelName) {
		this.sponsorLevelName = sponsorLevelName;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
