/*
 * Shows the price breakdown for one lesson, takes payment through a UPI app via EasyUpiPayment and
 * records the result in Firestore. The lesson details arrive in static fields that must be set
 * before the activity starts; onCreate checks them and closes the screen if any is missing.
 * processPayment fills the screen and builds the order number from the count of the user's
 * existing orders, enabling the buttons only once that number exists. The UPI listener passes a
 * status code to handleTransaction. For a success it writes access and transaction records, then
 * writes the order through addToOrderList, ending with a dialog that closes the screen.
 */
package com.caltevik.online.edu;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.shreyaspatil.EasyUpiPayment.EasyUpiPayment;
import com.shreyaspatil.EasyUpiPayment.listener.PaymentStatusListener;
import com.shreyaspatil.EasyUpiPayment.model.TransactionDetails;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class PaymentActivity extends AppCompatActivity {
    /**
     * Set by the caller before launch. Because these fields are static, the values stay set for
     * the next launch unless overwritten.
     */
    static long initialPrice;
    static long discount;
    static String lessonName;
    static String subjectName;
    static long validity;
    static String pathLink;
    /**
     * Net amount in whole rupees after the discount, worked out in processPayment.
     */
    long finalPrice;
    String orderNumber;
    /**
     * Becomes true once a UPI payment starts; after that the back key no longer closes the screen.
     */
    boolean continue_pay = false;

    TextView paymentOrderNumberTV, paymentValidityTV, paymentLessonNameTV, paymentLessonPriceTV, paymentDiscountPriceTV, paymentNetPaymentTV;
    Button paymentCashBtn, paymentUPIBtn;
    ImageView paymentBackButton;
    ProgressBar paymentProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The discount is a percentage and must be below 100. A zero price or validity, or any
        // null text, rejects the launch.
        if(initialPrice == 0 || discount >= 100 || lessonName == null || validity == 0 || pathLink == null || subjectName == null)
        {
            Toast.makeText(this, getString(R.string.payment_error), Toast.LENGTH_SHORT).show();
            finish();
        }
        else {
            processPayment();
        }
    }

    private void processPayment() {
        setContentView(R.layout.activity_payment);
        // The discount is applied in double and rounded to the nearest whole number: price 499 at
        // 15 % gives 499 - 74.85 = 424.15, so 424.
        finalPrice = Math.round(initialPrice - ((double) initialPrice * discount / 100D));
        paymentOrderNumberTV = (TextView) findViewById(R.id.paymentOrderNumberTV);
        paymentValidityTV = (TextView) findViewById(R.id.paymentValidityTV);
        paymentLessonNameTV = (TextView) findViewById(R.id.paymentLessonNameTV);
        paymentLessonPriceTV = (TextView) findViewById(R.id.paymentLessonPriceTV);
        paymentDiscountPriceTV = (TextView) findViewById(R.id.paymentDiscountPriceTV);
        paymentNetPaymentTV = (TextView) findViewById(R.id.paymentNetPaymentTV);
        paymentCashBtn = (Button) findViewById(R.id.paymentCashBtn);
        paymentUPIBtn = (Button) findViewById(R.id.paymentUPIBtn);
        paymentProgressBar = (ProgressBar) findViewById(R.id.paymentProgressBar);
        paymentBackButton = (ImageView) findViewById(R.id.paymentBackButton);
        paymentLessonNameTV.setText(lessonName + " of " + subjectName);
        paymentLessonPriceTV.setText("₹ " + initialPrice);
        paymentDiscountPriceTV.setText(discount + " %");
        paymentNetPaymentTV.setText("₹ " + finalPrice);
        paymentValidityTV.setText(validity + " " + getString(R.string.validity_time_unit));
        // The back button stays disabled until the order-count read below finishes in either
        // listener; the payment buttons are enabled there too.
        paymentBackButton.setEnabled(false);
        FirebaseFirestore.getInstance().collection("users").document(FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber().substring(1)).collection("orders").get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
            @Override
            public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                // The order number is the phone key, a dash and the next order's position padded
                // to five digits. With 3 existing orders it ends in -00004.
                orderNumber = FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber().substring(1) + "-" + generateSuffix(queryDocumentSnapshots.size() + 1);
                paymentOrderNumberTV.setText(orderNumber);
                paymentProgressBar.setVisibility(View.GONE);
                paymentCashBtn.setEnabled(true);
                paymentUPIBtn.setEnabled(true);
                paymentBackButton.setEnabled(true);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // If the count cannot be read, the order is numbered as if it were the first,
                // ending in -00001.
                orderNumber = FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber().substring(1) + "-" + generateSuffix(1);
                paymentOrderNumberTV.setText(orderNumber);
                paymentProgressBar.setVisibility(View.GONE);
                paymentCashBtn.setEnabled(true);
                paymentUPIBtn.setEnabled(true);
                paymentBackButton.setEnabled(true);
            }
        });
        // finalPrice is read when the button is tapped, and it is already set above by then.
        paymentUPIBtn.setOnClickListener(view -> handleUPIPayment(finalPrice));
        paymentBackButton.setOnClickListener(view -> finish());
        // Cash payment only shows an informational dialog; nothing is recorded.
        paymentCashBtn.setOnClickListener(view -> {
            AlertDialog.Builder alertBuilder1 = new AlertDialog.Builder(PaymentActivity.this);
            alertBuilder1.setMessage(getResources().getString(R.string.pay_with_cash_msg));
            alertBuilder1.setPositiveButton(getResources().getString(R.string.ok), (dialog, which) -> {
            });
            AlertDialog alert1 = alertBuilder1.create();
            alert1.show();
        });
    }

    /**
     * The amount is sent as a string with ".00" appended, so 424 becomes "424.00". orderNumber
     * serves as both transaction id and reference id, so it must be set before this runs. The UPI
     * button being enabled only in the count-read listeners ensures that.
     */
    public void handleUPIPayment(long amount)
    {
        continue_pay = true;
        String payment_description = "For " + lessonName + " of " + subjectName;
        EasyUpiPayment easyUpiPayment = new EasyUpiPayment.Builder().with(PaymentActivity.this).setPayeeVpa("sample.payee@upi").setPayeeName(getString(R.string.upi_name)).setTransactionId(orderNumber).setTransactionRefId(orderNumber).setDescription(payment_description).setAmount(amount + ".00").build();
        easyUpiPayment.startPayment();
        // The callbacks map to the codes handleTransaction reads: 1 success, 2 submitted, 3
        // failed, 4 cancelled.
        easyUpiPayment.setPaymentStatusListener(new PaymentStatusListener() {
            @Override
            public void onTransactionSuccess() {
                handleTransaction(1);
            }

            @Override
            public void onTransactionSubmitted() {
                handleTransaction(2);
            }

            @Override
            public void onTransactionFailed() {
                handleTransaction(3);
            }

            @Override
            public void onTransactionCancelled() {
                handleTransaction(4);
            }

            // No UPI app was found: only a dialog is shown, and continue_pay stays true.
            @Override
            public void onAppNotFound() {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(PaymentActivity.this);
                alertBuilder.setMessage(getResources().getString(R.string.upi_app_not_found));
                alertBuilder.setPositiveButton(getResources().getString(R.string.ok), (dialog, which) -> {
                    //do nothing
                });
                AlertDialog alert = alertBuilder.create();
                alert.show();
            }

            @Override
            public void onTransactionCompleted(TransactionDetails transactionDetails) {
            }
        });
    }

    /**
     * Marks the screen busy, then builds the order fields shared by every outcome. Only codes 1, 3
     * and 4 write anything. For code 2 no branch matches, so the progress bar stays shown and the
     * buttons stay disabled.
     */
    public void handleTransaction(int status) {
        paymentProgressBar.setVisibility(View.VISIBLE);
        paymentCashBtn.setEnabled(false);
        paymentUPIBtn.setEnabled(false);
        paymentBackButton.setEnabled(false);
        Map<String , Object> map = new HashMap<>();
        map.put("via", "UPI");
        map.put("for", lessonName + " of " + subjectName);
        map.put("price", finalPrice);
        map.put("time", System.currentTimeMillis());
        if(status == 1) {
            map.put("link", pathLink);
            map.put("validity", validity);
            map.put("status", "Successful");
            // The expiry is now plus validity days. It is stored both on the order and on the
            // paid-access document named by pathLink.
            Calendar expireDate = Calendar.getInstance();
            expireDate.add(Calendar.DAY_OF_YEAR, (int) validity);
            Map<String, Object> paymentMap = new HashMap<>();
            map.put("expire", expireDate.getTimeInMillis());
            paymentMap.put("expire", expireDate.getTimeInMillis());
            // The order is written only after the paid-access write completes, whether that write
            // succeeded or failed.
            FirebaseFirestore.getInstance().collection("users").document(FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber().substring(1)).collection("paid-access").document(pathLink).set(paymentMap).addOnCompleteListener(task -> addToOrderList(map, status));
            Map<String , Object> transactionMap = new HashMap<>();
            transactionMap.put("via", "upi");
            transactionMap.put("amt", finalPrice);
            transactionMap.put("phno", FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber().substring(1));
            // The document id is epoch seconds, a dash and the phone key. This write runs
            // alongside the other two, and nothing waits on it.
            String doc_id = (System.currentTimeMillis() / 1000) + "-" + FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber().substring(1);
            FirebaseFirestore.getInstance().collection("transactions").document(doc_id).set(transactionMap);
        }
        else if(status == 3) {
            map.put("status", "Failed");
            addToOrderList(map, status);
        }
        else if(status == 4) {
            map.put("status", "Cancelled");
            addToOrderList(map, status);
        }
    }

    /**
     * Stores the order under orderNumber, so a second call with the same number overwrites the
     * first record. On success it re-enables the controls and, for codes 1, 3 and 4, shows a
     * non-cancelable dialog whose OK closes the screen.
     */
    public void addToOrderList(Map<String , Object> map , int status) {
        FirebaseFirestore.getInstance().collection("users").document(FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber().substring(1)).collection("orders").document(orderNumber).set(map).addOnSuccessListener(aVoid -> {
            paymentProgressBar.setVisibility(View.GONE);
            paymentCashBtn.setEnabled(true);
            paymentUPIBtn.setEnabled(true);
            paymentBackButton.setEnabled(true);
            if(status == 1) {
                AlertDialog.Builder alertBuilder1 = new AlertDialog.Builder(PaymentActivity.this);
                alertBuilder1.setMessage(getResources().getString(R.string.transaction_success));
                alertBuilder1.setCancelable(false);
                alertBuilder1.setPositiveButton(getResources().getString(R.string.ok), (dialog, which) -> {
                    finish();
                });
                AlertDialog alert1 = alertBuilder1.create();
                alert1.show();
            }
            else if(status == 3) {
                AlertDialog.Builder alertBuilder1 = new AlertDialog.Builder(PaymentActivity.this);
                alertBuilder1.setMessage(getResources().getString(R.string.transaction_failed));
                alertBuilder1.setCancelable(false);
                alertBuilder1.setPositiveButton(getResources().getString(R.string.ok), (dialog, which) -> {
                    finish();
                });
                AlertDialog alert1 = alertBuilder1.create();
                alert1.show();
            }
            else if(status == 4)
            {
                AlertDialog.Builder alertBuilder1 = new AlertDialog.Builder(PaymentActivity.this);
                alertBuilder1.setMessage(getResources().getString(R.string.transaction_cancelled));
                alertBuilder1.setCancelable(false);
                alertBuilder1.setPositiveButton(getResources().getString(R.string.ok), (dialog, which) -> {
                    finish();
                });
                AlertDialog alert1 = alertBuilder1.create();
                alert1.show();
            }
        });
    }

    /**
     * Left-pads a positive number with zeros to five digits: 7 gives "00007" and 42 gives "00042".
     * From 10000 up the digits are returned unpadded, since suffix is always empty.
     */
    public String generateSuffix(int length) {
        String suffix = "";
        if(length < 10) return ("0000" + length);
        else if(length < 100) return ("000" + length);
        else if(length < 1000) return ("00" + length);
        else if(length < 10000) return ("0" + length);
        return suffix + length;
    }

    @Override
    public void onBackPressed() {
        // Once a UPI payment has started, back does nothing; the screen then closes only through
        // the result dialogs.
        if(!continue_pay)
            finish();
    }
}
