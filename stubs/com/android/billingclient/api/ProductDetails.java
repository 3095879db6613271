// Stand-in for Google Play Billing's ProductDetails: an in-app product of the stand-in's catalogue with its one-time offer.
package com.android.billingclient.api;

public class ProductDetails {
    private final String productId, title, description;
    private final OneTimePurchaseOfferDetails offer;

    ProductDetails(String productId, String title, String description, String formattedPrice, long priceMicros, String currency) {
        this.productId = productId;
        this.title = title;
        this.description = description;
        this.offer = new OneTimePurchaseOfferDetails(formattedPrice, priceMicros, currency);
    }

    public String getProductId() { return productId; }

    public String getTitle() { return title; }

    public String getDescription() { return description; }

    /**
     * Never null here; Play gives null for products without a one-time offer, such as
     * subscriptions.
     */
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() { return offer; }

    @Override
    public String toString() { return "ProductDetails{productId=" + productId + ", title=" + title + ", price=" + offer.formattedPrice + "}"; }

    public static class OneTimePurchaseOfferDetails {
        private final String formattedPrice, currency;
        private final long priceMicros;

        OneTimePurchaseOfferDetails(String formattedPrice, long priceMicros, String currency) {
            this.formattedPrice = formattedPrice;
            this.priceMicros = priceMicros;
            this.currency = currency;
        }

        public String getFormattedPrice() { return formattedPrice; }

        public long getPriceAmountMicros() { return priceMicros; }

        public String getPriceCurrencyCode() { return currency; }
    }
}
