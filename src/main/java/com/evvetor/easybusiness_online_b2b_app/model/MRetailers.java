/*
 * Holds nine strings describing one store, in constructor order STOREUID, STORENAME, STORECITY,
 * STOREPNUM, STORESTATUS, STORETHEME, STOREPCOLOR, STOREPDCOLOR, STORETYPE, with a getter and
 * setter for each.
 */
package com.evvetor.easybusiness_online_b2b_app.model;

public class MRetailers {

    /**
     * These are package-private fields, so code in this package can bypass the accessors; values
     * stay exactly as given, with no parsing or checks.
     */
    String STOREUID, STORENAME, STORECITY, STOREPNUM, STORESTATUS, STORETHEME, STOREPCOLOR, STOREPDCOLOR, STORETYPE;

    /**
     * All nine parameters are String, so swapping two compiles without error; the order here must
     * match every caller.
     */
    public MRetailers(String STOREUID, String STORENAME, String STORECITY, String STOREPNUM, String STORESTATUS, String STORETHEME, String STOREPCOLOR, String STOREPDCOLOR, String STORETYPE) {
        this.STOREUID = STOREUID;
        this.STORENAME = STORENAME;
        this.STORECITY = STORECITY;
        this.STOREPNUM = STOREPNUM;
        this.STORESTATUS = STORESTATUS;
        this.STORETHEME = STORETHEME;
        this.STOREPCOLOR = STOREPCOLOR;
        this.STOREPDCOLOR = STOREPDCOLOR;
        this.STORETYPE = STORETYPE;
    }

    public String getSTOREUID() {
        return STOREUID;
    }

    public String getSTORENAME() {
        return STORENAME;
    }

    public String getSTORECITY() {
        return STORECITY;
    }

    public String getSTOREPNUM() {
        return STOREPNUM;
    }

    public String getSTORESTATUS() {
        return STORESTATUS;
    }

    public String getSTORETHEME() {
        return STORETHEME;
    }

    /**
     * Colour values are returned as stored text; turning them into colours, and coping with
     * malformed ones, is left to the caller.
     */
    public String getSTOREPCOLOR() {
        return STOREPCOLOR;
    }

    public String getSTOREPDCOLOR() {
        return STOREPDCOLOR;
    }

    public String getSTORETYPE() {
        return STORETYPE;
    }

    public void setSTOREUID(String STOREUID) {
        this.STOREUID = STOREUID;
    }

    public void setSTORENAME(String STORENAME) {
        this.STORENAME = STORENAME;
    }

    public void setSTORECITY(String STORECITY) {
        this.STORECITY = STORECITY;
    }

    public void setSTOREPNUM(String STOREPNUM) {
        this.STOREPNUM = STOREPNUM;
    }

    /**
     * STORESTATUS is free text; this class does not restrict it to any set of values.
     */
    public void setSTORESTATUS(String STORESTATUS) {
        this.STORESTATUS = STORESTATUS;
    }

    public void setSTORETHEME(String STORETHEME) {
        this.STORETHEME = STORETHEME;
    }

    public void setSTOREPCOLOR(String STOREPCOLOR) {
        this.STOREPCOLOR = STOREPCOLOR;
    }

    public void setSTOREPDCOLOR(String STOREPDCOLOR) {
        this.STOREPDCOLOR = STOREPDCOLOR;
    }

    public void setSTORETYPE(String STORETYPE) {
        this.STORETYPE = STORETYPE;
    }
}
