/*
 * One survey indicator, tied to a survey by surveyId, with a text body, an answer type, score
 * bounds, a weight and an optional list of SurveyIndicatorChoice entries. Accessors store and
 * return values unchanged.
 */
package com.solnovik.confpal.c.model;

import java.io.Serializable;
import java.util.List;

public class SurveyIndicator extends BaseBean implements Serializable {
    private static final long serialVersionUID = 1836192403301948870L;
    private String body;
    /**
     * choices starts as null, not an empty list, so getChoices returns null until setChoices is
     * called and callers must handle that. The list reference is kept and returned as given, so
     * changes made through any holder of it show up here.
     */
    private List<SurveyIndicatorChoice> choices = null;
    private int answerType = 0;
    private int indicatorId = 0;
    /**
     * minScore and maxScore both default to 0 and are set independently, and nothing here keeps
     * minScore at or below maxScore.
     */
    private int maxScore = 0;
    private int minScore = 0;
    private int surveyId = 0;
    private int weight = 0;

    public int getAnswerType() {
        return this.answerType;
    }

    public String getBody() {
        return this.body;
    }

    public List<SurveyIndicatorChoice> getChoices() {
        return this.choices;
    }

    public int getIndicatorId() {
        return this.indicatorId;
    }

    public int getMaxScore() {
        return this.maxScore;
    }

    public int getMinScore() {
        return this.minScore;
    }

    public int getSurveyId() {
        return this.surveyId;
    }

    public int getWeight() {
        return this.weight;
    }

    public void setAnswerType(int answerType) {
        this.answerType = answerType;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setChoices(List<SurveyIndicatorChoice> choices) {
        this.choices = choices;
    }

    public void setIndicatorId(int indicatorId) {
        this.indicatorId = indicatorId;
    }

    public void setMaxScore(int maxScore) {
        this.maxScore = maxScore;
    }

    public void setMinScore(int minScore) {
        this.minScore = minScore;
    }

    public void setSurveyId(int surveyId) {
        this.surveyId = surveyId;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }
}
