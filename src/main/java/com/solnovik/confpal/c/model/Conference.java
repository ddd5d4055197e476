/*
 * Serializable conference record holding identity, location, survey ids, display assets, status
 * and start date fields. Every member is a plain field with a getter and setter; none derives one
 * value from another, so values held twice, such as the start date as text and as a Date, are kept
 * in step only by callers.
 */
package com.solnovik.confpal.c.model;

import java.io.Serializable;
import java.util.Date;

/**
 * Implements Serializable directly instead of extending BaseBean, unlike the other models here
 * that do.
 */
public class Conference implements Serializable {

	private static final long serialVersionUID = 1543507752745580618L;

	/**
	 * Held as given; nothing here compares or increments it.
	 */
	private int dataVersion;

	private int id;

	/**
	 * A string id kept alongside the int id; the two are set independently.
	 */
	private String cid;

	private String name;

	private String fromDate;

	private String city;

	private String server;

	/**
	 * The four survey ids are independent ints, each reading 0 until set.
	 */
	private int generalSurveyId;

	private int speakerSurveyId;

	private int programSurveyId;

	private int exhibitSurveyId;

	/**
	 * Coordinates are floats with a 24-bit significand, so near 180 adjacent values are about
	 * 0.000015 apart; finer input is rounded.
	 */
	private float longitude;

	private float latitude;

	private String tzname;

	private String defaultPasswd;

	private String description;

	private String banner;

	private String logo;
	
	/**
	 * An int status held as given; no range is checked.
	 */
	private int status;

	/**
	 * Same start date as fromDate, held as a Date; setFromDate does not update it, nor does this
	 * setter update fromDate.
	 */
	private Date fromDateDate;

	private String conventionCenter;

	/**
	 * Set on its own; nothing here derives it from the start date.
	 */
	private int numDays;
	

	//------------------------------------------------------------------
	// getters

	public String getBanner() {
		return banner;
	}

	public String getCid() {
		return cid;
	}

	public String getCity() {
		return city;
	}

	public String getConventionCenter() {
		return conventionCenter;
	}

	public int getDataVersion() {
		return dataVersion;
	}

	public String getDefaultPasswd() {
		return defaultPasswd;
	}

	public String getDescription() {
		return description;
	}

	public int getExhibitSurveyId() {
		return exhibitSurveyId;
	}

	public String getFromDate() {
		return fromDate;
	}

	public Date getFromDateDate() {
		return fromDateDate;
	}

	public int getGeneralSurveyId() {
		return generalSurveyId;
	}

	public int getId() {
		return id;
	}
	
	public float getLatitude() {
		return latitude;
	}


	public String getLogo() {
		return logo;
	}

	public float getLongitude() {
		return longitude;
	}

	public String getName() {
		return name;
	}

	public int getNumDays() {
		return numDays;
	}

	public int getProgramSurveyId() {
		return programSurveyId;
	}
	
	public String getServer() {
		return server;
	}
	
	public int getSpeakerSurveyId() {
		return speakerSurveyId;
	}
	
	public int getStatus() {
		return status;
	}
	
	public String getTzname() {
		return tzname;
	}
	
	// setters

	public void setBanner(String banner) {
		this.banner = banner;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}


	public void setCity(String city) {
		this.city = city;
	}

	public void setConventionCenter(String conventionCenter) {
		this.conventionCenter = conventionCenter;
	}

	public void setDataVersion(int dataVersion) {
		this.dataVersion = dataVersion;
	}

	public void setDefaultPasswd(String defaultPasswd) {
		this.defaultPasswd = defaultPasswd;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setExhibitSurveyId(int exhibitSurveyId) {
		this.exhibitSurveyId = exhibitSurveyId;
	}

	public void setFromDate(String fromDate) {
		this.fromDate = fromDate;
	}
	
	public void setFromDateDate(Date fromDateDate) {
		this.fromDateDate = fromDateDate;
	}
	
	public void setGeneralSurveyId(int generalSurveyId) {
		this.generalSurveyId = generalSurveyId;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setLatitude(float latitude) {
		this.latitude = latitude;
	}
	
	public void setLogo(String logo) {
		this.logo = logo;
	}

	public void setLongitude(float longitude) {
		this.longitude = longitude;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNumDays(int numDays) {
		this.numDays = numDays;
	}

	public void setProgramSurveyId(int programSurveyId) {
		this.programSurveyId = programSurveyId;
	}

	public void setServer(String server) {
		this.server = server;
	}

	
	public void setSpeakerSurveyId(int speakerSurveyId) {
		this.speakerSurveyId = speakerSurveyId;
	}
	
	public void setStatus(int status) {
		this.status = status;
	}
	
	public void setTzname(String tzname) {
		this.tzname = tzname;
	}
}
