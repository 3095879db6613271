/*
 * Mutable bean with a getter and setter per field and no checks; every string and the receipt
 * start null, and amount starts at 0. Identity rests on orderId alone, so two orders with
 * different products or amounts but one order id count as the same order. Two orders that both
 * lack an order id are equal too, because Objects.equals(null, null) is true.
 */
package com.dalmevia.kds.core.payment;

import org.json.JSONObject;

import java.util.Objects;

/**
 * A payment order as the SDK and its payment server know it.
 * Two orders are equal when their order ids are: BillingManager compares the order it is
 * verifying with the stored ones this way.
 */
public class FFOrder {
    private String userId;
    private String playerId;
    private String serverId;
    /**
     * The only field that equals and hashCode read; changing it on an order held in a HashSet or
     * used as a HashMap key changes its hash, and the collection no longer finds it.
     */
    private String orderId;
    private String productId;
    private String productName;
    private String payload;
    /**
     * A float, so amounts with many decimal digits are held approximately; it is separate from
     * currency and nothing here converts it.
     */
    private float amount;
    private String currency;
    private String transactionId;
    private String channel;
    private String gameId;
    private String package_channel;
    /**
     * Not part of equals, hashCode or toString.
     */
    private JSONObject receipt;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPlayerId() {
        return playerId;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getPackage_channel() {
        return package_channel;
    }

    public void setPackage_channel(String package_channel) {
        this.package_channel = package_channel;
    }

    public JSONObject getReceipt() {
        return receipt;
    }

    public void setReceipt(JSONObject receipt) {
        this.receipt = receipt;
    }

    @Override
    public boolean equals(Object o) {
        // Checks identity first, then type; instanceof is false for null, so equals(null) is false
        // without reading orderId.
        return this == o || o instanceof FFOrder && Objects.equals(orderId, ((FFOrder) o).orderId);
    }

    @Override
    public int hashCode() {
        // Objects.hashCode gives 0 for a null order id, which matches the null-equals-null case of
        // equals.
        return Objects.hashCode(orderId);
    }

    @Override
    public String toString() {
        // Prints every field except the receipt.
        return "FFOrder{orderId='" + orderId + "', productId='" + productId + "', productName='" + productName
                + "', amount=" + amount + ", currency='" + currency + "', transactionId='" + transactionId
                + "', userId='" + userId + "', playerId='" + playerId + "', serverId='" + serverId
                + "', payload='" + payload + "', gameId='" + gameId + "', channel='" + channel
                + "', package_channel='" + package_channel + "'}";
    }
}
