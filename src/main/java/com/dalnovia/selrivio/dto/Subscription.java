/*
 * Holds one purchase record. The constructor sets every field once and no setters exist, so an
 * instance only ever returns the values it was built with. Fields are private but not final, so
 * that fixed state rests on this class never gaining mutators.
 */
package com.dalnovia.selrivio.dto;

public class Subscription {
    private String skuId;
    private String orderId;
    private String purchaseToken;
    private long purchaseTime;
    private int purchaseState;
    private boolean isAcknowledged;
    private boolean autoRenewing;

    /**
     * Each argument is stored as given with no checks, so null strings, a zero time or any
     * purchaseState int pass straight through to the getters.
     */
    public Subscription(String skuId, String orderId, String purchaseToken,
                        long purchaseTime, int purchaseState, boolean isAcknowledged,
                        boolean autoRenewing) {
        this.skuId = skuId;
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.purchaseTime = purchaseTime;
        this.purchaseState = purchaseState;
        this.isAcknowledged = isAcknowledged;
        this.autoRenewing = autoRenewing;
    }

    public String getOrderId() {
        return orderId;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getSkuId() {
        return skuId;
    }

    public boolean isAcknowledged() {
        return isAcknowledged;
    }

    public boolean isAutoRenewing() {
        return autoRenewing;
    }
}
