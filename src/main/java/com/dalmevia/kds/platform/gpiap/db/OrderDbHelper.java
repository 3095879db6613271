/*
 * Creates the local SQLite database orders.db with one orders table whose column names come from
 * OrderEntry. SQLiteOpenHelper calls onCreate when the database is first opened.
 */
package com.dalmevia.kds.platform.gpiap.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class OrderDbHelper extends SQLiteOpenHelper {
  private static final String DATABASE_NAME = "orders.db";
  private static final int DATABASE_VERSION = 1;

  public OrderDbHelper(Context context) {
    // Passing null for the factory uses the default cursor factory. SQLiteOpenHelper compares
    // DATABASE_VERSION with the version stored in the file to choose between onCreate and
    // onUpgrade.
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    // _id is assigned automatically and _state defaults to 0. User, order, product id and name,
    // game id, both channel columns and the time stamp are NOT NULL, so an insert missing any of
    // them fails. The other columns may be null, and amount is stored as text.
    db.execSQL("CREATE TABLE " + OrderEntry.TABLE_NAME + " (" +
        OrderEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
        OrderEntry._STATE + " INTEGER NOT NULL DEFAULT 0, " +
        OrderEntry.USER_ID + " VARCHAR NOT NULL, " +
        OrderEntry.PLAYER_ID + " VARCHAR, " +
        OrderEntry.SERVER_ID + " VARCHAR, " +
        OrderEntry.ORDER_ID + " VARCHAR NOT NULL, " +
        OrderEntry.PRODUCT_ID + " VARCHAR NOT NULL, " +
        OrderEntry.PRODUCT_NAME + " VARCHAR NOT NULL, " +
        OrderEntry.PAYLOAD + " TEXT, " +
        OrderEntry.AMOUNT + " VARCHAR, " +
        OrderEntry.CURRENCY + " VARCHAR, " +
        OrderEntry.TRANSACTION_ID + " VARCHAR, " +
        OrderEntry.PURCHASE_DATA + " TEXT, " +
        OrderEntry.DATA_SIGNATURE + " TEXT, " +
        OrderEntry.GAME_ID + " VARCHAR NOT NULL, " +
        OrderEntry.PACKAGE_CHANNEL + " VARCHAR NOT NULL, " +
        OrderEntry.CHANNEL + " VARCHAR NOT NULL, " +
        OrderEntry._TIME_STAMP + " TIMESTAMP NOT NULL" +
        ");");
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  }
}
