package com.example.asankabinet;

/**
 * One corner cabinet row, every field kept as a String. kind and doorkind hold spinner positions
 * as decimal text, which konjiAdapter parses on every bind; l1 to l4 are the four side lengths.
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
    String state;

    public konjiModel(String number, String id, String kabin, String kind, String l1, String l2, String l3, String l4,
                      String height, String num, String numshelf, String doorkind, String state) {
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
        this.state = state;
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
