/*
 * Holds one question-and-answer entry for an info desk, with an icon string and a weight.
 */
package com.solnovik.confpal.c.model;

public class InfoQna extends BaseBean {

	private static final long serialVersionUID = 6309100720414529146L;

	private String answer;
	
	private String icon;

	private int id;

	private int infodeskId;

	private String question;
	
	/**
	 * Stored as given; any ordering by weight is left to callers, since this class does no
	 * comparison.
	 */
	private int weight;

	public String getAnswer() {
		return answer;
	}

	public String getIcon() {
		return icon;
	}

	@Override
	public int getId() {
		return id;
	}

	public int getInfodeskId() {
		return infodeskId;
	}

	public String getQuestion() {
		return question;
	}
	
	public int getWeight() {
		return weight;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	/**
	 * Overrides BaseBean's id setter; the value lives in this class's field.
	 */
	@Override
	public void setId(int id) {
		this.id = id;
	}

	public void setInfodeskId(int infodeskId) {
		this.infodeskId = infodeskId;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}
}
