/*
 * Holds one study module's ids, price flag, text fields and selection flag, plus its subject
 * contents stored as JSON text. Contents go in and out as org.json JSONArray objects. setContents
 * renders the array to text, and getContents parses that text anew on every call.
 */
package com.bm.thetrickcentre.model;

import java.io.Serializable;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * A study module. contents (its subjects JSON) is kept as text so the module stays Serializable.
 */
public class StudyModule implements Serializable {

    int id;
    int instituteId;
    int priceFlag;
    String name;
    String description;
    String thumbnail;
    String language;
    String instituteName;
    String postDate;
    boolean selected;
    String contents;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getInstituteId() {
        return instituteId;
    }

    public void setInstituteId(int instituteId) {
        this.instituteId = instituteId;
    }

    public int getPriceFlag() {
        return priceFlag;
    }

    public void setPriceFlag(int priceFlag) {
        this.priceFlag = priceFlag;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getInstituteName() {
        return instituteName;
    }

    public void setInstituteName(String instituteName) {
        this.instituteName = instituteName;
    }

    public String getPostDate() {
        return postDate;
    }

    public void setPostDate(String postDate) {
        this.postDate = postDate;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public JSONArray getContents() {
        try {
            // Each call builds a fresh array, so edits to a returned array are lost unless passed
            // back through setContents. Missing text and unparsable text both yield null.
            return contents == null ? null : new JSONArray(contents);
        } catch (JSONException e) {
            return null;
        }
    }

    public void setContents(JSONArray contents) {
        // For example, an array holding 1 and 2 is stored as "[1,2]" and later read back as a new
        // two-element array; null clears the contents.
        this.contents = contents == null ? null : contents.toString();
    }
}
