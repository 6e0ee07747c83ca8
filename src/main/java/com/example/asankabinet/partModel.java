/*
 * Holds one part row as plain mutable fields with matching getters and setters and no validation.
 * partAdapter fills a row's inputs from these getters, and rememberDraft builds a new instance
 * from the on-screen values, copying iii and idpart from the bound model.
 */
package com.example.asankabinet;

public class partModel {
    int iii;
    /**
     * len, wid and num keep the raw text of the row's EditTexts, so they can be empty or
     * non-numeric.
     */
    public String len;
    public String idpart;
    public String wid;
    public String num;//tedad
    public boolean chekturn;
    public boolean chekgazor;
    /**
     * Spinner item positions: partAdapter passes each to setSelection on bind and reads them back
     * with getSelectedItemPosition when storing a draft.
     */
    int sl1,sl2,sw1,sw2;

    /**
     * This value is the key of partAdapter's draft map, so two models with the same idpart share
     * one draft.
     */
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




    /**
     * idpart comes last, after the four ints; len, wid, num and idpart are all Strings, so a
     * misordered call still compiles.
     */
    public partModel(int iii, String len, String wid, String num,boolean chekturn, boolean chekgazor, int sl1, int sl2, int sw1, int sw2,String idpart) {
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
