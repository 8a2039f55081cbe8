/*
 * Holds one chat message: sender name, sender number, text and a timestamp in epoch milliseconds.
 */
package com.evvetor.easybusiness_online_b2b_app.model;

import java.util.Date;

public class MChat {
    private String USERNAME, USERPNUM, USERMSG;
    private long MSGTIME;

    public MChat(String USERNAME, String USERPNUM, String USERMSG) {
        this.USERNAME = USERNAME;
        this.USERPNUM = USERPNUM;
        this.USERMSG = USERMSG;
        // Stamped with the device clock at construction, so a message built now and sent later
        // keeps its creation time.
        this.MSGTIME = new Date().getTime();
    }

    /**
     * The no-argument form leaves the strings null and MSGTIME 0 until the setters fill them in.
     */
    public MChat() {
    }

    public String getUSERNAME() {
        return USERNAME;
    }

    public String getUSERPNUM() {
        return USERPNUM;
    }

    public String getUSERMSG() {
        return USERMSG;
    }

    public long getMSGTIME() {
        return MSGTIME;
    }

    public void setUSERNAME(String USERNAME) {
        this.USERNAME = USERNAME;
    }

    public void setUSERPNUM(String USERPNUM) {
        this.USERPNUM = USERPNUM;
    }

    public void setUSERMSG(String USERMSG) {
        this.USERMSG = USERMSG;
    }

    public void setMSGTIME(long MSGTIME) {
        this.MSGTIME = MSGTIME;
    }
}
