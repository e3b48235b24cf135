/*
 * Serializable topic that sorts its study items into six separate lists by kind: news, books,
 * exams, audios, videos and reference links. Each list is null until its setter runs, and each
 * getter returns the stored list itself, so edits made through it change this topic.
 */
package com.bm.thetrickcentre.model;

import java.io.Serializable;
import java.util.ArrayList;

public class StudyModuleTopic implements Serializable {
    String topic;
    /**
     * Java serialization of a topic also writes every StudyModelItem in these lists, so that type
     * must be serializable too or writing fails.
     */
    ArrayList<StudyModelItem> news;
    ArrayList<StudyModelItem> books;
    ArrayList<StudyModelItem> exams;
    ArrayList<StudyModelItem> audios;
    ArrayList<StudyModelItem> videos;
    ArrayList<StudyModelItem> referenceLinks;

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public ArrayList<StudyModelItem> getNews() {
        return news;
    }

    public void setNews(ArrayList<StudyModelItem> news) {
        this.news = news;
    }

    public ArrayList<StudyModelItem> getBooks() {
        return books;
    }

    public void setBooks(ArrayList<StudyModelItem> books) {
        this.books = books;
    }

    public ArrayList<StudyModelItem> getExams() {
        return exams;
    }

    public void setExams(ArrayList<StudyModelItem> exams) {
        this.exams = exams;
    }

    public ArrayList<StudyModelItem> getAudios() {
        return audios;
    }

    public void setAudios(ArrayList<StudyModelItem> audios) {
        this.audios = audios;
    }

    public ArrayList<StudyModelItem> getVideos() {
        return videos;
    }

    public void setVideos(ArrayList<StudyModelItem> videos) {
        this.videos = videos;
    }

    public ArrayList<StudyModelItem> getReferenceLinks() {
        return referenceLinks;
    }

    public void setReferenceLinks(ArrayList<StudyModelItem> referenceLinks) {
        this.referenceLinks = referenceLinks;
    }
}
