/*
 * Plain holder for four category strings passed in constructor order CID, CNAME, CPRO, CIMG; no
 * value is checked, parsed or converted, so nulls and empty strings pass through unchanged.
 */
package com.evvetor.easybusiness_online_b2b_app.model;

public class MCategory {

    /**
     * All four share one declaration and start as whatever the constructor received.
     */
    private String CID, CNAME, CPRO, CIMG;

    public MCategory(String CID, String CNAME, String CPRO, String CIMG) {
        this.CID = CID;
        this.CNAME = CNAME;
        this.CPRO = CPRO;
        this.CIMG = CIMG;
    }

    public String getCID() {
        return CID;
    }

    public String getCNAME() {
        return CNAME;
    }

    public String getCPRO() {
        return CPRO;
    }

    public String getCIMG() {
        return CIMG;
    }

    public void setCID(String CID) {
        this.CID = CID;
    }

    public void setCNAME(String CNAME) {
        this.CNAME = CNAME;
    }

    public void setCPRO(String CPRO) {
        this.CPRO = CPRO;
    }

    public void setCIMG(String CIMG) {
        this.CIMG = CIMG;
    }
}
