/*
 * Holds one received order as plain strings plus a delete flag, all set through the constructor.
 * reciveAdapter reads it when binding: kindggc picks the labels, stateggc the spinner position,
 * numberprojeggc the id passed to update and delete, and canDelete the delete button.
 */
package com.example.asankabinet;

public class reciveModel {

    /**
     * The fields are package-private, so code in this package can also change them without going
     * through the setters.
     */
    String kindggc;

    String kindgdgc;

    String shopnameggc;

    String mobileshopggc;

    String nameprojggc;

    String numberprojeggc;

    String horseggc;

    String stateggc;

    String projectId;

    /**
     * Has a getter but no setter, so apart from direct field access it keeps the value given to
     * the constructor.
     */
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

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    /**
     * Arguments are stored in declared order with no checks, and nulls are kept as given; the
     * adapter treats a null state as 0 and a null kind as not "1".
     */
    public reciveModel(
            String kindggc,
            String kindgdgc,
            String shopnameggc,
            String mobileshopggc,
            String nameprojggc,
            String numberprojeggc,
            String horseggc,
            String stateggc,
            String projectId,
            boolean canDelete
    ) {
        this.kindggc = kindggc;
        this.kindgdgc = kindgdgc;
        this.shopnameggc = shopnameggc;
        this.mobileshopggc = mobileshopggc;
        this.nameprojggc = nameprojggc;
        this.numberprojeggc = numberprojeggc;
        this.horseggc = horseggc;
        this.stateggc = stateggc;
        this.projectId = projectId;
        this.canDelete = canDelete;
    }
}
