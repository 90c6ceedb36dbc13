// Stand-in for com.shreyaspatil.EasyUpiPayment.EasyUpiPayment (not the real library): a billing stand-in that never
// takes money. Every payment is answered as failed, on the main looper after startPayment() returns.
package com.shreyaspatil.EasyUpiPayment;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.shreyaspatil.EasyUpiPayment.listener.PaymentStatusListener;
import com.shreyaspatil.EasyUpiPayment.model.TransactionDetails;

public final class EasyUpiPayment {
    private final Builder request;
    private PaymentStatusListener listener;

    private EasyUpiPayment(Builder request) {
        this.request = request;
    }

    public void setPaymentStatusListener(PaymentStatusListener listener) {
        this.listener = listener;
    }

    public void startPayment() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            listener.onTransactionCompleted(new TransactionDetails(request.transactionId, request.transactionRefId,
                    request.amount, "FAILURE"));
            listener.onTransactionFailed();
        });
    }

    /** The payment request; payee and description are taken as given and go nowhere. */
    public static final class Builder {
        private String transactionId, transactionRefId, amount;

        public Builder with(Activity activity) {
            return this;
        }

        public Builder setPayeeVpa(String vpa) {
            return this;
        }

        public Builder setPayeeName(String name) {
            return this;
        }

        public Builder setTransactionId(String id) {
            transactionId = id;
            return this;
        }

        public Builder setTransactionRefId(String refId) {
            transactionRefId = refId;
            return this;
        }

        public Builder setDescription(String description) {
            return this;
        }

        public Builder setAmount(String amount) {
            this.amount = amount;
            return this;
        }

        public EasyUpiPayment build() {
            return new EasyUpiPayment(this);
        }
    }
}
