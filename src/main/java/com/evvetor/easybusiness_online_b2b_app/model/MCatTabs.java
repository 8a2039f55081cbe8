/*
 * Holds one id and display name pair, both as strings, set through the constructor and changeable
 * through setters with no checks or conversion.
 */
package com.evvetor.easybusiness_online_b2b_app.model;

public class MCatTabs {
    private String CID;
    private String CNAME;

    public MCatTabs(String CID, String CNAME) {
        this.CID = CID;
        this.CNAME = CNAME;
    }

    public String getCID() {
        return CID;
    }

    public String getCNAME() {
        return CNAME;
    }

    public void setCID(String CID) {
        this.CID = CID;
    }

    public void setCNAME(String CNAME) {
        this.CNAME = CNAME;
    }
}
