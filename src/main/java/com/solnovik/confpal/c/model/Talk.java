/*
 * Links a user to a session and a presentation, with a sequence number, function fields and a
 * status. getId, setId, getStatus and setStatus override superclass methods and use this class's
 * own id and status fields.
 */
package com.solnovik.confpal.c.model;

public class Talk extends BaseBean {
	private static final long serialVersionUID = 1837164093951102749L;

	private String functionName;
	/**
	 * functions is an int and functionName a separate String, and setting one does not change the
	 * other.
	 */
	private int functions;
	private int id;
	private int presentationId;
	/**
	 * sequence is stored as given, and no order or uniqueness among the talks of a session is
	 * checked here.
	 */
	private int sequence;
	private int sessionId;
	private int status;
	private int userId;

	public String getFunctionName() {
		return functionName;
	}

	public int getFunctions() {
		return functions;
	}

	@Override
	public int getId() {
		return id;
	}

	public int getPresentationId() {
		return presentationId;
	}

	public int getSequence() {
		return sequence;
	}

	public int getSessionId() {
		return sessionId;
	}

	@Override
	public int getStatus() {
		return status;
	}

	public int getUserId() {
		return userId;
	}

	public void setFunctionName(String functionName) {
		this.functionName = functionName;
	}

	public void setFunctions(int functions) {
		this.functions = functions;
	}

	@Override
	public void setId(int id) {
		this.id = id;
	}

	public void setPresentationId(int presentationId) {
		this.presentationId = presentationId;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public void setSessionId(int sessionId) {
		this.sessionId = sessionId;
	}

	@Override
	public void setStatus(int status) {
		this.status = status;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}
}
