/*
 * Plain holder for one cabinet record, with every value kept as a String and accessed through a
 * getter and setter pair. dtallAdapter reads it to fill a row: text values go straight into
 * EditTexts, while kind, application, badanes, door1s, door2s, rail and the four slot materials
 * are parsed as integer spinner positions. number and id are the values the adapter sends back to
 * identify the record when a row is saved.
 */
package com.example.asankabinet;

public class dtallModel {

    /**
     * Package-private, so classes in the same package can also read them directly. The numbered
     * names 1 to 4 form four parallel slots, and the kind value decides how many of them the
     * adapter shows.
     */
    String door1height,door2height,kabin,number,id,len, omg, height,num,numbershelf,
            badanes ,door1s,door2s ,kind,application, lenkesho1,lenkesho2,lenkesho3,lenkesho4,hkesho1,
            hkesho2,hkesho3,hkesho4,omgkesho1,omgkesho2,omgkesho3,omgkesho4,kesho1mat,kesho2mat,kesho3mat,kesho4mat,rail;

    /**
     * Shown in the door1height input, which is visible for every kind; it is sent second-to-last
     * on save.
     */
    public String getDoor1height() {
        return door1height;
    }

    public void setDoor1height(String door1height) {
        this.door1height = door1height;
    }

    /**
     * Shown in door2height, which is visible only for kinds 1, 4, 5 and 6; it is sent last on
     * save.
     */
    public String getDoor2height() {
        return door2height;
    }

    public void setDoor2height(String door2height) {
        this.door2height = door2height;
    }

    /**
     * A spinner position in decimal text, parsed with Integer.parseInt on every bind.
     */
    public String getRail() {
        return rail;
    }

    public void setRail(String rail) {
        this.rail = rail;
    }

    /**
     * Slot-1 text. Slots 2 to 4 follow the same pattern and are copied to the screen even when
     * kind hides them.
     */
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

    /**
     * Must be numeric text even for slots that kind hides, because the adapter parses all four
     * materials on every bind.
     */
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

    /**
     * Shown in the numbershelf input, which every kind leaves visible.
     */
    public String getNumbershelf() {
        return numbershelf;
    }

    public void setNumbershelf(String numbershelf) {
        this.numbershelf = numbershelf;
    }

    /**
     * Parsed as the badanes spinner position; non-numeric text makes the bind throw
     * NumberFormatException.
     */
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
     * Must hold a decimal integer: the adapter uses it as the kind spinner position and picks one
     * of the branches for values 1 to 7. Null or other text throws NumberFormatException there.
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

    /**
     * Sent first to dtalledit, together with getId, when a row is saved; the adapter never parses
     * either value.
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

    /**
     * Takes every field positionally, with number, id and kabin first and rail, door1height and
     * door2height last. This order differs from the field declaration order, so callers must
     * follow the parameter list. Arguments are assigned without checks, so a null or non-numeric
     * spinner value fails only later, when the adapter parses it.
     */
    public dtallModel(String number ,String id ,String kabin, String len, String omg, String height, String num, String numbershelf,
                      String badanes ,String door1s, String door2s , String kind,String application, String lenkesho1,String lenkesho2,String lenkesho3
    ,String lenkesho4,String hkesho1, String hkesho2,String hkesho3,String hkesho4,String omgkesho1,String omgkesho2,String omgkesho3,String omgkesho4
    ,String kesho1mat,String kesho2mat,String kesho3mat,String kesho4mat,String rail, String door1height,String door2height) {
        this.door1height=door1height;
        this.door2height=door2height;
        this.number=number;
        this.id=id;
        this.kabin=kabin;
        this.len=len;
        this.omg=omg;
        this.height=height;
        this.num=num;
        this.numbershelf=numbershelf;
        this.badanes=badanes;
        this.door1s=door1s;
        this.door2s=door2s;
        this.kind=kind;
        this.application=application;
        this.lenkesho1=lenkesho1;
        this.lenkesho2=lenkesho2;
        this.lenkesho3=lenkesho3;
        this.lenkesho4=lenkesho4;
        this.hkesho1=hkesho1;
        this.hkesho2=hkesho2;
        this.hkesho3=hkesho3;
        this.hkesho4=hkesho4;
        this.omgkesho1=omgkesho1;
        this.omgkesho2=omgkesho2;
        this.omgkesho3=omgkesho3;
        this.omgkesho4=omgkesho4;
        this.kesho1mat=kesho1mat;
        this.kesho2mat=kesho2mat;
        this.kesho3mat=kesho3mat;
        this.kesho4mat=kesho4mat;
        this.rail=rail;

    }
}
