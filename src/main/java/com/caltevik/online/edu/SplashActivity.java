/*
 * Signs a new user in by phone number, records their profile, then closes to uncover the screen
 * beneath. onCreate either closes after a one-second pause for a user who is already signed in, or
 * shows the form. signIn starts verification of the +91 number. Sign-in and saveUser follow only
 * from onVerificationCompleted. saveUser reads the user's document, merges the form fields into it
 * and finishes once the write completes.
 */
package com.caltevik.online.edu;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Opened on top of MainActivity. A signed-in user only sees it for a moment; anyone else signs in
 * here with a phone number (after the fixed "+91"), a name and an address.
 */
public class SplashActivity extends AppCompatActivity {
    /**
     * These are bound in onCreate only when no user is signed in; signIn and saveUser read them.
     */
    TextInputEditText splashPhoneET, splashNameET, splashAddressET;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The early return skips setContentView, so a signed-in user sees a blank screen for the
        // 1000 ms delay before it closes.
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            // A Handler built without a Looper uses the calling thread's looper, so finish runs on
            // the UI thread.
            new Handler().postDelayed(this::finish, 1000);
            return;
        }
        setContentView(R.layout.activity_splash);
        splashPhoneET = findViewById(R.id.splashPhoneET);
        splashNameET = findViewById(R.id.splashNameET);
        splashAddressET = findViewById(R.id.splashAddressET);
    }

    public void signIn(View view) {
        String phno = splashPhoneET.getText().toString();
        // Only an empty field is rejected here; any other input is sent as typed after the prefix.
        if (phno.equals("")) {
            splashPhoneET.setError("Phone number is necessary.");
            splashPhoneET.requestFocus();
            return;
        }
        // For example, typing 9876543210 verifies +919876543210, with a 60-second timeout and
        // callbacks tied to this activity.
        PhoneAuthProvider.getInstance().verifyPhoneNumber("+91" + phno, 60, TimeUnit.SECONDS, this, new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            @Override
            public void onVerificationCompleted(@NonNull PhoneAuthCredential phoneAuthCredential) {
                // saveUser waits for this sign-in to succeed because it reads the current user's
                // phone number.
                FirebaseAuth.getInstance().signInWithCredential(phoneAuthCredential).addOnSuccessListener(authResult -> saveUser());
            }

            @Override
            public void onVerificationFailed(@NonNull FirebaseException e) {
                // The SDK's message is shown and the form stays open for another try.
                Toast.makeText(SplashActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Merges name and address into users/<number without '+'>, so a stored "who" stays. "dev-id"
     * is written only for an account that has none; MainActivity checks it against this device.
     */
    public void saveUser() {
        // The phone number comes back in E.164 form, so dropping the first character removes the
        // '+': +919876543210 becomes the key 919876543210.
        String user = FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber().substring(1);
        // The read comes before the write so the dev-id check sees what is stored; a document that
        // does not exist has no fields, so a first sign-in gets dev-id.
        FirebaseFirestore.getInstance().collection("users").document(user).get().addOnSuccessListener(documentSnapshot -> {
            Map<String, Object> map = new HashMap<>();
            map.put("name", splashNameET.getText().toString());
            map.put("address", splashAddressET.getText().toString());
            if (!documentSnapshot.contains("dev-id")) map.put("dev-id", MainActivity.getDevInfo());
            // finish runs on completion whether the write succeeded or failed.
            FirebaseFirestore.getInstance().collection("users").document(user).set(map, SetOptions.merge()).addOnCompleteListener(task -> finish());
        });
    }
}
