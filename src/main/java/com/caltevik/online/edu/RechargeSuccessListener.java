/*
 * Bridges a Firestore document read to RechargeActivity.showAccount. The constructor captures the
 * activity and twelve views. When the read succeeds, onSuccess passes those views and the fetched
 * snapshot on in one call. The listener keeps no state of its own beyond these references, so one
 * instance serves one read, against the views it was given.
 */
package com.caltevik.online.edu;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.firestore.DocumentSnapshot;

/**
 * Forwards a Firestore success result to the RechargeActivity method below, together with the
 * views captured at construction.
 */
public final class RechargeSuccessListener implements OnSuccessListener<DocumentSnapshot> {
    /**
     * Receives the forwarded call. It is held as a strong reference, so the activity stays
     * reachable for as long as the pending task keeps this listener.
     */
    private final RechargeActivity activity;
    private final TextView studentNameTV;
    private final TextView studentAddressTV;
    private final LinearLayout studentNameLL;
    private final LinearLayout studentAddressLL;
    private final ProgressBar rechargeProgressBar;
    private final Button cancelButton;
    private final Button continueButton;
    private final Button rechargeButton;
    private final TextInputLayout rechargeAmountTL;
    private final TextView orderNumberTV;
    private final LinearLayout orderNumberLL;
    private final TextInputEditText phoneNumberET;

    /**
     * Only stores references. Nothing is checked for null here, so a null view reaches showAccount
     * unchanged.
     */
    public RechargeSuccessListener(RechargeActivity activity, TextView studentNameTV,
                                   TextView studentAddressTV, LinearLayout studentNameLL, LinearLayout studentAddressLL, ProgressBar rechargeProgressBar, Button cancelButton, Button continueButton,
                                   Button rechargeButton, TextInputLayout rechargeAmountTL,
                                   TextView orderNumberTV, LinearLayout orderNumberLL, TextInputEditText phoneNumberET) {
        this.activity = activity;
        this.studentNameTV = studentNameTV;
        this.studentAddressTV = studentAddressTV;
        this.studentNameLL = studentNameLL;
        this.studentAddressLL = studentAddressLL;
        this.rechargeProgressBar = rechargeProgressBar;
        this.cancelButton = cancelButton;
        this.continueButton = continueButton;
        this.rechargeButton = rechargeButton;
        this.rechargeAmountTL = rechargeAmountTL;
        this.orderNumberTV = orderNumberTV;
        this.orderNumberLL = orderNumberLL;
        this.phoneNumberET = phoneNumberET;
    }

    /**
     * Does not check result.exists(). The snapshot is handed on as received, so a missing document
     * arrives at showAccount like any other.
     */
    @Override
    public final void onSuccess(DocumentSnapshot result) {
        // The argument order must match the target method's parameter order.
        this.activity.showAccount(this.studentNameTV, this.studentAddressTV, this.studentNameLL, this.studentAddressLL, this.rechargeProgressBar, this.cancelButton, this.continueButton, this.rechargeButton, this.rechargeAmountTL, orderNumberTV, orderNumberLL, phoneNumberET, result);
    }
}
