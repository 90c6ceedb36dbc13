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
 * views captured at construction. Register it only on a task whose result is a DocumentSnapshot.
 */
public final class RechargeSuccessListener implements OnSuccessListener {
    private final RechargeActivity activity;
    private final TextView firstText;
    private final TextView secondText;
    private final LinearLayout firstLayout;
    private final LinearLayout secondLayout;
    private final ProgressBar progressBar;
    private final Button button1;
    private final Button button2;
    private final Button button3;
    private final TextInputLayout inputLayout;
    private final TextView thirdText;
    private final LinearLayout thirdLayout;
    private final TextInputEditText inputEdit;

    public RechargeSuccessListener(RechargeActivity activity, TextView firstText,
                                   TextView secondText, LinearLayout firstLayout, LinearLayout secondLayout, ProgressBar progressBar, Button button1, Button button2,
                                   Button button3, TextInputLayout inputLayout,
                                   TextView thirdText, LinearLayout thirdLayout, TextInputEditText inputEdit) {
        this.activity = activity;
        this.firstText = firstText;
        this.secondText = secondText;
        this.firstLayout = firstLayout;
        this.secondLayout = secondLayout;
        this.progressBar = progressBar;
        this.button1 = button1;
        this.button2 = button2;
        this.button3 = button3;
        this.inputLayout = inputLayout;
        this.thirdText = thirdText;
        this.thirdLayout = thirdLayout;
        this.inputEdit = inputEdit;
    }

    @Override
    public final void onSuccess(Object result) {
        // The raw listener receives Object, so this cast throws ClassCastException if the task
        // yields another type. The argument order must match the target method's parameter order.
        this.activity._lambda$null$4$RechargeActivity(this.firstText, this.secondText, this.firstLayout, this.secondLayout, this.progressBar, this.button1, this.button2, this.button3, this.inputLayout, thirdText, thirdLayout, inputEdit, (DocumentSnapshot) result);
    }
}
