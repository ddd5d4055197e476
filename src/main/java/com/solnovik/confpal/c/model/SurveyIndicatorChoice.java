/*
 * One choice of a survey indicator, linked by indicatorId, holding a label and integer score,
 * weight and mask values that all default to 0. Accessors pass values through unchanged.
 */
package com.solnovik.confpal.c.model;

import java.io.Serializable;

public class SurveyIndicatorChoice extends BaseBean implements Serializable {
	private static final long serialVersionUID = 1836192403301948871L;
	/**
	 * label has no default and stays null until setLabel is called.
	 */
	private String label;
	private int score = 0;
	private int indicatorId = 0;
	private int weight = 0;
	private int mask = 0;

	public int getIndicatorId() {
		return indicatorId;
	}

	public String getLabel() {
		return label;
	}

	public int getMask() {
		return mask;
	}

	public int getScore() {
		return score;
	}

	public int getWeight() {
		return weight;
	}

	public void setIndicatorId(int indicatorId) {
		this.indicatorId = indicatorId;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setMask(int mask) {
		this.mask = mask;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

}
