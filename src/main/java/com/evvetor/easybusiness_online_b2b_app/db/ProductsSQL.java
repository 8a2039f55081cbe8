/*
 * Holds one cart line as twelve strings that mirror CartDatabase's columns other than the id.
 * CartDatabase reads these through the getters when inserting and fills them through the setters
 * when reading rows back.
 */
package com.evvetor.easybusiness_online_b2b_app.db;

public class ProductsSQL {

    private String SQL_PID;
    private String SQL_NAME;
    private String SQL_MODEL;
    private String SQL_HSN;
    private String SQL_GST;
    private String SQL_PRICE;
    private String SQL_GSTPRICE;
    private String SQL_QTY;
    private String SQL_DIS;
    /**
     * Stored in the imgurl column.
     */
    private String SQL_IMG;
    /**
     * Stored in the prod_total_price column.
     */
    private String SQL_PTP;
    /**
     * Stored in the prod_grand_total column.
     */
    private String SQL_GTP;

    /**
     * Used by getAllOrders; every field stays null until its setter runs.
     */
    public ProductsSQL() {
    }

    /**
     * All twelve arguments are strings, so passing them out of order still compiles; the order
     * must match the field list.
     */
    public ProductsSQL(String SQL_PID, String SQL_NAME, String SQL_MODEL, String SQL_HSN, String SQL_GST, String SQL_PRICE, String SQL_GSTPRICE, String SQL_QTY, String SQL_DIS, String SQL_IMG, String SQL_PTP, String SQL_GTP) {
        this.SQL_PID = SQL_PID;
        this.SQL_NAME = SQL_NAME;
        this.SQL_MODEL = SQL_MODEL;
        this.SQL_HSN = SQL_HSN;
        this.SQL_GST = SQL_GST;
        this.SQL_PRICE = SQL_PRICE;
        this.SQL_GSTPRICE = SQL_GSTPRICE;
        this.SQL_QTY = SQL_QTY;
        this.SQL_DIS = SQL_DIS;
        this.SQL_IMG = SQL_IMG;
        this.SQL_PTP = SQL_PTP;
        this.SQL_GTP = SQL_GTP;
    }

    public String getSQL_PID() {
        return SQL_PID;
    }

    public String getSQL_NAME() {
        return SQL_NAME;
    }

    public String getSQL_MODEL() {
        return SQL_MODEL;
    }

    public String getSQL_HSN() {
        return SQL_HSN;
    }

    /**
     * Returned as text even though the gst column is declared INTEGER.
     */
    public String getSQL_GST() {
        return SQL_GST;
    }

    public String getSQL_PRICE() {
        return SQL_PRICE;
    }

    public String getSQL_GSTPRICE() {
        return SQL_GSTPRICE;
    }

    public String getSQL_QTY() {
        return SQL_QTY;
    }

    public String getSQL_DIS() {
        return SQL_DIS;
    }

    public String getSQL_IMG() {
        return SQL_IMG;
    }

    public String getSQL_PTP() {
        return SQL_PTP;
    }

    public String getSQL_GTP() {
        return SQL_GTP;
    }

    /**
     * Setters only assign; no value is checked, trimmed or converted.
     */
    public void setSQL_PID(String SQL_PID) {
        this.SQL_PID = SQL_PID;
    }

    public void setSQL_NAME(String SQL_NAME) {
        this.SQL_NAME = SQL_NAME;
    }

    public void setSQL_MODEL(String SQL_MODEL) {
        this.SQL_MODEL = SQL_MODEL;
    }

    public void setSQL_HSN(String SQL_HSN) {
        this.SQL_HSN = SQL_HSN;
    }

    public void setSQL_GST(String SQL_GST) {
        this.SQL_GST = SQL_GST;
    }

    public void setSQL_PRICE(String SQL_PRICE) {
        this.SQL_PRICE = SQL_PRICE;
    }

    public void setSQL_GSTPRICE(String SQL_GSTPRICE) {
        this.SQL_GSTPRICE = SQL_GSTPRICE;
    }

    public void setSQL_QTY(String SQL_QTY) {
        this.SQL_QTY = SQL_QTY;
    }

    public void setSQL_DIS(String SQL_DIS) {
        this.SQL_DIS = SQL_DIS;
    }

    public void setSQL_IMG(String SQL_IMG) {
        this.SQL_IMG = SQL_IMG;
    }

    public void setSQL_PTP(String SQL_PTP) {
        this.SQL_PTP = SQL_PTP;
    }

    public void setSQL_GTP(String SQL_GTP) {
        this.SQL_GTP = SQL_GTP;
    }
}
