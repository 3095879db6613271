// Stand-in for Google Play Billing's Purchase: a bought in-app product with its order id, purchase token and the obfuscated ids the flow carried.
package com.android.billingclient.api;

import android.util.Base64;

import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

public class Purchase {
    public @interface PurchaseState { int PURCHASED = 1; int PENDING = 2; }

    private final String productId, orderId, purchaseToken;
    private final long purchaseTime = System.currentTimeMillis();
    private final AccountIdentifiers accountIdentifiers;
    volatile boolean acknowledged;

    Purchase(String productId, String obfuscatedAccountId, String obfuscatedProfileId) {
        Random random = new Random();
        this.productId = productId;
        this.orderId = String.format(Locale.US, "GPA.%04d-%04d-%04d-%05d", random.nextInt(10000), random.nextInt(10000), random.nextInt(10000), random.nextInt(100000));
        this.purchaseToken = UUID.randomUUID().toString().replace("-", "");
        this.accountIdentifiers = new AccountIdentifiers(obfuscatedAccountId, obfuscatedProfileId);
    }

    /**
     * Always PURCHASED here; Play's Purchase reads the state from its JSON and can report PENDING.
     */
    public int getPurchaseState() { return PurchaseState.PURCHASED; }

    public List<String> getProducts() { return Collections.singletonList(productId); }

    public String getOrderId() { return orderId; }

    public String getPurchaseToken() { return purchaseToken; }

    public AccountIdentifiers getAccountIdentifiers() { return accountIdentifiers; }

    // Payloads are not set by the flow, as with Play's current purchases.
    public String getDeveloperPayload() { return ""; }

    public String getOriginalJson() {
        try {
            return new JSONObject().put("orderId", orderId).put("productId", productId).put("purchaseTime", purchaseTime)
                    .put("purchaseState", getPurchaseState()).put("purchaseToken", purchaseToken)
                    .put("obfuscatedAccountId", accountIdentifiers.getObfuscatedAccountId())
                    .put("obfuscatedProfileId", accountIdentifiers.obfuscatedProfileId)
                    .put("acknowledged", acknowledged).toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // The stand-in holds no Play signing key: the signature is a SHA-256 digest of the purchase data.
    public String getSignature() {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(getOriginalJson().getBytes("UTF-8"));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() { return "Purchase. Json: " + getOriginalJson(); }
}
