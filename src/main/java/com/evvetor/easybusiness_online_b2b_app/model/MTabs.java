/*
 * Pairs a TABID with a TABNAME, both strings set in that constructor order and replaceable through
 * setters without any checks.
 */
package com.evvetor.easybusiness_online_b2b_app.model;

public class MTabs {

    private String TABID;
    private String TABNAME;

    public MTabs(String TABID, String TABNAME) {
        this.TABID = TABID;
        this.TABNAME = TABNAME;
    }

    public String getTABID() {
        return TABID;
    }

    public String getTABNAME() {
        return TABNAME;
    }

    public void setTABID(String TABID) {
        this.TABID = TABID;
    }

    public void setTABNAME(String TABNAME) {
        this.TABNAME = TABNAME;
    }
}
