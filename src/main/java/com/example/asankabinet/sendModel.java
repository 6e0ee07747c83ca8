/*
 * Holds one sent order as plain strings plus a delete flag: ssend.renderOrders builds it from a
 * JSON row and sendAdapter reads it when binding. Every field is set in the constructor, and each
 * string has a getter and setter. canDelete has only a getter, so it is fixed once the object
 * exists.
 */
package com.example.asankabinet;

public class sendModel {
    /**
     * Codes such as kind and state stay strings, and sendAdapter compares them against "1", "2"
     * and so on instead of parsing numbers.
     */
    String kindggc,kindgdgc,shopnameggc,mobileshopggc,nameprojggc,numberprojeggc,horseggc,stateggc;
    boolean canDelete;

    public boolean canDelete() {
        return canDelete;
    }

    public String getKindggc() {
        return kindggc;
    }

    public void setKindggc(String kindggc) {
        this.kindggc = kindggc;
    }

    public String getKindgdgc() {
        return kindgdgc;
    }

    public void setKindgdgc(String kindgdgc) {
        this.kindgdgc = kindgdgc;
    }

    public String getShopnameggc() {
        return shopnameggc;
    }

    public void setShopnameggc(String shopnameggc) {
        this.shopnameggc = shopnameggc;
    }

    public String getMobileshopggc() {
        return mobileshopggc;
    }

    public void setMobileshopggc(String mobileshopggc) {
        this.mobileshopggc = mobileshopggc;
    }

    public String getNameprojggc() {
        return nameprojggc;
    }

    public void setNameprojggc(String nameprojggc) {
        this.nameprojggc = nameprojggc;
    }

    public String getNumberprojeggc() {
        return numberprojeggc;
    }

    public void setNumberprojeggc(String numberprojeggc) {
        this.numberprojeggc = numberprojeggc;
    }

    public String getHorseggc() {
        return horseggc;
    }

    public void setHorseggc(String horseggc) {
        this.horseggc = horseggc;
    }

    public String getStateggc() {
        return stateggc;
    }

    public void setStateggc(String stateggc) {
        this.stateggc = stateggc;
    }

    /**
     * Most arguments are Strings, so order matters: renderOrders passes kind twice, then shop
     * name, mobile, project name, idsend, the date-and-hour text and state.
     */
    public sendModel(String kindggc, String kindgdgc, String shopnameggc, String mobileshopggc, String nameprojggc, String numberprojeggc, String horseggc,String stateggc, boolean canDelete) {
        this.kindggc = kindggc;
        this.kindgdgc = kindgdgc;
        this.shopnameggc = shopnameggc;
        this.mobileshopggc = mobileshopggc;
        this.nameprojggc = nameprojggc;
        this.numberprojeggc = numberprojeggc;
        this.horseggc = horseggc;
        this.stateggc = stateggc;
        this.canDelete = canDelete;
    }
}
