/*
 * Shows the signed-in user's name, address and phone next to fixed teacher details. The user
 * fields come from one read of the users document keyed by the phone number without its first
 * character, and fill in when that read returns. The teacher fields come from string resources and
 * are set immediately, before the read finishes.
 */
package com.caltevik.online.edu;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

public class ProfileActivity extends AppCompatActivity {
    TextView yourNameTV, yourAddressTV, yourPhoneTV, teacherNameTV, teacherAddressTV, teacherPhoneTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        yourNameTV = findViewById(R.id.yourNameTV);
        yourAddressTV = findViewById(R.id.yourAddressTV);
        yourPhoneTV = findViewById(R.id.yourPhoneTV);
        teacherNameTV = findViewById(R.id.teacherNameTV);
        teacherAddressTV = findViewById(R.id.teacherAddressTV);
        teacherPhoneTV = findViewById(R.id.teacherPhoneTV);
        FirebaseFirestore.getInstance().collection("users").document(FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber().substring(1)).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {
                // A missing field reads as null, which TextView shows as empty text.
                yourNameTV.setText((String) documentSnapshot.get("name"));
                yourAddressTV.setText((String) documentSnapshot.get("address"));
                // Shows the full phone number from auth, including the first character that the
                // document key drops.
                yourPhoneTV.setText(FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber());
            }
        });
        teacherNameTV.setText(getString(R.string.teacher_name));
        teacherAddressTV.setText(getString(R.string.teacher_address));
        teacherPhoneTV.setText(getString(R.string.teacher_phone));
    }

    public void goBack(View view) {
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
