/*
 * Holds one base-cabinet record as seventeen strings, filled once by the constructor and readable
 * or replaceable through a getter and setter per field. baseAdapter reads the fields when binding
 * a row: kindr and the other spinner fields are parsed as integer indexes, and the rest are shown
 * as text. baseAdapter reads number and id when it sends an edit.
 */
package com.example.asankabinet;

public class baseModel {
    /**
     * Every field is a String, including those baseAdapter treats as numbers. kindr, applicationr,
     * doorbadanematreialr, matreialsabtdoorr and door1 to door3matreialr must parse as ints, or
     * binding throws NumberFormatException. baseAdapter shows lenbaser through lensabtbaser
     * unchanged in EditTexts.
     */
    String number,kabin,id ,lenbaser,omgbaser,hieghtbaser, numberbaser,
             numbershelfbaser, lensabtbaser,kindr,applicationr,doorbadanematreialr,
            matreialsabtdoorr,door1matreialr,door2matreialr,door3matreialr,door4matreialr;

    /**
     * number is one of the two values baseAdapter.onClick2 takes from the model rather than from
     * the screen; the other is id.
     */
    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKabin() {
        return kabin;
    }

    public void setKabin(String kabin) {
        this.kabin = kabin;
    }

    public String getLenbaser() {
        return lenbaser;
    }

    public void setLenbaser(String lenbaser) {
        this.lenbaser = lenbaser;
    }

    public String getOmgbaser() {
        return omgbaser;
    }

    public void setOmgbaser(String omgbaser) {
        this.omgbaser = omgbaser;
    }

    public String getHieghtbaser() {
        return hieghtbaser;
    }

    public void setHieghtbaser(String hieghtbaser) {
        this.hieghtbaser = hieghtbaser;
    }

    public String getNumberbaser() {
        return numberbaser;
    }

    public void setNumberbaser(String numberbaser) {
        this.numberbaser = numberbaser;
    }

    public String getNumbershelfbaser() {
        return numbershelfbaser;
    }

    public void setNumbershelfbaser(String numbershelfbaser) {
        this.numbershelfbaser = numbershelfbaser;
    }

    public String getLensabtbaser() {
        return lensabtbaser;
    }

    public void setLensabtbaser(String lensabtbaser) {
        this.lensabtbaser = lensabtbaser;
    }

    /**
     * baseAdapter parses this value both to select the kind spinner entry and to choose which
     * picture and inputs the row shows.
     */
    public String getKindr() {
        return kindr;
    }

    public void setKindr(String kindr) {
        this.kindr = kindr;
    }

    public String getApplicationr() {
        return applicationr;
    }

    public void setApplicationr(String applicationr) {
        this.applicationr = applicationr;
    }

    public String getDoorbadanematreialr() {
        return doorbadanematreialr;
    }

    public void setDoorbadanematreialr(String doorbadanematreialr) {
        this.doorbadanematreialr = doorbadanematreialr;
    }

    public String getMatreialsabtdoorr() {
        return matreialsabtdoorr;
    }

    public void setMatreialsabtdoorr(String matreialsabtdoorr) {
        this.matreialsabtdoorr = matreialsabtdoorr;
    }

    public String getDoor1matreialr() {
        return door1matreialr;
    }

    public void setDoor1matreialr(String door1matreialr) {
        this.door1matreialr = door1matreialr;
    }

    public String getDoor2matreialr() {
        return door2matreialr;
    }

    public void setDoor2matreialr(String door2matreialr) {
        this.door2matreialr = door2matreialr;
    }

    public String getDoor3matreialr() {
        return door3matreialr;
    }

    public void setDoor3matreialr(String door3matreialr) {
        this.door3matreialr = door3matreialr;
    }

    /**
     * door4matreialr has a getter and setter like the others, but baseAdapter never reads it when
     * binding or syncing a row.
     */
    public String getDoor4matreialr() {
        return door4matreialr;
    }

    public void setDoor4matreialr(String door4matreialr) {
        this.door4matreialr = door4matreialr;
    }

    /**
     * All seventeen parameters are Strings, so swapping two arguments at a call site still
     * compiles. Each value must go in this exact order.
     */
    public baseModel(String number, String kabin, String id, String lenbaser, String omgbaser, String hieghtbaser,
                     String numberbaser, String numbershelfbaser, String lensabtbaser, String kindr, String applicationr,
                     String doorbadanematreialr, String matreialsabtdoorr, String door1matreialr, String door2matreialr,
                     String door3matreialr, String door4matreialr) {
        this.number = number;
        this.kabin = kabin;
        this.id = id;
        this.lenbaser = lenbaser;
        this.omgbaser = omgbaser;
        this.hieghtbaser = hieghtbaser;
        this.numberbaser = numberbaser;
        this.numbershelfbaser = numbershelfbaser;
        this.lensabtbaser = lensabtbaser;
        this.kindr = kindr;
        this.applicationr = applicationr;
        this.doorbadanematreialr = doorbadanematreialr;
        this.matreialsabtdoorr = matreialsabtdoorr;
        this.door1matreialr = door1matreialr;
        this.door2matreialr = door2matreialr;
        this.door3matreialr = door3matreialr;
        this.door4matreialr = door4matreialr;
    }


}
