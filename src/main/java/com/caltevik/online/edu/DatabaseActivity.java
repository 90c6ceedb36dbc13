/*
 * Shows summary figures from Firestore: the number of user documents and payment totals from the
 * transaction documents. The two queries run independently, and each fills its own labels when it
 * succeeds. Cash and UPI sums accumulate in instance fields during a single pass over the
 * transactions, and the overall total is their sum.
 */
package com.caltevik.online.edu;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

public class DatabaseActivity extends AppCompatActivity {

    // Stats related stuff
    TextView studentsTV;
    TextView totalPayTV;
    TextView totalUPIPayTV, totalCashPayTV;

    /**
     * Running sums of "amt" values. They start at zero for each new instance, and the transactions
     * query runs once, in onCreate.
     */
    long upiAmt = 0, cashAmt = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_database);

        studentsTV = findViewById(R.id.studentsTV);
        totalPayTV = findViewById(R.id.totalPayTV);
        totalUPIPayTV = findViewById(R.id.totalUPIPayTV);
        totalCashPayTV = findViewById(R.id.totalCashPayTV);

        FirebaseFirestore.getInstance()
                .collection("users")
                .get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                        // Counts every document in "users", whatever its contents.
                        studentsTV.setText("" + queryDocumentSnapshots.size());
                    }
                });

        FirebaseFirestore.getInstance()
                .collection("transactions")
                .get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                        // The transactions callback fills all three payment labels after the loop,
                        // so they appear together.
                        for (DocumentSnapshot snapshot : queryDocumentSnapshots) {
                            String via = (String)snapshot.get("via");
                            // Only "cash" entries that have "amt" count as cash, and a cash entry
                            // without it counts nowhere; everything else goes to UPI. So every
                            // transaction needs "via", and every non-cash one needs an integer "amt".
                            if (via.equals("cash") && snapshot.contains("amt")) {
                                cashAmt += (long) snapshot.get("amt");
                            }
                            else if (!via.equals("cash")) {
                                upiAmt += (long) snapshot.get("amt");
                            }
                        }
                        totalUPIPayTV.setText("₹ " + upiAmt);
                        totalCashPayTV.setText("₹ " + cashAmt);
                        // The total is computed from the same two sums shown above it, so it
                        // always equals cash plus UPI as displayed.
                        totalPayTV.setText("₹ " + (upiAmt + cashAmt));
                    }
                });
    }
}
