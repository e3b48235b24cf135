/*
 * Serializable subject made of a name and its list of topics. topics is null until it is set, and
 * the getter returns the stored list itself, not a copy.
 */
package com.bm.thetrickcentre.model;

import java.io.Serializable;
import java.util.List;

public class StudyModuleSubject implements Serializable{

    String subjectname;
    List<StudyModuleTopic> topics;

    public String getSubjectname() {
        return subjectname;
    }

    public void setSubjectname(String subjectname) {
        this.subjectname = subjectname;
    }

    public List<StudyModuleTopic> getTopics() {
        return topics;
    }

    public void setTopics(List<StudyModuleTopic> topics) {
        this.topics = topics;
    }
}
