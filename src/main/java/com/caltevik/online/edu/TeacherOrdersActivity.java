/*
 * Lists payment records for the teacher. onCreate sets up an adapter that inflates one row per
 * TeacherOrderItem showing its phone number and amount. It then loads the whole transactions
 * collection once and adds the documents from last to first. The progress bar hides when the load
 * succeeds, and the empty view appears only when the collection has no documents. closeAV just
 * closes the screen.
 */
package com.caltevik.online.edu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.caltevik.online.edu.model.TeacherOrderItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Payments received: every "transactions" document as its phone number and amount. The ids begin
 * with the time in seconds, so the reversed id order shows the newest first.
 */
public class TeacherOrdersActivity extends AppCompatActivity {
    ListView teacherOrdersListView;
    ArrayAdapter<TeacherOrderItem> teacherOrderAdapter;
    ProgressBar teacherOrdersProgressBar;
    TextView teacherOrdersEmptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_orders);
        teacherOrdersListView = findViewById(R.id.teacherOrdersListView);
        teacherOrdersProgressBar = findViewById(R.id.teacherOrdersProgressBar);
        teacherOrdersEmptyView = findViewById(R.id.teacherOrdersEmptyView);
        // Resource id 0 is passed because getView below inflates its own layout, so ArrayAdapter's
        // default view lookup is never used.
        teacherOrderAdapter = new ArrayAdapter<TeacherOrderItem>(this, 0, new ArrayList<>()) {
            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                // A recycled row arrives as convertView and is refilled instead of being inflated
                // again.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_teacher_order, parent, false);
                }
                TeacherOrderItem teacherOrderItem = getItem(position);
                ((TextView) convertView.findViewById(R.id.teacherOrderItemPhoneTV)).setText(teacherOrderItem.getPhoneNumber());
                ((TextView) convertView.findViewById(R.id.teacherOrderItemAmountTV)).setText("\u20b9 " + teacherOrderItem.getAmount());
                return convertView;
            }
        };
        teacherOrdersListView.setAdapter(teacherOrderAdapter);
        FirebaseFirestore.getInstance().collection("transactions").get().addOnSuccessListener(queryDocumentSnapshots -> {
            List<DocumentSnapshot> items = queryDocumentSnapshots.getDocuments();
            // Walking from the last index down reverses the query order: documents with ids 100,
            // 200 and 300 are listed as 300, 200, 100.
            for (int i = items.size() - 1; i >= 0; i--) {
                // Each document needs a String phno and an integer amt, because amt is cast to
                // Long and unboxed.
                teacherOrderAdapter.add(new TeacherOrderItem((String) items.get(i).get("phno"), (long) items.get(i).get("amt")));
            }
            // The spinner is hidden only after every document has been added to the list.
            teacherOrdersProgressBar.setVisibility(View.GONE);
            if (items.size() == 0) teacherOrdersEmptyView.setVisibility(View.VISIBLE);
        });
    }

    /**
     * The View parameter lets this serve as a click handler; the view itself is not used.
     */
    public void closeAV(View view) {
        finish();
    }
}
