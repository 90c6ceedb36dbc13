/*
 * Starts UPI donations through EasyUpiPayment. Each fixed-amount button handler and the
 * custom-amount dialog end in donate, which builds a payment request with a fresh transaction ID,
 * launches it and attaches a status listener that answers success, failure and a missing UPI app
 * with alert dialogs. Back presses are ignored, so only the close handler or the OK button of the
 * success dialog finishes the screen.
 */
package com.caltevik.online.edu;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.shreyaspatil.EasyUpiPayment.EasyUpiPayment;
import com.shreyaspatil.EasyUpiPayment.listener.PaymentStatusListener;
import com.shreyaspatil.EasyUpiPayment.model.TransactionDetails;

public class DonationActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_donation);
    }

    /**
     * The View parameter matches the layout onClick signature and is not used; each handler just
     * passes its fixed rupee amount to donate.
     */
    public void donateRupees20(View view) {
        donate(20);
    }

    public void donateRupees50(View view) {
        donate(50);
    }

    public void donateRupees100(View view) {
        donate(100);
    }

    public void donateRupees200(View view) {
        donate(200);
    }

    public void donateRupees500(View view) {
        donate(500);
    }

    /**
     * Opens a title-less input dialog whose button validates the typed amount before donating. On
     * any error the dialog stays open and the message is shown on the field itself.
     */
    public void donateRupeesMore(View view) {
        Dialog dialog=new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_input_edit_text);
        dialog.show();
        TextInputEditText amountText=dialog.findViewById(R.id.inputDialogBoxET);
        TextView dialogTitle=dialog.findViewById(R.id.inputDialogBoxTV);
        Button addBtn=dialog.findViewById(R.id.inputDialogBoxBtn);
        dialogTitle.setText(getString(R.string.donation_title));
        addBtn.setOnClickListener(v -> {
            String amount=amountText.getText().toString();
            if(amount.equals("")){
                amountText.setError("Please provide amount for Donation");
                amountText.requestFocus();
                return;
            }
            int value;
            try {
                // Non-numeric text, decimals such as "20.5" and values beyond int range all land
                // in this catch.
                value=Integer.parseInt(amount);
            } catch (NumberFormatException e) {
                amountText.setError("Please provide a valid amount for Donation");
                amountText.requestFocus();
                return;
            }
            // The minimum equals the smallest fixed button; "15" is rejected here, and so is a
            // negative such as "-5", which parses without error.
            if(value<20){
                amountText.setError("Please donate at least 20 rupees.");
                amountText.requestFocus();
                return;
            }
            dialog.dismiss();
            donate(value);
        });
    }

    public void donate(int amount) {
        // The ID is the current epoch milliseconds, a dash and a random 0 to 9999; for example
        // 5000 ms and Math.random() 0.4821 give "5000-4821". It serves as both transaction ID and
        // reference ID.
        String transactionId = System.currentTimeMillis() + "-" + (int)(Math.random() * 10000);
        // The amount is sent as a two-decimal string, so 50 becomes "50.00"; the payee name and
        // the description come from string resources.
        EasyUpiPayment easyUpiPayment = new EasyUpiPayment.Builder()
                .with(this)
                .setPayeeVpa("payee@upi")
                .setPayeeName(getString(R.string.upi_name))
                .setTransactionId(transactionId)
                .setTransactionRefId(transactionId)
                .setDescription("Donate "+getString(R.string.app_name))
                .setAmount(amount+".00")
                .build();
        easyUpiPayment.startPayment();
        // The completed, submitted and cancelled callbacks are empty, so those outcomes change
        // nothing on screen.
        easyUpiPayment.setPaymentStatusListener(new PaymentStatusListener() {
            @Override
            public void onTransactionCompleted(TransactionDetails transactionDetails) {

            }

            @Override
            public void onTransactionSuccess() {
                // Only this dialog's OK button closes the activity after a payment.
                AlertDialog.Builder builder= new AlertDialog.Builder(DonationActivity.this);
                builder.setMessage(getResources().getString(R.string.donation_successful));
                builder.setPositiveButton(getResources().getString(R.string.ok), (dialog, which) -> finish());
                builder.create().show();
            }

            @Override
            public void onTransactionSubmitted() {

            }

            @Override
            public void onTransactionFailed() {
                // The OK button only dismisses the failure dialog, so the user stays on the screen
                // and can pick another amount.
                AlertDialog.Builder builder= new AlertDialog.Builder(DonationActivity.this);
                builder.setMessage(getResources().getString(R.string.donation_failed));
                builder.setPositiveButton(getResources().getString(R.string.ok), (dialog, which) ->{} );
                builder.create().show();
            }

            @Override
            public void onTransactionCancelled() {

            }

            @Override
            public void onAppNotFound() {
                AlertDialog.Builder builder= new AlertDialog.Builder(DonationActivity.this);
                builder.setMessage(getResources().getString(R.string.upi_app_not_found));
                builder.setPositiveButton(getResources().getString(R.string.ok), (dialog, which) ->{} );
                builder.create().show();
            }
        });
    }

    /**
     * Overriding without calling super makes back presses do nothing here.
     */
    @Override
    public void onBackPressed() {
    }

    public void close(View view) {
        finish();
    }
}
