/*
 * Holds one book with plain getters and setters, for use by the lists and screens that show it. It
 * implements Serializable, so a Book can be passed whole as an Intent extra or stored in a Bundle.
 */
package com.bm.thetrickcentre.model;

import java.io.Serializable;

/**
 * A book (e-book) entry. pdf is the download URL, preview_pages the free page list.
 */
public class Book implements Serializable {

    int id;
    String heading;
    String description;
    String thumbnail;
    /**
     * The price is kept as text, exactly as it is received.
     */
    String price;
    String pdf;
    /**
     * Kept as a single string; nothing here splits it into page numbers.
     */
    String preview_pages;
    /**
     * The categories are one string here, unlike News, which holds a parsed Categories list.
     */
    String categories;
    String keywords;
    String language;
    String publishing_date;
    String date;
    String institute_name;
    int institute_id;
    /**
     * An int, like fileSize in Audio.
     */
    int pdfSize;
    String banner;
    /**
     * Stored as an int and passed through without interpretation.
     */
    int printFlag;
    /**
     * A list state flag kept with the data.
     */
    boolean selected;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getHeading() {
        return heading;
    }

    public void setHeading(String heading) {
        this.heading = heading;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPdf() {
        return pdf;
    }

    public void setPdf(String pdf) {
        this.pdf = pdf;
    }

    public String getPreview_pages() {
        return preview_pages;
    }

    public void setPreview_pages(String preview_pages) {
        this.preview_pages = preview_pages;
    }

    public String getCategories() {
        return categories;
    }

    public void setCategories(String categories) {
        this.categories = categories;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getPublishing_date() {
        return publishing_date;
    }

    public void setPublishing_date(String publishing_date) {
        this.publishing_date = publishing_date;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getInstitute_name() {
        return institute_name;
    }

    public void setInstitute_name(String institute_name) {
        this.institute_name = institute_name;
    }

    public int getInstitute_id() {
        return institute_id;
    }

    public void setInstitute_id(int institute_id) {
        this.institute_id = institute_id;
    }

    public int getPdfSize() {
        return pdfSize;
    }

    public void setPdfSize(int pdfSize) {
        this.pdfSize = pdfSize;
    }

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public int getPrintFlag() {
        return printFlag;
    }

    public void setPrintFlag(int printFlag) {
        this.printFlag = printFlag;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
