/*
 * Holds one row for partmapAdapter as plain mutable fields with getters and setters and no
 * validation: the same part fields as partModel plus mat. partmapAdapter reads every getter to
 * fill a row's inputs.
 */
package com.example.asankabinet;

public class partmapModel {
    int iii;
    /**
     * len, wid and num are text placed straight into EditTexts, so no numeric format is enforced.
     */
    public String len;
    public String idpart;
    public String wid;
    public String num;//tedad
    public boolean chekturn;
    public boolean chekgazor;
    /**
     * Spinner item positions, passed to setSelection when a row is bound.
     */
    int sl1,sl2,sw1,sw2;
    /**
     * Spinner position kept as text; partmapAdapter parses it with Integer.parseInt, so it must
     * hold decimal digits such as "0" or binding the row throws.
     */
    String mat;

    public String getIdpart() {
        return idpart;
    }

    public void setIdpart(String idpart) {
        this.idpart = idpart;
    }



    public int getSl1() {
        return sl1;
    }

    public void setSl1(int sl1) {
        this.sl1 = sl1;
    }

    public int getSl2() {
        return sl2;
    }

    public void setSl2(int sl2) {
        this.sl2 = sl2;
    }

    public int getSw1() {
        return sw1;
    }

    public void setSw1(int sw1) {
        this.sw1 = sw1;
    }

    public int getSw2() {
        return sw2;
    }

    public void setSw2(int sw2) {
        this.sw2 = sw2;
    }
    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }



    public int getIii() {
        return iii;
    }

    public void setIii(int i) {
        this.iii= i;
    }

    public String getLen() {
        return len;
    }

    public void setLen(String len) {
        this.len = len;
    }



    public boolean isChekturn() {
        return chekturn;
    }

    public void setChekturn(boolean chekturn) {
        this.chekturn = chekturn;
    }

    public boolean isChekgazor() {
        return chekgazor;
    }

    public void setChekgazor(boolean chekgazor) {
        this.chekgazor = chekgazor;
    }

    public String getWid() {
        return wid;
    }

    public void setWid(String wid) {
        this.wid = wid;
    }

    public String getMat() {
        return mat;
    }

    public void setMat(String mat) {
        this.mat = mat;
    }


    /**
     * idpart and mat are the trailing Strings; swapping them, or swapping either with len, wid or
     * num, still compiles.
     */
    public partmapModel(int iii, String len, String wid, String num, boolean chekturn, boolean chekgazor, int sl1, int sl2, int sw1, int sw2, String idpart, String mat) {
       this.mat=mat;
        this.iii = iii;
        this.len = len;
        this.wid = wid;
        this.num= num;
        this.chekturn = chekturn;
        this.chekgazor = chekgazor;
        this.sl1= sl1;
        this.sl2= sl2;
        this.sw1= sw1;
        this.sw2= sw2;
        this.idpart= idpart;
    }
}
