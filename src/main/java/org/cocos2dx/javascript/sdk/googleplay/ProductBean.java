package org.cocos2dx.javascript.sdk.googleplay;

/**
 * One product as the scripts receive it: BttBillingClient sends a list of these as JSON, with the
 * field names as keys.
 */
public class ProductBean {
    private String name;
    private String productId;
    private String price;
    private long price_amount_micros;
    private String price_currency_code;

    public void setName(String name) {
        this.name = name;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPrice_amount_micros(long price_amount_micros) {
        this.price_amount_micros = price_amount_micros;
    }

    public void setPrice_currency_code(String price_currency_code) {
        this.price_currency_code = price_currency_code;
    }
}
