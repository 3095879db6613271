/*
 * Holds a product's payment details in mutable fields with defaults: empty strings for text, "0"
 * for the price and amount strings, 0.0f for amount and 1 for count. Every setter ignores input it
 * treats as unset, that is strings flagged by StringUtils.isNullOrEmpty and numbers at or below
 * zero. A field therefore keeps its default or its last accepted value, and no setter can return
 * it to empty or zero. toString joins all eleven fields into one line.
 */
package com.drataro.commonsdk.protocols.models;

import com.drataro.commonsdk.common.StringUtils;

public class ProductPayInfo {
    // 商品Id
    // Product Id(item id)
    private String productId        = "";
    // 真实商品Id
    // Real product Id
    private String realProductId    = "";
    // 商品名称
    // Product name(item name)
    private String productName      = "";
    // 商品描述
    // Product description
    private String productDesc      = "";
    // 货币单位
    // Currency(USD, JPY, CNY, KRW, etc...)
    private String currency         = "";
    // 商品价格
    // Product price
    private String productPrice     = "0";
    // 商品金额
    // Product amount
    private String productAmount    = "0";
    // 付款金额
    // Payment amount
    private float amount           = 0.0f;
    // 能购买商品的数量
    // Quantity of merchandise available
    private int productCount        = 1;
    // 额外信息
    // Additional information
    private String extraPayload     = "";
    // 回调地址
    // Notify your callback url
    private String callbackUrl      = "";

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        // Example: setProductId("") after setProductId("sku1") leaves "sku1" in place, because the
        // early return skips the assignment; the other string setters behave the same way.
        if (StringUtils.isNullOrEmpty(productId)) {
            return;
        }
        this.productId = productId;
    }

    public String getRealProductId() {
        return realProductId;
    }

    public void setRealProductId(String realProductId) {
        if (StringUtils.isNullOrEmpty(realProductId)) {
            return;
        }
        this.realProductId = realProductId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        if (StringUtils.isNullOrEmpty(productName)) {
            return;
        }
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        if (StringUtils.isNullOrEmpty(productDesc)) {
            return;
        }
        this.productDesc = productDesc;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        if (StringUtils.isNullOrEmpty(currency)) {
            return;
        }
        this.currency = currency;
    }

    public String getProductPrice() {
        return productPrice;
    }

    /**
     * The price is kept as a String with no numeric check, so any non-empty text such as "abc" is
     * stored; only null or empty input is dropped.
     */
    public void setProductPrice(String productPrice) {
        if (StringUtils.isNullOrEmpty(productPrice)) {
            return;
        }
        this.productPrice = productPrice;
    }

    public String getProductAmount() {
        return productAmount;
    }

    /**
     * Same rule as the price: the amount string stays "0" until some non-empty text arrives.
     */
    public void setProductAmount(String productAmount) {
        if (StringUtils.isNullOrEmpty(productAmount)) {
            return;
        }
        this.productAmount = productAmount;
    }

    public float getAmount() {
        return amount;
    }

    /**
     * Rejects zero and negatives, so amount only ever moves from 0.0f to a positive value:
     * setAmount(-1f) leaves 0.0f, while setAmount(9.99f) stores 9.99f. NaN fails the <= 0 test, so
     * it is stored.
     */
    public void setAmount(float amount) {
        if (amount <= 0) {
            return;
        }
        this.amount = amount;
    }

    public int getProductCount() {
        return productCount;
    }

    /**
     * Zero and negative counts are dropped, so through this setter the count stays at 1 or above,
     * starting from its default of 1.
     */
    public void setProductCount(int productCount) {
        if (productCount <= 0) {
            return;
        }
        this.productCount = productCount;
    }

    public String getExtraPayload() {
        return extraPayload;
    }

    /**
     * A rejected payload keeps the previous one, so an object reused across purchases keeps an
     * older payload when an empty one is passed.
     */
    public void setExtraPayload(String extraPayload) {
        if (StringUtils.isNullOrEmpty(extraPayload)) {
            return;
        }
        this.extraPayload = extraPayload;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public void setCallbackUrl(String callbackUrl) {
        if (StringUtils.isNullOrEmpty(callbackUrl)) {
            return;
        }
        this.callbackUrl = callbackUrl;
    }

    @Override
    public String toString() {
        // Floats print in Java's own form, so amount 9.99f shows as 9.99, and the string fields
        // appear unquoted.
        return "ProductPayInfo [ productId=" + productId + " , " +
                "realProductId="    + realProductId + " , " +
                "productName="      + productName + " , " +
                "productDesc="      + productDesc + " , " +
                "currency="         + currency + " , " +
                "productPrice="     + productPrice + " , " +
                "productAmount="    + productAmount + " , " +
                "amount="           + amount + " , " +
                "productCount="     + productCount + " , " +
                "extraPayload="     + extraPayload + " , " +
                "callbackUrl="      + callbackUrl + " ]";
    }
}
