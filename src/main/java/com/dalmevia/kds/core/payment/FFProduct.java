/*
 * Mutable bean with a getter and setter per field and no checks; all strings start null and amount
 * starts at 0. The same type goes to a store plugin's pay and comes back in the
 * GlobalPayListener's localized product list, so no field can be assumed to be filled.
 */
package com.dalmevia.kds.core.payment;

/**
 * A store product as the game asks for it and as the store describes it.
 * realProductId is the store's id when the game sells one product under another id.
 */
public class FFProduct {
    private String productId;
    /**
     * May stay null; nothing in this class falls back to productId when it is unset.
     */
    private String realProductId;
    private String title;
    private String description;
    private String currency;
    /**
     * Kept as text while amount is a float; nothing here derives one from the other, so the two
     * can disagree.
     */
    private String price;
    private String payload;
    private float amount;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getRealProductId() {
        return realProductId;
    }

    public void setRealProductId(String realProductId) {
        this.realProductId = realProductId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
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

    @Override
    public String toString() {
        // Prints all eight fields; unset ones show as null.
        return "FFProduct{productId='" + productId + "', realProductId='" + realProductId + "', title='" + title
                + "', description='" + description + "', price='" + price + "', currency='" + currency
                + "', amount=" + amount + ", payload='" + payload + "'}";
    }
}
