/*
 * Serializable holder for exam-level values filled in by XMLParser: counts, marking, time,
 * instructions and sections are kept as the raw text of their elements, and questions holds the
 * parsed question list.
 */
package com.bm.thetrickcentre.utils.xmlparser;

import java.io.Serializable;
import java.util.ArrayList;

public class XmlValuesModel implements Serializable{
	private String totalquestion;
	private String negativemarks;
	private String examtime;
	private String examinstruction;
	private ArrayList<XmlQuestionModel> questions;
	private String sections;
	
	
	public String getSections() {
		return sections;
	}
	public void setSections(String sections) {
		this.sections = sections;
	}
	public String getTotalquestion() {
		return totalquestion;
	}
	public void setTotalquestion(String totalquestion) {
		this.totalquestion = totalquestion;
	}
	public String getNegativemarks() {
		return negativemarks;
	}
	public void setNegativemarks(String negativemarks) {
		this.negativemarks = negativemarks;
	}
	public String getExamtime() {
		return examtime;
	}
	public void setExamtime(String examtime) {
		this.examtime = examtime;
	}
	public String getExaminstruction() {
		return examinstruction;
	}
	public void setExaminstruction(String examinstruction) {
		this.examinstruction = examinstruction;
	}
	
	/**
	 * Returns the stored list itself, so changes made by the caller show up in this model;
	 * serializing the model also needs each XmlQuestionModel in it to be serializable.
	 */
	public ArrayList<XmlQuestionModel> getQuestions() {
		return questions;
	}
	public void setQuestions(ArrayList<XmlQuestionModel> questions) {
		this.questions = questions;
	}
}
