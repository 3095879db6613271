package com.dalmevia.kds.platform.gpiap.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.Purchase;
import com.dalmevia.kds.core.config.CPSChannelConfig;
import com.dalmevia.kds.core.payment.FFOrder;
import com.drataro.commonsdk.common.PlainLogger;
import com.dalmevia.kds.global.account.CpsAccount;
import com.dalmevia.kds.platform.CpsSdk;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class OperateDatabase {

    private static final String TAG = "OperateDatabase#";

    /**
     * Replaced by each method with the handle it just opened, so closeDatabase closes whichever
     * handle was obtained last.
     */
    private volatile SQLiteDatabase db;
    /**
     * Set at most once, under the instance lock in createDbHelper; it stays null if construction
     * throws.
     */
    private volatile OrderDbHelper mDbHelper;

    // define the projection

    private final String[] projection = new String[]{
            "user_id",
            "player_id",
            "game_id",
            "server_id",
            "package_channel",
            "channel",
            "order_id",
            "payload",
            "amount",
            "currency",
            "transaction_id",
            "product_id",
            "product_name",
            "purchase_data",
            "data_signature"
    };

    /**
     * The holder class is initialised on the first call, so the JVM's class-initialisation lock
     * makes creation lazy and single.
     */
    public static OperateDatabase getInstance() {
        return OperateDatabaseHolder.__INSTANCE;
    }

    private static final class OperateDatabaseHolder {
        private static final OperateDatabase __INSTANCE = new OperateDatabase();
    }


    private OperateDatabase() {

    }

    /**
     * The lock and null check mean only one helper is ever built. The application context is used
     * so the helper does not hold a shorter-lived context. Failures are swallowed, leaving every
     * other method in its not-ready return path.
     */
    public void createDbHelper(final Context context) {
        synchronized (this) {
            try {
                if (mDbHelper == null) {
                    mDbHelper = new OrderDbHelper(context.getApplicationContext());
                }
            } catch (Throwable ignored) {
            }
        }
    }

    // insert an new order into db

    public long insertOrder(FFOrder order) {
        PlainLogger.d(TAG + "insertOrder(...) called");
        if (mDbHelper == null) return -1;

        long newRowId = -1;
        try {
            // Gets the data repository in write mode
            db = mDbHelper.getWritableDatabase();

            // Create a new map of values, where column names are the keys
            ContentValues values = new ContentValues();
            // String.valueOf turns a null field into the text "null". player_id, server_id,
            // payload, amount and currency are stored as-is, so a null there stays SQL NULL.
            values.put("user_id", String.valueOf(order.getUserId()));
            values.put("player_id", order.getPlayerId());
            values.put("server_id", order.getServerId());
            values.put("order_id", String.valueOf(order.getOrderId()));
            values.put("product_id", String.valueOf(order.getProductId()));
            values.put("product_name", String.valueOf(order.getProductName()));
            values.put("payload", order.getPayload());
            values.put("amount", order.getAmount());
            values.put("currency", order.getCurrency());
            values.put("game_id", String.valueOf(order.getGameId()));
            values.put("package_channel", String.valueOf(order.getPackage_channel()));
            values.put("channel", String.valueOf(order.getChannel()));
            // Stored in seconds, so 1700000000123 ms becomes 1700000000; every later sort on
            // _time_stamp compares these second values.
            long current_time = System.currentTimeMillis() / 1000;
            values.put("_time_stamp", current_time);

            // Insert the new row, returning the primary key value of the new row
            newRowId = db.insert("orders", null, values);
        } catch (Throwable e) {
            PlainLogger.e(TAG + "insertOrder(...) called with error:" + e);
        }

        if (newRowId != -1) {
            PlainLogger.d(TAG + "successfully inserted the order:" + order);
        } else {
            PlainLogger.e(TAG + "failed to insert the order:" + order);
        }

        return newRowId;
    }

    // update an specific order based on the purchase/primary_key

    public int updateOrder(final Purchase purchase) {
        PlainLogger.d(TAG + "updateOrder(...) called");

        if (mDbHelper == null) {
            return -1;
        }

        // Despite its name, this ends up holding the number of rows db.update changed, or -1 when
        // the update is never reached.
        int rowId = -1;
        try {
            db = mDbHelper.getWritableDatabase();

            // New value for one column
            ContentValues values = new ContentValues();
            values.put("transaction_id", purchase.getOrderId());
            values.put("purchase_data", purchase.getOriginalJson());
            values.put("data_signature", purchase.getSignature());
            long current_time = System.currentTimeMillis() / 1000;
            values.put("_time_stamp", current_time);
            // change the status to success
            values.put("_state", 1);

            AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();

            if (accountIdentifiers != null) {

                String obfuscatedAccountId = accountIdentifiers.getObfuscatedAccountId();

                if (!TextUtils.isEmpty(obfuscatedAccountId)) {
                    String selection = "order_id" + " = ?";
                    String[] selectionArgs = {obfuscatedAccountId};
                    rowId = db.update("orders", values, selection, selectionArgs);
                } else {
                    // If no such row exists the id is -1, the update matches nothing and the
                    // method returns 0.
                    int id = queryLastInvalidOrderIndex(db, purchase);

                    String selection = "_id" + " = ?";
                    String[] selectionArgs = {String.valueOf(id)};

                    rowId = db.update("orders", values, selection, selectionArgs);
                }

            } else {
                int id = queryLastInvalidOrderIndex(db, purchase);

                String selection = "_id" + " = ?";
                String[] selectionArgs = {String.valueOf(id)};

                rowId = db.update("orders", values, selection, selectionArgs);
            }
        } catch (Throwable e) {
            PlainLogger.e(TAG + "updateOrder(...) called with error:" + e);
        }

        return rowId;
    }

    // query an order based on the specific orderId

    public FFOrder queryOrderByOrderId(final String orderId) {

        PlainLogger.d(TAG + "queryOrderByOrderId(...) called");

        if (mDbHelper == null) {
            return null;
        }

        if (TextUtils.isEmpty(orderId)) {
            return null;
        }

        FFOrder order = null;
        Cursor cursor = null;
        try {
            db = mDbHelper.getReadableDatabase();

            String selection = "order_id" + " = ?";
            String[] selectionArgs = {orderId};

            // Only the first matching row is turned into an order; null is returned when none
            // match or the query throws.
            cursor = db.query("orders", projection, selection, selectionArgs, null, null, null);

            if (cursor.moveToFirst()) {
                order = createOrderBasedOnTheCursor(cursor);
            }
        } catch (Throwable e) {
            PlainLogger.e(TAG + "queryOrderByOrderId(...) called with error:" + e);
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Throwable ignored) {
            }
        }

        return order;
    }

    // get order based on the specific google purchase

    public FFOrder queryOrder(final Purchase purchase) {
        PlainLogger.d(TAG + "queryOrder(...) called");

        if (mDbHelper == null) {
            return null;
        }

        if (purchase == null) {
            return null;
        }

        FFOrder order = null;
        Cursor cursor = null;

        try {
            db = mDbHelper.getReadableDatabase();

            boolean isFound = false;

            String obfuscatedOrderId;
            AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
            if (accountIdentifiers != null && !TextUtils.isEmpty(accountIdentifiers.getObfuscatedAccountId())) {
                obfuscatedOrderId = accountIdentifiers.getObfuscatedAccountId();
            } else {
                obfuscatedOrderId = "";
            }

            // Ids of length 1 or less are skipped here and in the payload lookup below.
            if (!TextUtils.isEmpty(obfuscatedOrderId) && obfuscatedOrderId.length() > 1) {

                // find the target order based on the obfuscatedOrderId

                String selection = "order_id" + " = ?";
                String[] selectionArgs = {obfuscatedOrderId};
                cursor = db.query("orders", projection, selection, selectionArgs, null, null, null);

                if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                    order = createOrderBasedOnTheCursor(cursor);
                    isFound = true;

                    PlainLogger.d(TAG + "has found the target order using obfuscatedOrderId:" + obfuscatedOrderId);
                }
            }

            if (!isFound) {

                // Second attempt: the developer payload is matched against order_id.
                String googleDeveloperPayload = purchase.getDeveloperPayload();
                PlainLogger.d(TAG + "theGoogleDeveloperPayload: " + googleDeveloperPayload);

                if (!TextUtils.isEmpty(googleDeveloperPayload) && googleDeveloperPayload.length() > 1) {

                    // find the target order using the developer payload as the orderId

                    PlainLogger.w(TAG + "try find the target order using theGoogleDeveloperPayload:" + googleDeveloperPayload);

                    String selection = "order_id" + " = ?";
                    String[] selectionArgs = {googleDeveloperPayload};
                    cursor = db.query("orders", projection, selection, selectionArgs, null, null, null);

                    if (cursor != null) {
                        if (cursor.getCount() > 0) {
                            if (cursor.moveToFirst()) {
                                order = createOrderBasedOnTheCursor(cursor);
                                isFound = true;

                                PlainLogger.d(TAG + "has found the target order using theGoogleDeveloperPayload:" + googleDeveloperPayload);
                            }
                        }
                    }
                }
            }

            if (!isFound) {

                // get the latest valid order of the same product

                PlainLogger.w(TAG + "try find the target order using the productId and state");

                // Third attempt: the newest row for this product that already has _state 1. This
                // can return an order that was matched to an earlier purchase.
                String selection = "_state" + " = 1" + " AND " +
                        "product_id" + " = ?";
                // Only the first product of the purchase is used. An empty product list throws,
                // and the catch leaves the result null.
                String[] selectionArgs = {purchase.getProducts().get(0)};

                cursor = db.query("orders", projection, selection, selectionArgs, null, null,
                        "_time_stamp" + " DESC");

                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        if (cursor.moveToFirst()) {
                            order = createOrderBasedOnTheCursor(cursor);
                            isFound = true;

                            PlainLogger.d(TAG + "has found the target order using using the productId and state");
                        }
                    }
                }
            }

            // With no stored row, an order is built from the purchase and current session, so the
            // result is null only when something above throws.
            if (!isFound) {
                order = createOrderBasedOnPurchase(purchase);
            }

        } catch (Throwable e) {
            PlainLogger.e(TAG + "queryOrder(...) called with error:" + e);
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Throwable ignored) {
            }
        }

        return order;
    }

    // get all order which the state is valid

    public synchronized List<FFOrder> queryValidOrders() {
        PlainLogger.d(TAG + "queryValidOrders(...) called");

        final List<FFOrder> validOrderList = new ArrayList<>();

        if (mDbHelper == null) {
            return validOrderList;
        }

        Cursor cursor = null;

        try {
            db = mDbHelper.getReadableDatabase();

            String selection = "_state" + " = 1";
            // Newest first by _time_stamp. An exception partway through the loop returns the
            // orders read so far.
            cursor = db.query("orders", projection, selection, null, null, null,
                    "_time_stamp" + " DESC");

            while (cursor.moveToNext()) {
                validOrderList.add(createOrderBasedOnTheCursor(cursor));
            }
        } catch (Throwable e) {
            PlainLogger.e(TAG + "queryValidOrders(...) called with error:" + e);
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Throwable ignored) {
            }
        }

        return validOrderList;
    }

    // query the id of the latest invalid order with the same product

    private int queryLastInvalidOrderIndex(final SQLiteDatabase database, final Purchase purchase) {

        PlainLogger.d(TAG + "queryLastInvalidOrderIndex(...) called");

        int previousId = -1;

        Cursor cursor = null;

        try {

            // _state 0 rows are orders not yet matched to a purchase. The newest for the first
            // product is picked, and -1 is returned when none exist or the query fails.
            String selection = "_state" + " = 0" + " AND " +
                    "product_id" + " = ?";
            String[] selectionArgs = {purchase.getProducts().get(0)};


            // Runs on the database handle the caller already opened instead of opening another
            // one.
            cursor = database.query("orders", new String[]{"_id"}, selection, selectionArgs, null, null,
                    "_time_stamp" + " DESC");

            if (cursor.moveToFirst()) {
                previousId = cursor.getInt(cursor.getColumnIndex("_id"));
            }
        } catch (Throwable e) {
            PlainLogger.e(TAG + "queryLastInvalidOrderIndex(...) called with error:" + e);
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Throwable ignored) {
            }
        }

        return previousId;
    }

    // delete an specific order based on the orderId

    public void deleteOrder(final String orderId) {
        PlainLogger.d(TAG + "deleteOrder(...) called with orderId:" + orderId);

        if (mDbHelper == null) {
            return;
        }

        try {
            db = mDbHelper.getWritableDatabase();

            String selection = "order_id" + " = ?";
            String[] selectionArgs = {orderId};

            // Removes every row carrying this order id, not just the first.
            db.delete("orders", selection, selectionArgs);
        } catch (Throwable e) {
            PlainLogger.e(TAG + "deleteOrder(...) called with error:" + e);
        }
    }

    // get time stamp of the order based on the orderId

    public long getTimestampForOrderId(final String orderId) {

        PlainLogger.d(TAG + "getTimestampForOrderId(...) called with orderId:" + orderId);

        long timeStamp = 0;

        if (mDbHelper == null) {
            return timeStamp;
        }

        Cursor cursor = null;
        try {
            db = mDbHelper.getReadableDatabase();

            String selection = "order_id" + " = ?";
            String[] selectionArgs = {orderId};

            cursor = db.query("orders", new String[]{"_time_stamp"},
                    selection, selectionArgs, null, null, null);

            if (cursor.moveToNext()) {
                // Returned in the seconds written at insert or update time; 0 means no row was
                // found or the helper is missing.
                timeStamp = cursor.getLong(cursor.getColumnIndex("_time_stamp"));
            }
        } catch (Throwable e) {
            PlainLogger.e(TAG + "getTimestampForOrderId(...) called with error:" + e);
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Throwable ignored) {
            }
        }

        return timeStamp;
    }

    private FFOrder createOrderBasedOnTheCursor(Cursor cursor) {
        PlainLogger.d(TAG + "createOrderBasedOnTheCursor(...) called");
        FFOrder order = new FFOrder();

        if (cursor == null) return order;

        // Each column has its own try, so one bad column leaves only that field unset; product id
        // and name share a try, and so do the two channel columns.
        try {
            order.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
        } catch (Throwable ignored) {
        }
        try {
            order.setPlayerId(cursor.getString(cursor.getColumnIndex("player_id")));
        } catch (Throwable ignored) {
        }
        try {
            order.setServerId(cursor.getString(cursor.getColumnIndex("server_id")));
        } catch (Throwable ignored) {
        }
        try {
            order.setOrderId(cursor.getString(cursor.getColumnIndex("order_id")));
        } catch (Throwable ignored) {
        }
        try {
            order.setProductId(cursor.getString(cursor.getColumnIndex("product_id")));
            order.setProductName(cursor.getString(cursor.getColumnIndex("product_name")));
        } catch (Throwable ignored) {
        }
        try {
            order.setPayload(cursor.getString(cursor.getColumnIndex("payload")));
        } catch (Throwable ignored) {
        }
        try {
            // The amount is read as text and parsed. A NULL column makes parseFloat throw, so the
            // amount stays at FFOrder's default.
            float amount = Float.parseFloat(cursor.getString(cursor.getColumnIndex("amount")));
            order.setAmount(amount);
        } catch (Throwable ignored) {
        }
        try {
            order.setCurrency(cursor.getString(cursor.getColumnIndex("currency")));
        } catch (Throwable ignored) {
        }
        try {
            order.setTransactionId(cursor.getString(cursor.getColumnIndex("transaction_id")));
        } catch (Throwable ignored) {
        }
        try {
            // The receipt is rebuilt as JSON. A null column value makes JSONObject.put drop that
            // key rather than store null.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("purchase_data", cursor.getString(cursor.getColumnIndex(
                    "purchase_data")));
            jsonObject.put("data_signature", cursor.getString(cursor.getColumnIndex(
                    "data_signature")));
            order.setReceipt(jsonObject);
        } catch (Throwable ignored) {
        }

        try {
            order.setGameId(cursor.getString(cursor.getColumnIndex("game_id")));
        } catch (Throwable ignored) {
        }

        try {
            order.setPackage_channel(cursor.getString(cursor.getColumnIndex("package_channel")));
            order.setChannel(cursor.getString(cursor.getColumnIndex("channel")));
        } catch (Throwable ignored) {
        }

        return order;
    }


    private FFOrder createOrderBasedOnPurchase(Purchase purchase) {
        PlainLogger.d(TAG + "createOrderBasedOnPurchase(...) called");
        FFOrder order = new FFOrder();

        try {
            // User, player and server come from the current session because no stored row exists
            // for this purchase.
            order.setUserId(CpsAccount.getInstance().getCurrentUserInfo().getUserId());
            order.setPlayerId(CpsSdk.getPlayer().getPlayerId());
            order.setServerId(CpsSdk.getPlayer().getServerId());
            AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
            if (accountIdentifiers != null && !TextUtils.isEmpty(accountIdentifiers.getObfuscatedAccountId())) {
                order.setOrderId(accountIdentifiers.getObfuscatedAccountId());
            }
        } catch (Throwable ignored) {
        }
        try {
            order.setProductId(purchase.getProducts().get(0));
            // The purchase has no product title here, so the first product id is used as the name
            // too.
            order.setProductName(purchase.getProducts().get(0));
        } catch (Throwable ignored) {
        }
        try {
            // String.valueOf turns a null store order id into the text "null".
            order.setTransactionId(String.valueOf(purchase.getOrderId()));
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("purchase_data", purchase.getOriginalJson());
            jsonObject.put("data_signature", purchase.getSignature());
            order.setReceipt(jsonObject);
        } catch (Throwable ignored) {
        }

        // These lines are outside any try, so an exception here propagates to queryOrder's catch,
        // which then returns null.
        order.setGameId(CpsSdk.getInstance().getConfig().getGameId());
        order.setChannel(CPSChannelConfig.getInstance().getChannel());
        order.setPackage_channel(CPSChannelConfig.getInstance().getChannel());

        return order;
    }

    public void closeDatabase() {
        // Closes only the last handle stored in db. The helper is kept, and SQLiteOpenHelper
        // reopens a closed database on the next get call.
        if (db != null) {
            db.close();
        }
    }

}
