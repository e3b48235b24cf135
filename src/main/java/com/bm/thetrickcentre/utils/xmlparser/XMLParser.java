/*
 * SAX handler that builds one XmlValuesModel of exam data in the public data field, to be read
 * after parsing. startElement clears the shared text buffer and opens a new question list or
 * question; endElement stores the buffered text in the field named by the closing tag, matched
 * ignoring case. Question fields go into the current container object, and each closed container
 * joins the list that is handed to the model when questionlist closes.
 */
package com.bm.thetrickcentre.utils.xmlparser;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLParser extends DefaultHandler {
	public XmlValuesModel data = null;
	ArrayList<XmlQuestionModel> QueValuesList = null;
	XmlQuestionModel QueValues = null;
	StringBuilder builder;
	@Override
	public void startDocument() throws SAXException {
		data=new XmlValuesModel();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// A fresh buffer for every start tag means the text stored at a closing tag is only what
		// arrived after the most recent opening tag.
		builder=new StringBuilder();
		if (localName.equals("questionlist")) {
			QueValuesList=new ArrayList<>();
		}else if (localName.equals("container")) {
			QueValues=new XmlQuestionModel();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (localName.equalsIgnoreCase("totalquestion")) {	
			data.setTotalquestion(builder.toString());
		}else if (localName.equalsIgnoreCase("negativemarking")) {	
			data.setNegativemarks(builder.toString());
		}else if (localName.equalsIgnoreCase("examtime")) {	
			data.setExamtime(builder.toString());
		}else if (localName.equalsIgnoreCase("examinstruction")) {	
			data.setExaminstruction(builder.toString());
		}else if (localName.equalsIgnoreCase("sections")) {	
			data.setSections(builder.toString());
		}else if (localName.equalsIgnoreCase("questionlist")) {
			data.setQuestions(QueValuesList);
		}else if (localName.equalsIgnoreCase("container")) {
			// Every parsed question starts out as unanswered and not marked for review.
			QueValues.setAnswergiven("0");
			QueValues.setReview("0");
			QueValuesList.add(QueValues);
		} 
			
		else if (localName.equalsIgnoreCase("instruction")) {
			QueValues.setInstruction(builder.toString());
		} else if (localName.equalsIgnoreCase("question")) {
			QueValues.setQuestion(builder.toString());
		} else if (localName.equalsIgnoreCase("option")) {
			QueValues.setOption(builder.toString());
		} else if (localName.equalsIgnoreCase("answer")) {
			QueValues.setAnswer(builder.toString());
		} else if (localName.equalsIgnoreCase("section")) {
			QueValues.setSection(builder.toString());
		} else if (localName.equalsIgnoreCase("mark")) {
			QueValues.setMark(builder.toString());
		} else if (localName.equalsIgnoreCase("explanation")) {
			QueValues.setExplanation(builder.toString());
		}
		
	}


	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// The parser may deliver one element's text in several chunks, so each chunk is appended
		// rather than assigned.
		String tempString = new String(ch, start, length);
		builder.append(tempString);
	}
}
