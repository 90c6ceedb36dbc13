// Stand-in for com.shreyaspatil.EasyUpiPayment.listener.PaymentStatusListener (not the real library): the outcome
// callbacks of a UPI payment.
package com.shreyaspatil.EasyUpiPayment.listener;

import com.shreyaspatil.EasyUpiPayment.model.TransactionDetails;

public interface PaymentStatusListener {
    void onTransactionCompleted(TransactionDetails transactionDetails);

    void onTransactionSuccess();

    void onTransactionSubmitted();

    void onTransactionFailed();

    void onTransactionCancelled();

    void onAppNotFound();
}
