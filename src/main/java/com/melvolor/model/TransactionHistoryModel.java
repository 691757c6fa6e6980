package com.melvolor.model;

/**
 * One Moov money transaction. It is also posted back as it is to confirm a pending payment.
 */
public class TransactionHistoryModel {
    private String orderId;
    private String amount;
    /**
     * Milliseconds since the epoch, as text.
     */
    private String createdAt;
    private String paymentType;
    private String status;

    public String getOrderId() {
        return orderId;
    }

    public String getAmount() {
        return amount;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Status is the only field with a setter, so it is the only part callers can change before the
     * model is posted back.
     */
    public void setStatus(String status) {
        this.status = status;
    }
}
