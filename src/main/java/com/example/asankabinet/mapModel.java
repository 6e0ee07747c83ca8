/*
 * Holds one map row as strings plus a lock flag. The fields are public and also exposed through
 * getters and setters, so either route can change them. The lock flag has only a getter and is
 * otherwise set through the constructor or the public field.
 */
package com.example.asankabinet;

public class mapModel {
    public String date;
    public boolean orderLocked;
    public String badane;
    public String door1;
    public String door2;
    public String numberkabin;
    public String numberpart;
    public String id;
    public String projectnamemap;

    public boolean isOrderLocked() {
        return orderLocked;
    }

    public String getNumberkabin() {
        return numberkabin;
    }

    public void setNumberkabin(String numberkabin) {
        this.numberkabin = numberkabin;
    }

    public String getNumberpart() {
        return numberpart;
    }

    public void setNumberpart(String numberpart) {
        this.numberpart = numberpart;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getProjectnamemap() {
        return projectnamemap;
    }

    public void setProjectnamemap(String projectnamemap) {
        this.projectnamemap = projectnamemap;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBadane() {
        return badane;
    }

    public void setBadane(String badane) {
        this.badane = badane;
    }

    public String getDoor1() {
        return door1;
    }

    public void setDoor1(String door1) {
        this.door1 = door1;
    }

    public String getDoor2() {
        return door2;
    }

    public void setDoor2(String door2) {
        this.door2 = door2;
    }

    /**
     * The parameter order differs from the field order: numberkabin and numberpart come seventh
     * and eighth, and orderLocked comes last. Positional callers must follow this signature. The
     * dt parameter is stored as date.
     */
    public mapModel(String dt, String projectnamemap, String id, String badane, String door1, String door2, final String numberkabin, String numberpart, boolean orderLocked) {
        this.numberkabin = numberkabin;
        this.numberpart = numberpart;
        this.orderLocked = orderLocked;

       this. date = dt;
        this.projectnamemap = projectnamemap;
        this.id = id;
        this.badane = badane;
        this.door1 = door1;
        this.door2 = door2;
    }
}
