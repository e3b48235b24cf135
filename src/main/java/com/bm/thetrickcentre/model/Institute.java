/*
 * Holds one institute as id, nick name, full name, sort order and an int approval flag, built
 * either empty and filled by setters or all at once through the five-argument constructor.
 * Identity is the id only, so a followed-institute list or set keeps one entry per id even if the
 * names differ.
 */
package com.bm.thetrickcentre.model;

/**
 * An institute the user follows. Equal by id.
 */
public class Institute {

    int id;
    String nickName;
    String name;
    int sortOrder;
    int isApproved;

    public Institute() {
    }

    public Institute(int id, String nickName, String name, int sortOrder, int isApproved) {
        this.id = id;
        this.nickName = nickName;
        this.name = name;
        this.sortOrder = sortOrder;
        this.isApproved = isApproved;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public int getIsApproved() {
        return isApproved;
    }

    public void setIsApproved(int isApproved) {
        this.isApproved = isApproved;
    }

    @Override
    public boolean equals(Object o) {
        // Nick name, name, order and approval are ignored here; for example, two objects with id 3
        // but different names are equal.
        return o instanceof Institute && ((Institute) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
