/*
 * Holds one cabinet row as plain strings, with a getter and a setter for each field and a
 * constructor that fills most of them at once. Numeric values are kept as text. tallAdapter parses
 * kindr and the door-material fields with Integer.parseInt to pick spinner items and the kind
 * layout, and it sends number and id back through talledit. The fields are package-private, so
 * classes in the same package can also read or write them directly.
 */
package com.example.asankabinet;

public class tallModel {
    /**
     * The adapter's sync handler sends this as the first talledit argument, together with id.
     */
    String number;
    String  kabin ;
    /**
     * Passed as the row identifier in talledit calls; the adapter never displays it.
     */
    String id ;
    String lenbaser ;
    String omgbaser ;
    String hieghtbaser ;
    String numberbaser ;
    String numbershelfbaser ;
    String lensabtbaser ;
    /**
     * A decimal spinner index. The adapter maps 1 to 7 to the tall1 to tall7 layouts, and null or
     * non-numeric text makes its parseInt throw during binding.
     */
    String kindr ;
    String applicationr ;
    /**
     * Like kindr, this and the door1 to door3 material values must parse as integers, because the
     * adapter passes them to Spinner.setSelection.
     */
    String doorbadanematreialr ;
    String matreialsabtdoorr ;
    String door1matreialr ;
    String door2matreialr ;
    String door3matreialr ;
    String door4matreialr ;
    /**
     * The door heights are shown as text unchanged, so any string, including an empty one, is
     * accepted.
     */
    String door1height ;
    String door2height ;
    String door3height ;

    public String getDoor1height() {
        return door1height;
    }
    public void setDoor1height(String door1height) {
        this.door1height = door1height;
    }
    public String getDoor2height() {
        return door2height;
    }
    public void setDoor2height(String door2height) {
        this.door2height = door2height;
    }
    public String getDoor3height() {
        return door3height;
    }
    public void setDoor3height(String door3height) {
        this.door3height = door3height;
    }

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
    public String getDoor4matreialr() {
        return door4matreialr;
    }
    public void setDoor4matreialr(String door4matreialr) {
        this.door4matreialr = door4matreialr;
    }

    /**
     * Takes 18 String values in the order listed, and lensabtbaser and matreialsabtdoorr are not
     * among them. Because every parameter is a String, swapping two arguments still compiles, so
     * callers must keep this order exactly.
     */
    public tallModel(String number, String kabin, String id, String lenbaser, String omgbaser, String hieghtbaser, String numberbaser, String numbershelfbaser, String kindr, String applicationr, String doorbadanematreialr, String door1matreialr, String door2matreialr, String door3matreialr, String door4matreialr, String door1height, String door2height, String door3height) {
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
        this.door1height = door1height;
        this.door2height = door2height;
        this.door3height = door3height;
    }
}
