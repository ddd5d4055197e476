/*
 * A plain serializable holder for a person's profile. Each field has a getter and a setter that
 * store and return it unchanged, with no validation and no derived values. The id and status come
 * from BaseBean. FacebookUser adds no fields, so a single User instance carries the whole profile
 * wherever it is passed, including as an Intent extra.
 */
package com.solnovik.confpal.c.model;

/**
 * A person: the profile fields that attendees, contacts, connection requests and leaderboard rows
 * share. An id below 1 is the anonymous user. bio may hold HTML; photo is the photo's file name,
 * empty when there is none.
 */
public class User extends BaseBean {

	/**
	 * Kept at 1 so that a serialized User still reads back after changes that keep the fields
	 * compatible. Changing it makes copies serialized earlier fail to load.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Every field starts as null. A profile that never had a setter called for a field returns
	 * null from its getter rather than an empty string, so callers must handle both.
	 */
	private String firstName;
	private String middleName;
	private String lastName;
	private String suffix;
	private String credentials;
	/**
	 * name is held apart from the first, middle and last names. No method builds one from the
	 * others, so setting firstName leaves name unchanged.
	 */
	private String name;
	private String title;
	private String title2;
	private String organization;
	private String organization2;
	private String email;
	private String email1;
	private String email2;
	private String phone;
	private String cellphone;
	private String fax;
	private String url;
	private String linkedin;
	private String twitter;
	private String facebook;
	/**
	 * The text is stored as given. Any HTML in it is neither escaped nor stripped here, so the
	 * view that shows it decides how to render it.
	 */
	private String bio;
	private String photo;
	/**
	 * The address is kept as six separate parts. None of them is joined or checked here, so
	 * formatting is left to the caller, and any part may be null.
	 */
	private String addrStreet1;
	private String addrStreet2;
	private String addrCity;
	private String addrState;
	private String addrZip;
	private String addrCountry;

	// getter
	public String getFirstName() {
		// Getters hand back the stored reference itself, with no copy and no default.
		return firstName;
	}

	public String getMiddleName() {
		return middleName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getSuffix() {
		return suffix;
	}

	public String getCredentials() {
		return credentials;
	}

	public String getName() {
		return name;
	}

	public String getTitle() {
		return title;
	}

	public String getTitle2() {
		return title2;
	}

	public String getOrganization() {
		return organization;
	}

	public String getOrganization2() {
		return organization2;
	}

	public String getEmail() {
		return email;
	}

	public String getEmail1() {
		return email1;
	}

	public String getEmail2() {
		return email2;
	}

	public String getPhone() {
		return phone;
	}

	public String getCellphone() {
		return cellphone;
	}

	public String getFax() {
		return fax;
	}

	public String getUrl() {
		return url;
	}

	public String getLinkedin() {
		return linkedin;
	}

	public String getTwitter() {
		return twitter;
	}

	public String getFacebook() {
		return facebook;
	}

	public String getBio() {
		return bio;
	}

	public String getPhoto() {
		return photo;
	}

	public String getAddrStreet1() {
		return addrStreet1;
	}

	public String getAddrStreet2() {
		return addrStreet2;
	}

	public String getAddrCity() {
		return addrCity;
	}

	public String getAddrState() {
		return addrState;
	}

	public String getAddrZip() {
		return addrZip;
	}

	public String getAddrCountry() {
		return addrCountry;
	}

	// setter
	public void setFirstName(String firstName) {
		// There is no trim and no null check: whatever is passed, including null or "", is stored
		// as it is.
		this.firstName = firstName;
	}

	public void setMiddleName(String middleName) {
		this.middleName = middleName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	public void setCredentials(String credentials) {
		this.credentials = credentials;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitle2(String title2) {
		this.title2 = title2;
	}

	public void setOrganization(String organization) {
		this.organization = organization;
	}

	public void setOrganization2(String organization2) {
		this.organization2 = organization2;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setEmail1(String email1) {
		this.email1 = email1;
	}

	public void setEmail2(String email2) {
		this.email2 = email2;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setCellphone(String cellphone) {
		this.cellphone = cellphone;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setLinkedin(String linkedin) {
		this.linkedin = linkedin;
	}

	public void setTwitter(String twitter) {
		this.twitter = twitter;
	}

	public void setFacebook(String facebook) {
		this.facebook = facebook;
	}

	public void setBio(String bio) {
		this.bio = bio;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public void setAddrStreet1(String addrStreet1) {
		this.addrStreet1 = addrStreet1;
	}

	public void setAddrStreet2(String addrStreet2) {
		this.addrStreet2 = addrStreet2;
	}

	public void setAddrCity(String addrCity) {
		this.addrCity = addrCity;
	}

	public void setAddrState(String addrState) {
		this.addrState = addrState;
	}

	public void setAddrZip(String addrZip) {
		this.addrZip = addrZip;
	}

	public void setAddrCountry(String addrCountry) {
		this.addrCountry = addrCountry;
	}
}
