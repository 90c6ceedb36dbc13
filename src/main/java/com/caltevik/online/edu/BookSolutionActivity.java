/*
 * Lists the lessons of one book-solution subject from Firestore, and on a tap either sends the
 * user to payment or opens the lesson's questions. The collection path comes from the static
 * currentPath, which must be set before the activity starts. loadLesson reads it to fill the grid,
 * and the click handler uses it to build both the purchase key and the question collection path.
 * Payment details and question data are handed over through static fields of PaymentActivity and
 * QuestionViewerActivity, so they are set before each startActivity call. Access is decided from
 * MainActivity.paidAccessDS, the same list ContentAdapter uses for its price badges.
 */
package com.caltevik.online.edu;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.caltevik.online.edu.model.ContentItem;

import java.util.ArrayList;

public class BookSolutionActivity extends AppCompatActivity {
    GridView bookSolutionGridView;
    ProgressBar bookSolutionProgressBar;
    TextView bookSolutionComingSoon;
    TextView bsTV;

    ContentAdapter contentAdapter;
    /**
     * Static, so it is shared across instances and set from outside. loadLesson shows its second
     * '/'-separated segment as the heading, so the path needs at least two segments; a path like
     * "x/y/" shows "y".
     */
    static String currentPath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_solution);

        bookSolutionGridView = findViewById(R.id.bookSolutionGridView);
        bookSolutionProgressBar = findViewById(R.id.bookSolutionProgressBar);
        bookSolutionComingSoon = findViewById(R.id.bookSolutionComingSoon);
        bsTV = findViewById(R.id.bsTV);

        contentAdapter = new ContentAdapter(BookSolutionActivity.this, new ArrayList<>());
        loadLesson();

        bookSolutionGridView.setOnItemClickListener((parent, view, position, id) -> {
            ContentItem contentItem = contentAdapter.getItem(position);

            // A non-cancellable progress dialog blocks further taps until one of the outcomes
            // below dismisses it.
            Dialog dialog = new Dialog(BookSolutionActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.dialog_progress);
            dialog.show();

            String contentItemTitle = contentItem.getTitle();

            // Purchase key: the lesson path with every '/' turned into '|', matching the ids in
            // paidAccessDS. For currentPath "a/b/" and lesson id "L1", "a/b/L1/" becomes
            // "a|b|L1|".
            contentItemTitle = currentPath + contentItem.getTitle2() + "/";

            contentItemTitle = contentItemTitle.replace('/', '|');

            // PaymentActivity reads these statics, so they are filled on every tap, even when no
            // payment screen opens. subjectName takes the same path segment that is shown as the
            // heading.
            PaymentActivity.initialPrice = contentItem.getPrice();
            PaymentActivity.discount = contentItem.getDiscount();
            PaymentActivity.lessonName = contentItem.getTitle2();
            PaymentActivity.subjectName = currentPath.split("/")[1];
            PaymentActivity.validity = MainActivity.validityLesson;
            PaymentActivity.pathLink = contentItemTitle;

            boolean isPaid = false, isExpired = false;
            // Only a matching entry with an "expire" field counts. An expiry time in milliseconds
            // that is already past marks the lesson expired; otherwise it is paid. A match without
            // "expire" sets neither flag.
            if (MainActivity.paidAccessDS != null) {
                for (DocumentSnapshot documentSnapshot : MainActivity.paidAccessDS) {
                    if (documentSnapshot.getId().equals(contentItemTitle)) {
                        if (documentSnapshot.contains("expire")) {
                            if ((long) documentSnapshot.get("expire") < System.currentTimeMillis()) {
                                isExpired = true;
                            }
                            else isPaid = true;
                        }
                    }
                }
            }

            // Payment is skipped for a free lesson, or when a matching entry is still valid and no
            // matching entry has expired.
            if ((!isPaid || isExpired) && contentItem.getPrice() != 0) {
                // An expired purchase is first explained in a dialog whose OK button leads to
                // payment; a lesson never bought goes straight to payment.
                if (isExpired) {
                    dialog.dismiss();

                    AlertDialog.Builder builder = new AlertDialog.Builder(BookSolutionActivity.this);
                    builder.setMessage(getResources().getString(R.string.order_expired));
                    builder.setCancelable(false);

                    builder.setPositiveButton(getResources().getString(R.string.ok),
                            (dialog12, which1) -> {
                                Intent intent = new Intent(BookSolutionActivity.this, PaymentActivity.class);
                                startActivity(intent);
                            });

                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
                else {
                    dialog.dismiss();
                    Intent intent = new Intent(BookSolutionActivity.this, PaymentActivity.class);
                    startActivity(intent);
                }
            }
            else {
                // Questions are stored in a subcollection, e.g. "a/b/L1/question/".
                String currentPath2 = currentPath + contentItem.getTitle2() + "/" + "question/";

                FirebaseFirestore.getInstance()
                        .collection(currentPath2)
                        .get()
                        .addOnSuccessListener(queryDocumentSnapshots -> {
                            // An empty lesson shows a message instead of opening an empty viewer.
                            if (queryDocumentSnapshots.isEmpty()) {
                                dialog.dismiss();
                                Toast.makeText(BookSolutionActivity.this,
                                        "No questions in this lesson available.", Toast.LENGTH_LONG)
                                        .show();
                            }
                            else {
                                dialog.dismiss();

                                // QuestionViewerActivity reads its input from these statics, so
                                // all of them are set before it starts. It opens at the first
                                // question, with donation prompts off and no path link.
                                QuestionViewerActivity.documentSnapshotList = queryDocumentSnapshots.getDocuments();
                                QuestionViewerActivity.showDonation = false;

                                currentPath2.replace('/', '|');
                                QuestionViewerActivity.pathLink = null;

                                QuestionViewerActivity.questionNumber = 0;
                                Intent intent = new Intent(BookSolutionActivity.this,
                                        QuestionViewerActivity.class);
                                startActivity(intent);
                            }
                        })
                        .addOnFailureListener(e -> {
                            // Every outcome of the question query dismisses the progress dialog,
                            // so the grid becomes usable again.
                            dialog.dismiss();
                            Toast.makeText(BookSolutionActivity.this,
                                    "ERROR: " + e.getMessage(), Toast.LENGTH_LONG)
                                    .show();
                        });
            }
        });
    }

    /**
     * Rebuilds the grid from the Firestore collection at currentPath. The progress bar shows until
     * the query ends, and a "coming soon" label appears if the collection has no documents.
     */
    public void loadLesson() {
        bsTV.setText(currentPath.split("/")[1]);

        contentAdapter.clear();
        bookSolutionProgressBar.setVisibility(View.VISIBLE);

        FirebaseFirestore.getInstance()
                .collection(currentPath)
                .get()
                .addOnSuccessListener(queryDocumentSnapshots -> {
                    if (queryDocumentSnapshots.isEmpty()) {
                        bookSolutionProgressBar.setVisibility(View.GONE);
                        bookSolutionComingSoon.setVisibility(View.VISIBLE);
                    }
                    else {
                        for (DocumentSnapshot documentSnapshot : queryDocumentSnapshots) {
                            String id = documentSnapshot.getId();
                            String name = (String) documentSnapshot.get("name"); // lesson name
                            // The cast needs "price" to be stored as an integer number; "name" and
                            // "subtitle" are read as strings.
                            long price = (long) documentSnapshot.get("price");
                            String subTitle = (String) documentSnapshot.get("subtitle");
                            String description = "Coming Soon...";

                            // An optional "ll" value replaces the default description, and a "cs"
                            // value of "not" marks the lesson as unavailable.
                            if (documentSnapshot.contains("ll")) {
                                description = documentSnapshot.getString("ll");
                            }

                            boolean isLessonAvailable = true;
                            if (documentSnapshot.contains("cs")) {
                                if (((String) documentSnapshot.get("cs")).equals("not")) {
                                    isLessonAvailable = false;
                                }
                            }

                            // Available lessons get the same item whatever their price.
                            // Unavailable ones replace the description with an access label chosen
                            // by price and pass false as the last constructor argument. Every item
                            // is type 2, so ContentAdapter shows its price or purchase state, and
                            // each carries currentPath and paidAccessDS for that check.
                            if (isLessonAvailable) {
                                if (price == 0) {
                                    contentAdapter.add(new ContentItem(name, id, description,
                                            subTitle, currentPath, 2, price,
                                            MainActivity.discountLesson, R.drawable.bg_item_chapter,
                                            MainActivity.paidAccessDS, true));
                                }
                                else {
                                    contentAdapter.add(new ContentItem(name, id, description,
                                            subTitle, currentPath, 2, price,
                                            MainActivity.discountLesson, R.drawable.bg_item_chapter,
                                            MainActivity.paidAccessDS, true));
                                }
                            }
                            else {
                                if (price == 0) {
                                    contentAdapter.add(new ContentItem(name, id, "Free Access",
                                            subTitle, currentPath, 2, price,
                                            MainActivity.discountLesson, R.drawable.bg_item_chapter,
                                            MainActivity.paidAccessDS, false));
                                }
                                else {
                                    contentAdapter.add(new ContentItem(name, id, "Paid Access",
                                            subTitle, currentPath, 2, price,
                                            MainActivity.discountLesson, R.drawable.bg_item_chapter,
                                            MainActivity.paidAccessDS, false));
                                }
                            }
                            bookSolutionGridView.setAdapter(contentAdapter);
                        }

                        bookSolutionProgressBar.setVisibility(View.GONE);
                    }
                })
                .addOnFailureListener(e -> {
                    // On failure the progress bar is hidden and the error message is shown.
                    bookSolutionProgressBar.setVisibility(View.GONE);
                    Toast.makeText(BookSolutionActivity.this,
                        "Something went wrong. " + e.getMessage(), Toast.LENGTH_LONG)
                        .show();
                });
    }

    /**
     * Both the on-screen back control and the back key simply close the screen, since this
     * activity has only one level.
     */
    public void goBack(View view) {
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
