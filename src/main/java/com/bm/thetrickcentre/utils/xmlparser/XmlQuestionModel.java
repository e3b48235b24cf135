/*
 * Mutable bean for one question, filled field by field and read back through plain getters and
 * setters. Every field is a String, marks and answers included, so callers parse numbers
 * themselves, and a field never set stays null. Because it is Serializable, whole question models
 * can go into Intent extras or Bundles. The package-private fields can also be set directly by
 * code in xmlparser.
 */
package com.bm.thetrickcentre.utils.xmlparser;

import java.io.Serializable;

/**
 * One question of an exam config; "default" in an image field means none.
 */
public class XmlQuestionModel implements Serializable {

    /**
     * Nothing here checks or converts values. Each field holds the text exactly as the filling
     * code stored it.
     */
    String question;
    String option;
    String instruction;
    String answer;
    String answergiven;
    String review;
    String section;
    String mark;
    String explanation;

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getOption() {
        return option;
    }

    public void setOption(String option) {
        this.option = option;
    }

    public String getInstruction() {
        return instruction;
    }

    public void setInstruction(String instruction) {
        this.instruction = instruction;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getAnswergiven() {
        return answergiven;
    }

    public void setAnswergiven(String answergiven) {
        this.answergiven = answergiven;
    }

    public String getReview() {
        return review;
    }

    public void setReview(String review) {
        this.review = review;
    }

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public String getExplanation() {
        return explanation;
    }

    public void setExplanation(String explanation) {
        this.explanation = explanation;
    }
}
