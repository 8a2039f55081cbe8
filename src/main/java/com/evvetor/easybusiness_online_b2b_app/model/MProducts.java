/*
 * Holds twelve strings for one product, in constructor order PID, PNAME, PMODEL, PHSN, PGST,
 * PPRICE, PTOTPRICE, PDIS, PIMG, PQTY, PWEIGHT, NOGSTPRICE; the fields, constructor and accessors
 * match MProductsTwo one for one, but Java treats the two as unrelated types.
 */
package com.evvetor.easybusiness_online_b2b_app.model;

public class MProducts {
    /**
     * Prices, quantity and weight stay strings exactly as given; nothing here parses or validates
     * them, so a caller computing totals must convert them and handle empty or non-numeric text
     * itself.
     */
    private String PID, PNAME, PMODEL, PHSN, PGST, PPRICE, PTOTPRICE, PDIS, PIMG, PQTY, PWEIGHT, NOGSTPRICE;

    /**
     * With twelve String parameters a swapped pair still compiles, so call sites must follow the
     * field order above exactly.
     */
    public MProducts(String PID, String PNAME, String PMODEL, String PHSN, String PGST, String PPRICE, String PTOTPRICE, String PDIS, String PIMG, String PQTY, String PWEIGHT, String NOGSTPRICE) {
        this.PID = PID;
        this.PNAME = PNAME;
        this.PMODEL = PMODEL;
        this.PHSN = PHSN;
        this.PGST = PGST;
        this.PPRICE = PPRICE;
        this.PTOTPRICE = PTOTPRICE;
        this.PDIS = PDIS;
        this.PIMG = PIMG;
        this.PQTY = PQTY;
        this.PWEIGHT = PWEIGHT;
        this.NOGSTPRICE = NOGSTPRICE;
    }

    public String getPID() {
        return PID;
    }

    public String getPNAME() {
        return PNAME;
    }

    public String getPMODEL() {
        return PMODEL;
    }

    public String getPHSN() {
        return PHSN;
    }

    public String getPGST() {
        return PGST;
    }

    public String getPPRICE() {
        return PPRICE;
    }

    public String getPTOTPRICE() {
        return PTOTPRICE;
    }

    public String getPDIS() {
        return PDIS;
    }

    public String getPIMG() {
        return PIMG;
    }

    public String getPQTY() {
        return PQTY;
    }

    public String getPWEIGHT() {
        return PWEIGHT;
    }

    public String getNOGSTPRICE() {
        return NOGSTPRICE;
    }

    public void setPID(String PID) {
        this.PID = PID;
    }

    public void setPNAME(String PNAME) {
        this.PNAME = PNAME;
    }

    public void setPMODEL(String PMODEL) {
        this.PMODEL = PMODEL;
    }

    public void setPHSN(String PHSN) {
        this.PHSN = PHSN;
    }

    public void setPGST(String PGST) {
        this.PGST = PGST;
    }

    public void setPPRICE(String PPRICE) {
        this.PPRICE = PPRICE;
    }

    public void setPTOTPRICE(String PTOTPRICE) {
        this.PTOTPRICE = PTOTPRICE;
    }

    public void setPDIS(String PDIS) {
        this.PDIS = PDIS;
    }

    public void setPIMG(String PIMG) {
        this.PIMG = PIMG;
    }

    /**
     * Changing PQTY does not recompute PTOTPRICE or any other field; every setter touches only its
     * own value.
     */
    public void setPQTY(String PQTY) {
        this.PQTY = PQTY;
    }

    public void setPWEIGHT(String PWEIGHT) {
        this.PWEIGHT = PWEIGHT;
    }

    public void setNOGSTPRICE(String NOGSTPRICE) {
        this.NOGSTPRICE = NOGSTPRICE;
    }
}
