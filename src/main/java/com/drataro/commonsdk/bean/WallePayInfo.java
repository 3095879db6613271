/*
 * Carries the order fields a game passes to the SDK when it creates a purchase, all kept as
 * strings. Every field starts as "", so a getter returns null only when that field's setter was
 * given null. The amount is the only validated field: its setter drops input that is empty or not
 * parseable as a float, and its getter parses again and falls back to "0.0". toString joins all
 * fields for logging.
 */
package com.drataro.commonsdk.bean;

import android.text.TextUtils;

/**
 * @Description: 支付订单信息，用于SDK创建订单传递信息
 */
public class WallePayInfo {

    /**
     * Every field defaults to "" rather than null, so an order that is only partly filled still
     * yields non-null strings.
     */
    private String productId = "";            // 内购商品ID
    private String realProductId = "";        // 实际商品ID
    private String productName = "";          // 购买商品名
    private String productDesc = "";          // 购买商品描述
    private String currency = "";             // 商品币种
    private String productPrice = "";         // 商品价格
    private String productAmount = "";        // 商品金额
    private String extrasParams = "";         // 订单附加信息
    private String productCunt = "";          //  购买数
    private String CBUrl = "";                 //CB地址

    /**
     * 设置商品Id
     *
     * @param productId 游戏商品Id
     */
    public void setProductId(String productId) {
        this.productId = productId;
    }

    /**
     * 设置真实商品Id
     *
     * @param productId 游戏商品Id
     */
    public void setRealProductId(String productId) {
        this.realProductId = productId;
    }

    /**
     * 设置商品名称
     *
     * @param productName 游戏中购买商品内容名称
     */
    public void setProductName(String productName) {
        this.productName = productName;
    }

    /**
     * 设置商品描述
     *
     * @param productDesc 商品内容描述
     */
    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    /**
     * 设置商品货币币种
     *
     * @param currency 商品货币币种
     */
    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /**
     * 设置商品价格
     *
     * @param productPrice 游戏中商品价格
     */
    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }

    /**
     * 设置商品金额，非数字的值被忽略
     *
     * @param productAmount 商品金额
     */
    public void setProductAmount(String productAmount) {
        // Null or "" returns early and keeps the previous amount, so the amount cannot be cleared
        // once it is set.
        if (TextUtils.isEmpty(productAmount)) return;
        try {
            // The parse result is discarded; it serves only as a check. "9.99" is stored and "abc"
            // is ignored. Java's float syntax also accepts inputs such as "NaN", "1e3" or "5f", so
            // these are stored unchanged.
            Float.parseFloat(productAmount);
            this.productAmount = productAmount;
        } catch (Throwable e) {
        }
    }

    /**
     * 设置订单附加信息
     *
     * @param extrasParams 游戏中的订单附加信息
     */
    public void setExtrasParams(String extrasParams) {
        this.extrasParams = extrasParams;
    }

    /**
     * 设置购买数
     *
     * @param cunt 购买数
     */
    public void setProductCunt(String cunt) {
        this.productCunt = cunt;
    }

    /**
     * 设置CB地址
     *
     * @param productUrl CB地址
     */
    public void setCBUrl(String productUrl) {
        this.CBUrl = productUrl;
    }

    public String getProductId() {
        return this.productId;
    }

    public String getRealProductId() {
        return this.realProductId;
    }

    public String getProductName() {
        return this.productName;
    }

    public String getProductDesc() {
        return this.productDesc;
    }

    public String getCurrency() {
        return this.currency;
    }

    public String getProductPrice() {
        return this.productPrice;
    }

    public String getProductAmount() {
        // Parses the field again because the default "" is not a number.
        try {
            Float.parseFloat(this.productAmount);
            return this.productAmount;
        } catch (Throwable e) {
            // Float.toString(0) gives "0.0". For example, with no valid amount ever set, parsing
            // "" throws and the getter returns "0.0" rather than "".
            return Float.toString(0);
        }
    }

    public String getExtrasParams() {
        return this.extrasParams;
    }

    public String getProductCunt() {
        return productCunt;
    }

    public String getCBUrl() {
        return CBUrl;
    }

    @Override
    public String toString() {
        return "WallePayInfo [ productId=" + productId +
                " , realProductId=" + realProductId +
                " , productName=" + productName +
                " , productDesc=" + productDesc +
                " , currency=" + currency + '\'' +
                " , productPrice=" + productPrice +
                " , productAmount=" + productAmount +
                " , extrasParams=" + extrasParams +
                " , productCunt=" + productCunt +
                " , CBUrl=" + CBUrl +
                " ]";
    }
}
