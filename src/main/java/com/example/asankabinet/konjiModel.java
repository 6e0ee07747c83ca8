package com.example.asankabinet;

/**
 * Plain holder for one corner-cabinet row of the retired konji screen, every field a String.
 * kind and doorkind hold spinner positions as decimal text; konjiAdapter parses them.
 */
public class konjiModel {
    String number;
    String id;
    String kabin;
    String kind;
    String l1;
    String l2;
    String l3;
    String l4;
    String height;
    String num;
    String numshelf;
    String doorkind;
    /** konji always passes "1"; nothing reads it back. */
    String flag;

    public konjiModel(String number, String id, String kabin, String kind, String l1, String l2, String l3, String l4,
                      String height, String num, String numshelf, String doorkind, String flag) {
        this.number = number;
        this.id = id;
        this.kabin = kabin;
        this.kind = kind;
        this.l1 = l1;
        this.l2 = l2;
        this.l3 = l3;
        this.l4 = l4;
        this.height = height;
        this.num = num;
        this.numshelf = numshelf;
        this.doorkind = doorkind;
        this.flag = flag;
    }

    public String getNumber() {
        return number;
    }

    public String getId() {
        return id;
    }

    public String getKind() {
        return kind;
    }

    public String getL1() {
        return l1;
    }

    public String getL2() {
        return l2;
    }

    public String getL3() {
        return l3;
    }

    public String getL4() {
        return l4;
    }

    public String getHeight() {
        return height;
    }

    public String getNum() {
        return num;
    }

    public String getNumshelf() {
        return numshelf;
    }

    public String getDoorkind() {
        return doorkind;
    }
}
