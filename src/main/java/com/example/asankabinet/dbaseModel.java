/*
 * Holds one cabinet record as plain String fields, read and written through getters and setters,
 * and the adapter binds each list row from one instance. Every value is a String, including the
 * numeric codes. kind, application, badanes, door1s, door2s, kesho1mat to kesho4mat and rail hold
 * spinner positions as decimal strings, which the adapter parses with Integer.parseInt. The size
 * and shelf fields are put into text fields unchanged.
 */
package com.example.asankabinet;

public class dbaseModel {
    /**
     * number and id are the first and third values the adapter passes to dbaseedit when a row is
     * synced.
     */
    String id;
    String kabin;
    String len;
    String omg;
    String height;
    String num;
    String numbershelf;
    String badanes;
    String door1s;
    String door2s;
    /**
     * This must be a decimal integer string. The adapter parses it both for the spinner position
     * and for the 1–7 comparison that picks the picture and visible fields; for example, "5" also
     * shows the door1s spinner and the shelf count.
     */
    String kind;
    String application;
    String number;
    /**
     * These four numbered shelf sets are each shown only when kind allows it, for example sets 1–3
     * for kind 3. Hidden sets still keep their values and are still bound into their widgets.
     */
    String lenkesho1;
    String lenkesho2;
    String lenkesho3;
    String lenkesho4;
    String hkesho1;
    String hkesho2;
    String hkesho3;
    String hkesho4;
    String omgkesho1;
    String omgkesho2;
    String omgkesho3;
    String omgkesho4;
    String kesho1mat;
    String kesho2mat;
    String kesho3mat;
    String kesho4mat;
    String rail;


    public String getRail() {
        return rail;
    }

    public void setRail(String rail) {
        this.rail = rail;
    }

    /**
     * The parameter order differs from the field order: number comes before id, and rail comes
     * last. All thirty parameters are Strings, so two swapped arguments still compile and land in
     * each other's fields; callers must follow this order exactly.
     */
    public dbaseModel(String number, String id, String kabin,String len, String omg, String height, String num, String numbershelf, String badanes, String door1s, String door2s,
                      String kind, String application,String lenkesho1, String lenkesho2, String lenkesho3, String lenkesho4, String hkesho1, String hkesho2, String hkesho3, String hkesho4,
                      String omgkesho1, String omgkesho2, String omgkesho3, String omgkesho4, String kesho1mat, String kesho2mat, String kesho3mat, String kesho4mat,String rail) {
        this.number = number;
        this.id = id;
        this.kabin = kabin;
        this.len = len;
        this.omg = omg;
        this.height = height;
        this.num = num;
        this.numbershelf = numbershelf;
        this.badanes = badanes;
        this.door1s = door1s;
        this.door2s = door2s;
        this.kind = kind;
        this.application = application;
        this.lenkesho1 = lenkesho1;
        this.lenkesho2 = lenkesho2;
        this.lenkesho3 = lenkesho3;
        this.lenkesho4 = lenkesho4;
        this.hkesho1 = hkesho1;
        this.hkesho2 = hkesho2;
        this.hkesho3 = hkesho3;
        this.hkesho4 = hkesho4;
        this.omgkesho1 = omgkesho1;
        this.omgkesho2 = omgkesho2;
        this.omgkesho3 = omgkesho3;
        this.omgkesho4 = omgkesho4;
        this.kesho1mat = kesho1mat;
        this.kesho2mat = kesho2mat;
        this.kesho3mat = kesho3mat;
        this.kesho4mat = kesho4mat;
        this.rail = rail;
    }


    public String getLenkesho1() {
        return lenkesho1;
    }

    public void setLenkesho1(String lenkesho1) {
        this.lenkesho1 = lenkesho1;
    }

    public String getLenkesho2() {
        return lenkesho2;
    }

    public void setLenkesho2(String lenkesho2) {
        this.lenkesho2 = lenkesho2;
    }

    public String getLenkesho3() {
        return lenkesho3;
    }

    public void setLenkesho3(String lenkesho3) {
        this.lenkesho3 = lenkesho3;
    }

    public String getLenkesho4() {
        return lenkesho4;
    }

    public void setLenkesho4(String lenkesho4) {
        this.lenkesho4 = lenkesho4;
    }

    public String getHkesho1() {
        return hkesho1;
    }

    public void setHkesho1(String hkesho1) {
        this.hkesho1 = hkesho1;
    }

    public String getHkesho2() {
        return hkesho2;
    }

    public void setHkesho2(String hkesho2) {
        this.hkesho2 = hkesho2;
    }

    public String getHkesho3() {
        return hkesho3;
    }

    public void setHkesho3(String hkesho3) {
        this.hkesho3 = hkesho3;
    }

    public String getHkesho4() {
        return hkesho4;
    }

    public void setHkesho4(String hkesho4) {
        this.hkesho4 = hkesho4;
    }

    public String getOmgkesho1() {
        return omgkesho1;
    }

    public void setOmgkesho1(String omgkesho1) {
        this.omgkesho1 = omgkesho1;
    }

    public String getOmgkesho2() {
        return omgkesho2;
    }

    public void setOmgkesho2(String omgkesho2) {
        this.omgkesho2 = omgkesho2;
    }

    public String getOmgkesho3() {
        return omgkesho3;
    }

    public void setOmgkesho3(String omgkesho3) {
        this.omgkesho3 = omgkesho3;
    }

    public String getOmgkesho4() {
        return omgkesho4;
    }

    public void setOmgkesho4(String omgkesho4) {
        this.omgkesho4 = omgkesho4;
    }

    public String getKesho1mat() {
        return kesho1mat;
    }

    public void setKesho1mat(String kesho1mat) {
        this.kesho1mat = kesho1mat;
    }

    public String getKesho2mat() {
        return kesho2mat;
    }

    public void setKesho2mat(String kesho2mat) {
        this.kesho2mat = kesho2mat;
    }

    public String getKesho3mat() {
        return kesho3mat;
    }

    public void setKesho3mat(String kesho3mat) {
        this.kesho3mat = kesho3mat;
    }

    public String getKesho4mat() {
        return kesho4mat;
    }

    public void setKesho4mat(String kesho4mat) {
        this.kesho4mat = kesho4mat;
    }

    public String getLen() {
        return len;
    }

    public void setLen(String len) {
        this.len = len;
    }

    public String getOmg() {
        return omg;
    }

    public void setOmg(String omg) {
        this.omg = omg;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getNumbershelf() {
        return numbershelf;
    }

    public void setNumbershelf(String numbershelf) {
        this.numbershelf = numbershelf;
    }

    public String getBadanes() {
        return badanes;
    }

    public void setBadanes(String badanes) {
        this.badanes = badanes;
    }

    public String getDoor1s() {
        return door1s;
    }

    public void setDoor1s(String door1s) {
        this.door1s = door1s;
    }

    public String getDoor2s() {
        return door2s;
    }

    public void setDoor2s(String door2s) {
        this.door2s = door2s;
    }

    /**
     * Returned exactly as stored. The adapter parses it on every bind, so a value that is not a
     * decimal integer makes the next bind of this row throw.
     */
    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public String getApplication() {
        return application;
    }

    public void setApplication(String application) {
        this.application = application;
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
}
