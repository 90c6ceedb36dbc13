/*
 * Shows a two-level book browser in a grid. The first level is a fixed set of four subject tiles;
 * the second is the books stored in Firestore under the chosen subject, and tapping a book opens
 * its link in another app. The level is kept in currentPath: the click handler and goBack change
 * it and call loadContent, which rebuilds contentAdapter from either the local tiles or a
 * Firestore query. A search box, shown only at the book level, filters the loaded books by name
 * into a second adapter. Static settings from MainActivity decide which bottom-bar rows are
 * visible.
 */
package com.caltevik.online.edu;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.caltevik.online.edu.model.ContentItem;

import java.util.ArrayList;

public class BookActivity extends AppCompatActivity {

    /**
     * Navigation state. String.split drops trailing empty strings, so "books/" splits into 1 part
     * (subject level) and "books/phy/books/" into 3 parts (book level); every level test in this
     * class compares that count.
     */
    private String currentPath = "books/";
    GridView booksGridView;
    ProgressBar booksProgressBar;
    ContentAdapter contentAdapter;
    /**
     * Holds the filtered subset of contentAdapter's items, while contentAdapter keeps the full
     * list so that clearing the search can put it back.
     */
    ContentAdapter searchAdapter;
    LinearLayout bookOrderLL;
    LinearLayout bookDonationLL;
    EditText bookSearchET;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book);

        booksGridView = findViewById(R.id.booksGridView);
        booksProgressBar = findViewById(R.id.booksProgressBar);
        bookOrderLL = findViewById(R.id.bookOrderLL);
        bookDonationLL = findViewById(R.id.bookDonationLL);
        bookSearchET = findViewById(R.id.bookSearchET);

        contentAdapter = new ContentAdapter(BookActivity.this, new ArrayList<>());
        searchAdapter = new ContentAdapter(BookActivity.this, new ArrayList<>());

        // Either the donation row or the order row is shown, never both.
        if (MainActivity.donationSetting.equals("yes")) {
            bookDonationLL.setVisibility(View.VISIBLE);
            bookOrderLL.setVisibility(View.GONE);
        }
        else {
            bookDonationLL.setVisibility(View.GONE);
            bookOrderLL.setVisibility(View.VISIBLE);
        }

        // The teacher row appears only when MainActivity.mode is "t".
        if (MainActivity.mode.equals("t")) {
            LinearLayout bookTeacherLL = findViewById(R.id.bookTeacherLL);
            bookTeacherLL.setVisibility(View.VISIBLE);
        }

        booksGridView.setOnItemClickListener((parent, view, position, id) -> {
            ContentItem contentItem = (ContentItem) parent.getItemAtPosition(position);
            // At subject level the tapped tile's description holds its code (for example "phy"),
            // so the path becomes "books/phy/books/" and that subject's book collection is loaded.
            // At book level the title holds the book's link, which is opened with ACTION_VIEW.
            if (currentPath.split("/").length == 1) {
                currentPath += contentItem.getDescription() + "/" + "books/";
                loadContent();
            }
            else {
                Intent visitLinkIntent = new Intent(Intent.ACTION_VIEW);
                visitLinkIntent.setData(Uri.parse(contentItem.getTitle()));
                startActivity(visitLinkIntent);
            }
        });
        booksGridView.setAdapter(contentAdapter);
        loadContent();

        // add a text changed listener for edit text
        bookSearchET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Matching is a case-insensitive substring test on the subtitle, which addBook
                // fills with the book name (the Firestore document id). An empty query swaps the
                // full list back onto the grid.
                String srcStr = bookSearchET.getText().toString();
                if (!srcStr.equals("")) {
                    searchAdapter.clear();

                    for (int i = 0; i < contentAdapter.getCount(); i++) {
                        ContentItem contentItem = contentAdapter.getItem(i);
                        if (contentItem.getSubtitle().toLowerCase().contains(srcStr.toLowerCase())) {
                            searchAdapter.add(contentItem);
                            booksGridView.setAdapter(searchAdapter);
                        }
                    }
                }
                else {
                    booksGridView.setAdapter(contentAdapter);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @SuppressWarnings("unused")
    public void openBookActivity(View view) {}

    public void openProfileActivity(View view) {
        Intent intent = new Intent(BookActivity.this, ProfileActivity.class);
        startActivity(intent);
    }

    public void openOrderActivity(View view) {
        Intent intent = new Intent(BookActivity.this, OrdersActivity.class);
        startActivity(intent);
    }

    public void openTeacherActivity(View view) {
        Intent intent = new Intent(BookActivity.this, TeacherActivity.class);
        startActivity(intent);
    }

    public void openDonationActivity(View view) {
        Intent intent = new Intent(BookActivity.this, DonationActivity.class);
        startActivity(intent);
    }

    public void loadContent() {
        // Clearing the search text fires the TextWatcher, which puts contentAdapter back on the
        // grid before it is refilled.
        bookSearchET.setText("");
        if (currentPath.split("/").length == 1) {
            contentAdapter.clear();
            // Subject tiles are built locally. Type 5 makes ContentAdapter show the drawable, and
            // the first argument becomes the description that the click handler appends to the
            // path.
            addBook("phy", "Physics", "", 5, R.drawable.item_book_ph);
            addBook("che", "Chemistry", "", 5, R.drawable.item_book_ch);
            addBook("mat", "Mathematics", "", 5, R.drawable.item_book_ma);
            addBook("mov", "Motivation", "", 5, R.drawable.item_book_mo);

            booksProgressBar.setVisibility(View.GONE);
            bookSearchET.setVisibility(View.GONE);
        }
        else {
            contentAdapter.clear();

            booksProgressBar.setVisibility(View.VISIBLE);
            bookSearchET.setVisibility(View.VISIBLE);

            // Loads currentPath as a collection, e.g. "books/phy/books/". Each document supplies
            // its "img" URL as the description, which ContentAdapter's type 4 branch loads as an
            // image. Its id becomes the searchable name, and its "link" becomes the title opened
            // on tap. On failure the grid stays empty.
            FirebaseFirestore.getInstance()
                    .collection(currentPath)
                    .get()
                    .addOnSuccessListener(queryDocumentSnapshots -> {
                        for (DocumentSnapshot documentSnapshot: queryDocumentSnapshots) {
                            String image = (String) documentSnapshot.get("img");
                            String bookName = documentSnapshot.getId();
                            String link = (String) documentSnapshot.get("link");
                            addBook(image, bookName, link, 4, R.drawable.image_ph);
                        }
                        booksProgressBar.setVisibility(View.GONE);
                    })
                    .addOnFailureListener(e -> {
                        booksProgressBar.setVisibility(View.GONE);
                    });
        }
    }

    public void goBack(View view) {
        // From book level this returns to the subject tiles; from subject level it leaves the
        // screen.
        if (currentPath.split("/").length == 3) {
            currentPath = "books/";
            loadContent();
        } else finish();
    }

    /**
     * Argument mapping: link goes to the title, image to the description, and bookName to the
     * subtitle. The title2 and path fields are left empty or null.
     */
    public void addBook(String image, String bookName, String link, int type, int imageRes) {
        ContentItem bookItem = new ContentItem(link,
                "", image, bookName, null, type, 0, 0, imageRes, null, false);
        contentAdapter.add(bookItem);
        booksGridView.setAdapter(contentAdapter);
    }

    @Override
    public void onBackPressed() {
        // Sends the system back key through goBack so it steps up one level before closing the
        // screen.
        goBack(null);
    }
}
