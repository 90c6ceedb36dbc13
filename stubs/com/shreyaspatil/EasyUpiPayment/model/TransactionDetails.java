// Stand-in for com.shreyaspatil.EasyUpiPayment.model.TransactionDetails (not the real library): what a payment
// attempt reported.
package com.shreyaspatil.EasyUpiPayment.model;

public final class TransactionDetails {
    private final String transactionId;
    private final String transactionRefId;
    private final String amount;
    private final String status;

    public TransactionDetails(String transactionId, String transactionRefId, String amount, String status) {
        this.transactionId = transactionId;
        this.transactionRefId = transactionRefId;
        this.amount = amount;
        this.status = status;
    }
}
