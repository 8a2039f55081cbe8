/*
 * Keeps cart lines in a local SQLite table of product fields, with an auto-increment id as the
 * key. Callers add a line with insProducts, ask whether any line exists with checkTable, and read
 * every line back as ProductsSQL objects with getAllOrders. Each call opens its database through
 * getWritableDatabase. Values go in and come out as strings, while SQLite applies each column's
 * declared type affinity.
 */
package com.evvetor.easybusiness_online_b2b_app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class CartDatabase extends SQLiteOpenHelper {

    private static final String DB_NAME = "EasyBusiness_Easyordering";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs, which drops the
     * cart table and its rows.
     */
    private static final int DB_VERSION = 1;
    private static final String TABLE_NAME = "products"; // Table Name
    /**
     * Filled by SQLite; getAllOrders does not read it, since ProductsSQL has no id field.
     */
    private static final String TCID = "id"; // table column names
    private static final String TCPID = "pid"; // table column names
    private static final String TCNAME = "name"; // table column names
    private static final String TCMODEL = "model"; // table column names
    private static final String TCHSN = "hsn"; // table column names
    private static final String TCGST = "gst"; // table column names
    private static final String TCPRICE = "price"; // table column names
    private static final String TCGSTPRICE = "gstprice"; // table column names
    private static final String TCQTY = "qty"; // table column names
    private static final String TCDIS = "dis"; // table column names
    private static final String TCIMG = "imgurl"; // table column names
    /**
     * Column for the line total, held in ProductsSQL as PTP; the next column, the grand total, is
     * GTP.
     */
    private static final String TPTP = "prod_total_price"; // table column names
    private static final String TCGTP = "prod_grand_total"; // table column names
    /**
     * Reused by checkTable and insProducts; getAllOrders uses its own locals instead.
     */
    private Cursor cursor;
    private SQLiteDatabase db;

    public CartDatabase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Numeric fields are declared INTEGER, so text that reads as a number is stored as a
        // number, and getString later returns its text form.
        String CREATE_TABLE = " CREATE TABLE "+TABLE_NAME+ "( " + TCID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                +TCPID+" VARCHAR, " + TCNAME+" VARCHAR, "+TCMODEL+" VARCHAR, "+TCHSN+" VARCHAR, "+TCGST+" INTEGER, "
                +TCPRICE+" INTEGER, "+TCGSTPRICE+" INTEGER, "+TCQTY+" INTEGER, "+TCDIS+" INTEGER, "
                +TCIMG+" TEXT, "+TPTP+" VARCHAR, "
                +TCGTP+" VARCHAR  )";

        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any schema change discards every stored cart line before the table is rebuilt.
        db.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME);

        // create tables again
        onCreate(db);
    }

    /**
     * Adds a new row on every call, even for a product id already in the table, so quantities are
     * not merged. The row id or -1 that insert returns is not passed back to the caller.
     */
    public void insProducts(ProductsSQL productsSQL){

        db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put(TCPID,productsSQL.getSQL_PID());
        values.put(TCNAME,productsSQL.getSQL_NAME());
        values.put(TCMODEL,productsSQL.getSQL_MODEL());
        values.put(TCHSN,productsSQL.getSQL_HSN());
        values.put(TCGST,productsSQL.getSQL_GST());
        values.put(TCPRICE,productsSQL.getSQL_PRICE());
        values.put(TCGSTPRICE,productsSQL.getSQL_GSTPRICE());
        values.put(TCQTY,productsSQL.getSQL_QTY());
        values.put(TCDIS,productsSQL.getSQL_DIS());
        values.put(TCIMG,productsSQL.getSQL_IMG());
        values.put(TPTP,productsSQL.getSQL_PTP());
        values.put(TCGTP,productsSQL.getSQL_GTP());

        db.insert(TABLE_NAME,null,values);
        // Closes the handle opened above after the single insert.
        db.close();
    }

    /**
     * Returns true when the table holds at least one row. COUNT(*) always yields one row, so
     * moveToFirst has a value to read even on an empty table, where the count is 0 and the result
     * is false.
     */
    public boolean checkTable(){
        db = this.getWritableDatabase();

        cursor = db.rawQuery("SELECT COUNT(*) FROM "+TABLE_NAME,null);
        if (cursor != null){
            cursor.moveToFirst();
            int count = cursor.getInt(0);
            if (count>0){
                cursor.close();
                return true;
            }
            cursor.close();
        }
        return false;
    }

    /**
     * Reads every row into a new list. With no ORDER BY, row order is left to SQLite, and an empty
     * table gives an empty list.
     */
    public List<ProductsSQL> getAllOrders(){
        List<ProductsSQL> listWishList = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT  * FROM "+TABLE_NAME;
        Cursor cursor1 = db.rawQuery(query,null);
        if (cursor1.moveToFirst()){
            do {
                ProductsSQL productsSQL = new ProductsSQL();
                // Columns are found by name, so reading does not depend on their order in the
                // table.
                productsSQL.setSQL_PID(cursor1.getString(cursor1.getColumnIndex(TCPID)));
                productsSQL.setSQL_NAME(cursor1.getString(cursor1.getColumnIndex(TCNAME)));
                productsSQL.setSQL_MODEL(cursor1.getString(cursor1.getColumnIndex(TCMODEL)));
                productsSQL.setSQL_HSN(cursor1.getString(cursor1.getColumnIndex(TCHSN)));
                productsSQL.setSQL_GST(cursor1.getString(cursor1.getColumnIndex(TCGST)));
                productsSQL.setSQL_PRICE(cursor1.getString(cursor1.getColumnIndex(TCPRICE)));
                productsSQL.setSQL_GSTPRICE(cursor1.getString(cursor1.getColumnIndex(TCGSTPRICE)));
                productsSQL.setSQL_QTY(cursor1.getString(cursor1.getColumnIndex(TCQTY)));
                productsSQL.setSQL_DIS(cursor1.getString(cursor1.getColumnIndex(TCDIS)));
                productsSQL.setSQL_IMG(cursor1.getString(cursor1.getColumnIndex(TCIMG)));
                productsSQL.setSQL_PTP(cursor1.getString(cursor1.getColumnIndex(TPTP)));
                productsSQL.setSQL_GTP(cursor1.getString(cursor1.getColumnIndex(TCGTP)));
                listWishList.add(productsSQL);
            }while (cursor1.moveToNext());
        }
        cursor1.close();
        return listWishList;
    }

}
