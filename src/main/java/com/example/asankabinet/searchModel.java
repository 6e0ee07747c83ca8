/*
 * Plain data holder for one workshop row shown by searchAdapter, with public fields and matching
 * getters and setters.
 */
package com.example.asankabinet;

public class searchModel {
    public String shopnamex;
    public String mobx;
    public String telx;
    public String adressx;
    /**
     * Package-private, unlike the other fields. searchAdapter reads it through getSelectx, where 1
     * and 2 pick an icon and any other value shows none.
     */
    int selectx;
    public String city;
    public String name;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSelectx() {
        return selectx;
    }

    public void setSelectx(int selectx) {
        this.selectx = selectx;
    }

    public String getShopnamex() {
        return shopnamex;
    }

    public void setShopnamex(String shopnamex) {
        this.shopnamex = shopnamex;
    }

    public String getMobx() {
        return mobx;
    }

    public void setMobx(String mobx) {
        this.mobx = mobx;
    }

    public String getTelx() {
        return telx;
    }

    public void setTelx(String telx) {
        this.telx = telx;
    }

    public String getAdressx() {
        return adressx;
    }

    public void setAdressx(String adressx) {
        this.adressx = adressx;
    }

    /**
     * The argument order differs from the field order: city and name come before selectx, which is
     * last.
     */
    public searchModel(String shopnamex, String mobx, String telx, String adressx, String city, String name, int selectx) {
        this.shopnamex = shopnamex;
        this.mobx = mobx;
        this.telx = telx;
        this.adressx = adressx;
        this.selectx = selectx;
        this.city=city;
        this.name=name;
    }
}
