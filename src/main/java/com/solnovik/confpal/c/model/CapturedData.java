/*
 * Serializable record of one capture: ids for the capture, conference and user, a capture time,
 * two type-and-id pairs, a sent value, a method string and a data string, each stored and returned
 * as given.
 */
package com.solnovik.confpal.c.model;

import java.io.Serializable;

public class CapturedData extends BaseBean implements Serializable{
	
	private static final long serialVersionUID = 6929052349422864209L;
	
	private int captureId;
	private int confId;
	private int userId;
	/**
	 * A long, unlike the int ids, so the value can exceed the int range; its unit is not fixed
	 * here.
	 */
	private long captureTime;
	private int oType;
	private int oId;
	private int tType;
	private int tId;
	private int sent;
	private String method; 
	private String data;
	
	//-------------------------------------
	// getter
	public int getCaptureId() {
		return captureId;
	}
	
	public long getCaptureTime() {
		return captureTime;
	}
	
	public int getConfId() {
		return confId;
	}
	public String getData() {
		return data;
	}
	public String getMethod() {
		return method;
	}
	/**
	 * Accessors are spelled with capitals (getOId, getTType and so on), so bean introspection sees
	 * property names like OId rather than the field names.
	 */
	public int getOId() {
		return oId;
	}
	public int getOType() {
		return oType;
	}
	/**
	 * An int rather than a boolean; no range is checked, so any value set is returned.
	 */
	public int getSent() {
		return sent;
	}
	public int getTId() {
		return tId;
	}
	public int getTType() {
		return tType;
	}
	public int getUserId() {
		return userId;
	}
	
	// setter
	public void setCaptureId(int captureId) {
		this.captureId = captureId;
	}
	
	public void setCaptureTime(long captureTime) {
		this.captureTime = captureTime;
	}
	
	public void setConfId(int confId) {
		this.confId = confId;
	}
	public void setData(String data) {
		this.data = data;
	}
	public void setMethod(String method) {
		this.method = method;
	}
	public void setOId(int oId) {
		this.oId = oId;
	}
	public void setOType(int oType) {
		this.oType = oType;
	}
	public void setSent(int sent) {
		this.sent = sent;
	}
	public void setTId(int tId) {
		this.tId = tId;
	}
	public void setTType(int tType) {
		this.tType = tType;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
}
