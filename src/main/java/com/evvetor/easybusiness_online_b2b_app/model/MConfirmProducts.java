/*
 * Carries six strings for one product row, in constructor order PNAME, PQTY, PIMG, PCGST, PSGST,
 * PTOTAL; quantities and amounts stay strings, so any arithmetic or formatting is up to the
 * caller.
 */
package com.evvetor.easybusiness_online_b2b_app.model;

public class MConfirmProducts {
    /**
     * Fields have package access, so classes in this package can read and write them without the
     * accessors.
     */
    String PNAME, PQTY, PIMG, PCGST, PSGST, PTOTAL;

    /**
     * Every argument is a String, so two swapped values still compile; the call order must match
     * the field list.
     */
    public MConfirmProducts(String PNAME, String PQTY, String PIMG, String PCGST, String PSGST, String PTOTAL) {
        this.PNAME = PNAME;
        this.PQTY = PQTY;
        this.PIMG = PIMG;
        this.PCGST = PCGST;
        this.PSGST = PSGST;
        this.PTOTAL = PTOTAL;
    }

    public String getPNAME() {
        return PNAME;
    }

    public String getPQTY() {
        return PQTY;
    }

    public String getPIMG() {
        return PIMG;
    }

    public String getPCGST() {
        return PCGST;
    }

    public String getPSGST() {
        return PSGST;
    }

    public String getPTOTAL() {
        return PTOTAL;
    }

    public void setPNAME(String PNAME) {
        this.PNAME = PNAME;
    }

    public void setPQTY(String PQTY) {
        this.PQTY = PQTY;
    }

    public void setPIMG(String PIMG) {
        this.PIMG = PIMG;
    }

    public void setPCGST(String PCGST) {
        this.PCGST = PCGST;
    }

    public void setPSGST(String PSGST) {
        this.PSGST = PSGST;
    }

    public void setPTOTAL(String PTOTAL) {
        this.PTOTAL = PTOTAL;
    }
}
