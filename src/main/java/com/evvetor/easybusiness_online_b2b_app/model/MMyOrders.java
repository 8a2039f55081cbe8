/*
 * Holds five strings for one order entry, OID, ONO, OTOTAL, OSTATUS and ODATE, in that constructor
 * order.
 */
package com.evvetor.easybusiness_online_b2b_app.model;

public class MMyOrders {
    /**
     * ODATE and OTOTAL are kept as received text; nothing here parses a date or number, so sorting
     * or summing must convert them first.
     */
    private String OID, ONO, OTOTAL, OSTATUS, ODATE;

    public MMyOrders(String OID, String ONO, String OTOTAL, String OSTATUS, String ODATE) {
        this.OID = OID;
        this.ONO = ONO;
        this.OTOTAL = OTOTAL;
        this.OSTATUS = OSTATUS;
        this.ODATE = ODATE;
    }

    public String getOID() {
        return OID;
    }

    public String getONO() {
        return ONO;
    }

    public String getOTOTAL() {
        return OTOTAL;
    }

    public String getOSTATUS() {
        return OSTATUS;
    }

    public String getODATE() {
        return ODATE;
    }

    public void setOID(String OID) {
        this.OID = OID;
    }

    public void setONO(String ONO) {
        this.ONO = ONO;
    }

    public void setOTOTAL(String OTOTAL) {
        this.OTOTAL = OTOTAL;
    }

    public void setOSTATUS(String OSTATUS) {
        this.OSTATUS = OSTATUS;
    }

    public void setODATE(String ODATE) {
        this.ODATE = ODATE;
    }
}
