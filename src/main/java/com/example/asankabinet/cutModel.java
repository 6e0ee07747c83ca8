/*
 * Holds one cut project row: its name, sheet and edge details, id, date, part number and an
 * order-locked flag, all set by the constructor. cutAdapter reads the name, id, part number and
 * lock flag to draw a row and pass ids to its actions. The public getters return the stored
 * strings, and setPartnumber replaces the part number.
 */
package com.example.asankabinet;

public class cutModel {
    public String  projectname, sheet,edge,dimansionsheet,ticknessedge,detail,id,date;
    String partnumber;
    /**
     * cutAdapter disables every action on a row when this is true and dims the row.
     */
    boolean orderLocked;
    /**
     * Eight String parameters come before partnumber, so their order must match at every call
     * site; swapping two still compiles.
     */
    public cutModel(String projectname,String sheet,String edge,String dimansionsheet,String ticknessedge,String detail,String id,String date, String partnumber, boolean orderLocked) {
        this.projectname = projectname;
       this.sheet = sheet;
        this.edge = edge;
        this.dimansionsheet = dimansionsheet;
        this.ticknessedge = ticknessedge;
        this.detail = detail;
        this.id=id;
        this.date=date;
        this.partnumber=partnumber;
        this.orderLocked = orderLocked;
    }

    public boolean isOrderLocked() {
        return orderLocked;
    }
     int userId;
    public void setticknessedge(String ticknessedge) {
    }

    public void setprojectname(String projectname) {
    }

    public void setsheet(String name) {
    }

    public void setedge(String name) {
    }

    public void setdimansionsheet(String dimansionsheet) {
    }

    public void setdetail(String dimansionsheet) {
    }
    public void setid(String id) {
    }

    /**
     * cutAdapter shows this value in the row's numberpart text view.
     */
    public String getPartnumber() {
        return partnumber;
    }

    public void setPartnumber(String partnumber) {
        this.partnumber = partnumber;
    }
    public void setdate(String id) {
    }

    public String getprojectname() {
        return projectname;
    }

    public String getsheet() {
        return sheet;
    }

    public String getedge() {
        return edge;
    }

    public String getdimansionsheet() {
        return dimansionsheet;
    }
    public String getticknessedge() {
        return ticknessedge;
    }

    public String getdetail() {
        return detail;
    }
    public String getid() {
        return id;
    }

    public String getdate() {
        return date;
    }
}
