/*
 * Shows the signed-in user's orders from Firestore in a list. onCreate attaches an empty
 * OrderAdapter, then reads users/<phone without its first character>/orders once. Each document
 * becomes an OrderItem added to the adapter, in the reverse of the order Firestore returns them.
 * When the read finishes the progress bar is hidden, and an empty-state text appears if there were
 * no documents; on failure a toast is shown instead.
 */
package com.caltevik.online.edu;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.caltevik.online.edu.model.OrderItem;

import java.util.ArrayList;
import java.util.List;

public class OrdersActivity extends AppCompatActivity {
    ListView orderActivityListView;
    OrderAdapter orderAdapter;
    ProgressBar orderActivityProgressBar;
    TextView orderEmptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window out of screenshots and off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE , WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_orders);
        orderActivityListView = findViewById(R.id.orderActivityListView);
        orderActivityProgressBar = findViewById(R.id.orderActivityProgressBar);
        orderEmptyView = findViewById(R.id.orderEmptyView);
        ArrayList<OrderItem> orderItems = new ArrayList<>();
        orderAdapter = new OrderAdapter(this, orderItems);
        orderActivityListView.setAdapter(orderAdapter);
        // getCurrentUser() must be non-null and have a phone number. substring(1) drops the first
        // character, giving the same user-document key that PaymentActivity and ProfileActivity
        // use.
        FirebaseFirestore.getInstance().collection("users").document(FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber().substring(1)).collection("orders").get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
            @Override
            public void onSuccess(@NonNull QuerySnapshot queryDocumentSnapshots) {
                List<DocumentSnapshot> items = queryDocumentSnapshots.getDocuments();
                // Walks backwards so the last document returned is listed first.
                for (int i = items.size() - 1 ; i >= 0 ; i--) {
                    DocumentSnapshot documentItem = items.get(i);
                    String orderNumber = documentItem.getId();
                    String orderVia = (String) documentItem.get("via");
                    String orderFor = (String) documentItem.get("for");
                    long orderTime = (long) documentItem.get("time");
                    long orderPrice = (long) documentItem.get("price");
                    String orderStatus = (String) documentItem.get("status");
                    // validity and link are optional fields. An order without them gets 0 days and
                    // an empty link; PaymentActivity writes failed and cancelled orders without
                    // them.
                    long orderValidity = 0;
                    if(documentItem.contains("validity")) orderValidity = (long) documentItem.get("validity");
                    String pathLink = "";
                    if(documentItem.contains("link")) pathLink = (String) documentItem.get("link");
                    // ArrayAdapter.add notifies the list on each call by default.
                    orderAdapter.add(new OrderItem(orderNumber, orderFor, orderTime, orderValidity, orderPrice, pathLink, orderStatus, orderVia));
                }
                orderActivityProgressBar.setVisibility(View.GONE);
                if(queryDocumentSnapshots.size() == 0) orderEmptyView.setVisibility(View.VISIBLE);
            }
        }).addOnFailureListener(e -> {
            orderActivityProgressBar.setVisibility(View.GONE);
            Toast.makeText(this, "Can't get orders. " + e.getMessage(), Toast.LENGTH_LONG).show();
        });
    }

    public void closeAV(View view) {
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
