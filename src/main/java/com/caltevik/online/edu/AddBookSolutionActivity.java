/*
 * An admin screen that browses and adds entries in a three-level tree of books, their lessons and
 * each lesson's questions. Firestore holds the entries and Firebase Storage holds their images and
 * videos. The current level is kept only in bookSolutionPath. Grid clicks add a segment, goBack
 * and onBackPressed cut it back, and the number of slash-separated segments (1, 3 or 5) picks the
 * loader, the add dialog and the back action. Picked file URIs come back through onActivityResult
 * into fields that the upload code reads later. Every upload or write finishes by reloading the
 * current level.
 */
package com.caltevik.online.edu;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.caltevik.online.edu.model.ContentItem;
import com.caltevik.online.edu.model.QuestionItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AddBookSolutionActivity extends AppCompatActivity {

    TextView bsTV;

    GridView bookSolutionGridView;
    ProgressBar bookSolutionProgressBar;
    FloatingActionButton bookSolutionAddFab;

    /**
     * Navigation state. It is the Firestore collection path of the level on screen, and it also
     * serves as the Storage folder for uploads. It always ends in a slash, so split("/") drops the
     * trailing empty string and gives 1 segment for books, 3 for lessons and 5 for questions.
     */
    private String bookSolutionPath = "book_solution/";

    /**
     * Both adapters start empty and are refilled by the load methods. Lessons reuse
     * contentAdapter, and questions use questionAdapter.
     */
    ContentAdapter contentAdapter;
    QuestionAdapter questionAdapter;

    /**
     * The request codes 51, 96, 75 and 81 are all different, which lets onActivityResult tell the
     * four file pickers apart.
     */
    private static int FILE_BOOK_IMG_RC = 51;

    Button addBookImageBtn;
    /**
     * Set by onActivityResult and read by the book submit button. It is set back to null after
     * each upload attempt, so the next book needs a new pick.
     */
    private Uri bookImgUri = null;

    private static int FILE_CH_1 = 96;
    Button addQuestionImageBtn;
    /**
     * Question image, answer image and solution video for the open question dialog. All three must
     * be non-null before addQuestion can run.
     */
    Uri qImg = null;

    private static int FILE_CH_2 = 75;
    Button addAnswerImageBtn;
    Uri aImg = null;

    private static int FILE_CH_3 = 81;
    Button addSolutionImageBtn;
    Uri sVid = null;

    Button addQuestionBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_book_solution);

        bsTV = findViewById(R.id.bsTV);

        bookSolutionGridView = findViewById(R.id.bookSolutionGridView);
        bookSolutionProgressBar = findViewById(R.id.bookSolutionProgressBar);
        bookSolutionAddFab = findViewById(R.id.bookSolutionAddFab);

        // Each adapter starts with an empty list, and the grid gets an adapter only once a loader
        // has results.
        contentAdapter = new ContentAdapter(AddBookSolutionActivity.this, new ArrayList<>());
        questionAdapter = new QuestionAdapter(AddBookSolutionActivity.this, new ArrayList<>());

        // A click moves one level down by extending the path. At the question level (5 segments)
        // neither branch matches, so a click does nothing.
        bookSolutionGridView.setOnItemClickListener((parent, view, position, id) -> {
            if (bookSolutionPath.split("/").length == 1) {
                ContentItem contentItem = contentAdapter.getItem(position);
                // For example, "book_solution/" plus a book titled Algebra gives
                // "book_solution/Algebra/lessons/", which has 3 segments. loadBooks passes the
                // document id as the item's first constructor argument.
                bookSolutionPath += contentItem.getTitle() + "/lessons/";
                loadLesson();
            } else if (bookSolutionPath.split("/").length == 3) {
                ContentItem contentItem = contentAdapter.getItem(position);
                // loadLesson passes the lesson document id (for example "Lesson-1") as the second
                // constructor argument, read back here through getTitle2. The result is
                // "book_solution/Algebra/lessons/Lesson-1/question/", which has 5 segments.
                bookSolutionPath += contentItem.getTitle2() + "/question/";
                loadQuestions();
            }

        });

        // Starts at the root level. loadBooks also resets bookSolutionPath to "book_solution/".
        loadBooks();

        // The FAB opens the add dialog for the level on screen: a new book at 1 segment, a new
        // lesson at 3 and a new question at 5.
        bookSolutionAddFab.setOnClickListener(view -> {
            if (bookSolutionPath.split("/").length == 1) {
                Dialog dialog = new Dialog(AddBookSolutionActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_add_book_solution);
                dialog.show();

                addBookImageBtn = dialog.findViewById(R.id.addBookImageBtn);
                Button submitBtn = dialog.findViewById(R.id.submitBtn);
                TextInputEditText bookNameEt = dialog.findViewById(R.id.addBookNameET);

                // The chosen image arrives in onActivityResult under FILE_BOOK_IMG_RC, which
                // stores it in bookImgUri and shows its name on this button.
                addBookImageBtn.setOnClickListener(v -> {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    intent.addCategory(Intent.CATEGORY_OPENABLE);

                    try {
                        startActivityForResult(Intent.createChooser(intent, "Select a File to Upload"), FILE_BOOK_IMG_RC);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(AddBookSolutionActivity.this, "Please install a File Manager.", Toast.LENGTH_SHORT).show();
                    }
                });

                // Checks the name first, then the image. Each failed check keeps the dialog open.
                submitBtn.setOnClickListener(v -> {
                    String bookName = bookNameEt.getText().toString();

                    if (bookName.equals("")) {
                        bookNameEt.setError("Enter book name.");
                        bookNameEt.requestFocus();
                    } else {
                        if (bookImgUri == null) {
                            Toast.makeText(this, "Choose book image.", Toast.LENGTH_LONG).show();
                        } else {
                            // The add dialog is closed before the upload, so a failed upload means
                            // starting again from the FAB.
                            dialog.dismiss();
                            ProgressDialog pd = new ProgressDialog(AddBookSolutionActivity.this);
                            pd.setTitle("Uploading...");
                            pd.setCancelable(false);
                            pd.show();

                            // The image is stored under the book name in the current folder, for
                            // example "book_solution/Algebra". A second book with the same name
                            // writes over the same Storage object.
                            StorageReference imgRef = FirebaseStorage.getInstance().getReference().child(bookSolutionPath + bookName);
                            // A failed upload clears the picked image, so the user must choose it
                            // again.
                            imgRef.putFile(bookImgUri).addOnFailureListener(e -> {
                                pd.dismiss();
                                bookImgUri = null;
                                Toast.makeText(getApplicationContext(), "Can't upload images. " + e.getMessage(), Toast.LENGTH_LONG).show();
                            }).addOnSuccessListener(taskSnapshot -> {
                                // The Firestore document gets the same id as the Storage object,
                                // and its only field, "img", holds the download URL that loadBooks
                                // reads back.
                                imgRef.getDownloadUrl().addOnSuccessListener(uri -> {
                                    String url = uri.toString();

                                    Map<String, Object> document = new HashMap<>();
                                    document.put("img", url);

                                    // set without merge replaces any existing document of the same
                                    // name.
                                    FirebaseFirestore.getInstance().collection(bookSolutionPath).document(bookName)
                                            .set(document)
                                            .addOnCompleteListener(task -> {
                                                loadBooks(); // loading records
                                                pd.dismiss();
                                                bookImgUri = null;
                                            }).addOnFailureListener(e -> {
                                        // When the write fails, the complete listener above runs
                                        // as well, so the list still reloads and the progress
                                        // dialog still closes.
                                        Toast.makeText(AddBookSolutionActivity.this, "Failed to update.", Toast.LENGTH_LONG).show();
                                        bookImgUri = null;
                                    });
                                });
                            }).addOnProgressListener(taskSnapshot -> {
                                // Percentage of bytes sent. For example, 512 of 2048 bytes gives
                                // 25.0, shown as "25%".
                                double progress = (100.0 * taskSnapshot.getBytesTransferred() / taskSnapshot.getTotalByteCount());
                                pd.setMessage("Book Image Uploaded " + ((int) progress) + "%");
                            });
                        }
                    }


                });
            } else if (bookSolutionPath.split("/").length == 3) {
                // The progress dialog is only built here. It is shown after a valid submit and
                // closed in both Firestore callbacks.
                Dialog addItemProgressDialog = new Dialog(AddBookSolutionActivity.this);
                addItemProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                addItemProgressDialog.setCancelable(false);
                addItemProgressDialog.setContentView(R.layout.dialog_progress);

                Dialog addItemDialog = new Dialog(AddBookSolutionActivity.this);
                addItemDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                addItemDialog.setCancelable(false);
                addItemDialog.setContentView(R.layout.dialog_add_new_lesson);
                addItemDialog.show();

                // Three plain EditTexts hold the lesson title ("Lesson-" prefix), subtitle and
                // lesson name. Launch date and price come from TextInputEditTexts.
                EditText addItemTitleET = addItemDialog.findViewById(R.id.contentItemTitleET);
                EditText addItemStT = addItemDialog.findViewById(R.id.contentItemSubTitleET);
                EditText addItemLessonNameET = addItemDialog.findViewById(R.id.contentItemTitleET3);

                Button dialogCancelBtn = addItemDialog.findViewById(R.id.btnCancel);
                Button dialogSubmitBtn = addItemDialog.findViewById(R.id.btnSubmit);

                TextInputEditText addLaunchDateET = addItemDialog.findViewById(R.id.addLaunchDate);
                TextInputEditText addPriceET = addItemDialog.findViewById(R.id.addItemLessonPrice);

                dialogCancelBtn.setOnClickListener(v -> addItemDialog.dismiss());

                // keeps the "Lesson-" prefix in the title field
                addItemTitleET.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        // "Lesson-" is 7 characters, so any edit that cuts into the prefix
                        // restores it. The setText call fires this method again, but the length is
                        // then 7, so it does not loop.
                        if (addItemTitleET.getText().toString().length() < 7) {
                            addItemTitleET.setText("Lesson-");
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                    }
                });

                // Fields are checked in this order: title, subtitle, price, name, launch date.
                // Only the first empty one gets the error and focus. A title left at the bare
                // "Lesson-" prefix counts as empty.
                dialogSubmitBtn.setOnClickListener(v -> {
                    if (addItemTitleET.getText().toString().equals("") || addItemTitleET.getText().toString().equals("Lesson-")) {
                        addItemTitleET.setError("Enter lesson number here.");
                        addItemTitleET.requestFocus();
                    } else {
                        if (addItemStT.getText().toString().equals("")) {
                            addItemStT.setError("Enter sub-title here.");
                            addItemStT.requestFocus();
                        } else {
                            if (addPriceET.getText().toString().equals("")) {
                                addPriceET.setError("Price not provided.");
                                addPriceET.requestFocus();
                            } else {
                                if (addItemLessonNameET.getText().toString().equals("")) {
                                    addItemLessonNameET.setError("Enter name of lesson here.");
                                    addItemLessonNameET.requestFocus();
                                } else {
                                    if (addLaunchDateET.getText().toString().equals("")) {
                                        addLaunchDateET.setError("Enter something here. (coming soon)");
                                        addLaunchDateET.requestFocus();
                                    } else {
                                        addItemDialog.dismiss();
                                        addItemProgressDialog.show();

                                        // The title, for example "Lesson-3", becomes the document
                                        // id that loadLesson later returns as the item id and that
                                        // a grid click adds to the path.
                                        String contentItemTitle = addItemTitleET.getText().toString();
                                        Map<String, Object> map = new HashMap<>();
                                        // The price is stored as a number. loadLesson reads it
                                        // back as a long and shows zero as free.
                                        map.put("price", Integer.parseInt(addPriceET.getText().toString()));
                                        map.put("subtitle", addItemStT.getText().toString());
                                        map.put("name", addItemLessonNameET.getText().toString());
                                        // The launch-date text is stored under the key "ll".
                                        map.put("ll", addLaunchDateET.getText().toString());

                                        // set replaces any lesson already saved under this title.
                                        // Success and failure both reload the lesson list and
                                        // close the progress dialog, with different toasts.
                                        FirebaseFirestore.getInstance().collection(bookSolutionPath).document(contentItemTitle)
                                                .set(map)
                                                .addOnSuccessListener(aVoid -> {
                                                    loadLesson();
                                                    Toast.makeText(AddBookSolutionActivity.this, "Successfully added new content.", Toast.LENGTH_LONG).show();
                                                    addItemProgressDialog.dismiss();
                                                }).addOnFailureListener(e -> {
                                            loadLesson();
                                            Toast.makeText(AddBookSolutionActivity.this, "Failed to add new content.", Toast.LENGTH_LONG).show();
                                            addItemProgressDialog.dismiss();
                                        });
                                    }
                                }
                            }
                        }
                    }
                });
            } else if (bookSolutionPath.split("/").length == 5) {
                // Question level. addQuestionBtn is enabled only once the question image, the
                // answer image and the solution video have all been picked for this dialog; see
                // onActivityResult.
                Dialog addItemDialog = new Dialog(AddBookSolutionActivity.this);
                addItemDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                addItemDialog.setContentView(R.layout.dialog_add_homework);
                addItemDialog.show();
                // Picks from an earlier question dialog are cleared, so onActivityResult can
                // enable the add button only after all three files are chosen again for this
                // dialog.
                qImg = null;
                aImg = null;
                sVid = null;

                addQuestionBtn = addItemDialog.findViewById(R.id.addQuestionBtn);
                addQuestionImageBtn = addItemDialog.findViewById(R.id.addQuestionImageBtn);
                addAnswerImageBtn = addItemDialog.findViewById(R.id.addAnswerImageBtn);
                addSolutionImageBtn = addItemDialog.findViewById(R.id.addSolutionImageBtn);

                // Each picker has its own request code (FILE_CH_1, FILE_CH_2, FILE_CH_3), and
                // onActivityResult uses it to decide which URI and button label to set.
                addQuestionImageBtn.setOnClickListener(v -> {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    intent.addCategory(Intent.CATEGORY_OPENABLE);

                    try {
                        startActivityForResult(Intent.createChooser(intent, "Select a File to Upload"), FILE_CH_1);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(AddBookSolutionActivity.this, "Please install a File Manager.", Toast.LENGTH_SHORT).show();
                    }
                });

                addAnswerImageBtn.setOnClickListener(v -> {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    intent.addCategory(Intent.CATEGORY_OPENABLE);

                    try {
                        startActivityForResult(Intent.createChooser(intent, "Select a File to Upload"), FILE_CH_2);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(AddBookSolutionActivity.this, "Please install a File Manager.", Toast.LENGTH_SHORT).show();
                    }
                });

                // This picker asks for a video, not an image. The result becomes sVid and is
                // uploaded as the ".mp4" solution file.
                addSolutionImageBtn.setOnClickListener(v -> {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("video/*");
                    intent.addCategory(Intent.CATEGORY_OPENABLE);

                    try {
                        startActivityForResult(Intent.createChooser(intent, "Select a File to Upload"), FILE_CH_3);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(AddBookSolutionActivity.this, "Please install a File Manager.", Toast.LENGTH_SHORT).show();
                    }
                });

                // addQuestion reads qImg, aImg and sVid from the fields, not from this dialog.
                addQuestionBtn.setOnClickListener(v -> addQuestion(addItemDialog));
            }
        });
    }

    /**
     * Uploads the question image, then the answer image, then the solution video. Each step starts
     * only after the previous download URL is known. A failed upload or URL request dismisses the
     * dialog and stops the chain, so no document is written. Files uploaded before the failure are not
     * removed here.
     */
    public void addQuestion(Dialog addItemDialog) {
        // The progress dialog can't be cancelled. Every failure branch and the final write dismiss
        // it.
        addItemDialog.dismiss();
        ProgressDialog pd = new ProgressDialog(AddBookSolutionActivity.this);
        pd.setTitle("Uploading...");
        pd.setCancelable(false);
        pd.show();

        // One timestamp names all three Storage files and the question document, which ties them
        // together. For example, 123 gives q-123.png, a-123.png, s-123.mp4 and document "123".
        String timestamp = String.valueOf(System.currentTimeMillis());
        // Files go into the current question folder, for example
        // "book_solution/Algebra/lessons/Lesson-1/question/q-123.png".
        StorageReference imgRef = FirebaseStorage.getInstance().getReference().child(bookSolutionPath + "q-" + timestamp + ".png");
        imgRef.putFile(qImg).addOnFailureListener(e -> {
            pd.dismiss();
            Toast.makeText(getApplicationContext(), "Can't upload images.", Toast.LENGTH_LONG).show();
        }).addOnSuccessListener(taskSnapshot -> {
            imgRef.getDownloadUrl().addOnSuccessListener(uri -> {
                String qUrl = uri.toString();
                StorageReference imgRef2 = FirebaseStorage.getInstance().getReference().child(bookSolutionPath + "a-" + timestamp + ".png");
                imgRef2.putFile(aImg).addOnFailureListener(e -> {
                    pd.dismiss();
                    Toast.makeText(getApplicationContext(), "Can't upload images.", Toast.LENGTH_LONG).show();
                }).addOnSuccessListener(taskSnapshot1 -> {
                    imgRef2.getDownloadUrl().addOnSuccessListener(uri1 -> {
                        String aUrl = uri1.toString();

                        StorageReference videoRef = FirebaseStorage.getInstance().getReference().child(bookSolutionPath + "s-" + timestamp + ".mp4");
                        videoRef.putFile(sVid).addOnFailureListener(e -> {
                            pd.dismiss();
                            Toast.makeText(getApplicationContext(), "Can't upload images.", Toast.LENGTH_LONG).show();
                        }).addOnSuccessListener(taskSnapshot2 -> {
                            videoRef.getDownloadUrl().addOnSuccessListener(uri2 -> {
                                String sUrl = uri2.toString();

                                // Keys "img", "a-img" and "sol-url" hold the three download URLs.
                                // loadQuestions reads only "img" for the grid thumbnail.
                                Map<String, Object> question = new HashMap<>();
                                question.put("img", qUrl);
                                question.put("a-img", aUrl);
                                question.put("sol-url", sUrl);

                                Map<String, Object> lessonUpdate = new HashMap<>();
                                // A merge write adds or overwrites only "cs" on the lesson
                                // document and leaves price, name, subtitle and "ll" in place.
                                lessonUpdate.put("cs", "not");

                                // With path "book_solution/Algebra/lessons/Lesson-1/question/",
                                // the first four segments rebuild
                                // "book_solution/Algebra/lessons/Lesson-1", the parent lesson
                                // document.
                                String[] arr = bookSolutionPath.split("/");
                                // The question document is written only after the lesson merge
                                // succeeds. Its complete listener then reloads the questions and
                                // closes the dialog whatever the result. A failed merge closes
                                // the dialog and says so.
                                FirebaseFirestore.getInstance().document(arr[0] + "/" + arr[1] + "/" + arr[2] + "/" + arr[3])
                                        .set(lessonUpdate, SetOptions.merge())
                                        .addOnSuccessListener(aVoid -> FirebaseFirestore.getInstance().collection(bookSolutionPath).document(timestamp)
                                                .set(question)
                                                .addOnCompleteListener(task -> {
                                                    // The question list reloads even when the write
                                                    // failed, so the grid shows what Firestore actually
                                                    // holds.
                                                    loadQuestions();
                                                    pd.dismiss();
                                                    if (!task.isSuccessful())
                                                        Toast.makeText(getApplicationContext(), "Can't save the question.", Toast.LENGTH_LONG).show();
                                                }))
                                        .addOnFailureListener(e -> {
                                            pd.dismiss();
                                            Toast.makeText(getApplicationContext(), "Can't save the question.", Toast.LENGTH_LONG).show();
                                        });
                            }).addOnFailureListener(e -> {
                                pd.dismiss();
                                Toast.makeText(getApplicationContext(), "Can't upload images.", Toast.LENGTH_LONG).show();
                            });
                        }).addOnProgressListener(taskSnapshot2 -> {
                            // Same percentage calculation as the other steps. Only the label
                            // changes, so the message shows which of the three uploads is running.
                            double progress = (100.0 * taskSnapshot2.getBytesTransferred() / taskSnapshot2.getTotalByteCount());
                            pd.setMessage("Video Uploaded " + ((int) progress) + "%");
                        });
                    }).addOnFailureListener(e -> {
                        pd.dismiss();
                        Toast.makeText(getApplicationContext(), "Can't upload images.", Toast.LENGTH_LONG).show();
                    });
                }).addOnProgressListener(taskSnapshot1 -> {
                    double progress = (100.0 * taskSnapshot1.getBytesTransferred() / taskSnapshot1.getTotalByteCount());
                    pd.setMessage("Answer Uploaded " + ((int) progress) + "%");
                });
            }).addOnFailureListener(e -> {
                pd.dismiss();
                Toast.makeText(getApplicationContext(), "Can't upload images.", Toast.LENGTH_LONG).show();
            });
        }).addOnProgressListener(taskSnapshot -> {
            double progress = (100.0 * taskSnapshot.getBytesTransferred() / taskSnapshot.getTotalByteCount());
            pd.setMessage("Question Uploaded " + ((int) progress) + "%");
        });
    }


    /**
     * Loads the root level. Resetting the path here also makes it the "go to top" step used by
     * goBack and onBackPressed at the lesson level.
     */
    public void loadBooks() {
        bookSolutionPath = "book_solution/";

        // clearing adapters
        contentAdapter.clear();
        // Both adapters are cleared, so items from any earlier level can't stay in the grid, even
        // when the query comes back empty.
        questionAdapter.clear();

        bookSolutionProgressBar.setVisibility(View.VISIBLE);
        FirebaseFirestore.getInstance().collection(bookSolutionPath)
                .get()
                .addOnSuccessListener(queryDocumentSnapshots -> {
                    // An empty collection only shows a toast and hides the progress bar. The grid
                    // stays empty because its adapter was just cleared.
                    if (queryDocumentSnapshots.isEmpty()) {
                        Toast.makeText(AddBookSolutionActivity.this, "Nothing found.", Toast.LENGTH_LONG).show();
                        bookSolutionProgressBar.setVisibility(View.GONE);
                    } else {
                        for (DocumentSnapshot data : queryDocumentSnapshots) {
                            String id = data.getId();
                            // The "img" download URL written by the book submit flow.
                            String url = (String) data.get("img");
                            // The document id, which is the book name, is passed both as the first
                            // argument (which a grid click reads through getTitle) and as the
                            // fourth.
                            contentAdapter.add(new ContentItem(id, "", url, id, null, 4, 0, 0, R.drawable.image_ph, null, false));
                            bookSolutionGridView.setAdapter(contentAdapter);
                        }

                        bookSolutionProgressBar.setVisibility(View.GONE);
                    }
                }).addOnFailureListener(e -> Toast.makeText(AddBookSolutionActivity.this, "Something went wrong. " + e.getMessage(), Toast.LENGTH_LONG).show());
    }

    /**
     * Lists the lessons of the book in bookSolutionPath. It expects the path to be at the
     * 3-segment level set by a book click or by goBack.
     */
    public void loadLesson() {
        // clearing adapters
        questionAdapter.clear();
        contentAdapter.clear();

        bookSolutionProgressBar.setVisibility(View.VISIBLE);
        FirebaseFirestore.getInstance().collection(bookSolutionPath)
                .get()
                .addOnSuccessListener(queryDocumentSnapshots -> {
                    if (queryDocumentSnapshots.isEmpty()) {
                        Toast.makeText(AddBookSolutionActivity.this, "Nothing found.", Toast.LENGTH_LONG).show();
                        bookSolutionProgressBar.setVisibility(View.GONE);
                    } else {
                        for (DocumentSnapshot data : queryDocumentSnapshots) {
                            String id = data.getId();
                            String name = (String) data.get("name");
                            // Firestore returns whole numbers as Long, so the Integer price
                            // written by the lesson dialog reads back here as a long.
                            long price = (long) data.get("price");
                            String sub = (String) data.get("subtitle");
                            // A price of 0 is labelled "Free Access" and any other price "Paid
                            // Access". Both get the shared MainActivity.discountLesson value.
                            if (price == 0) {
                                contentAdapter.add(new ContentItem(name, id, "Free Access", sub, null, 2, price, MainActivity.discountLesson, R.drawable.bg_item_chapter, null, false));
                            } else {
                                contentAdapter.add(new ContentItem(name, id, "Paid Access", sub, null, 2, price, MainActivity.discountLesson, R.drawable.bg_item_chapter, null, false));
                            }
                            bookSolutionGridView.setAdapter(contentAdapter);
                        }

                        bookSolutionProgressBar.setVisibility(View.GONE);
                    }
                }).addOnFailureListener(e -> Toast.makeText(AddBookSolutionActivity.this, "Something went wrong. " + e.getMessage(), Toast.LENGTH_LONG).show());
    }

    /**
     * Lists the questions of the lesson in bookSolutionPath, with each question's image URL as its
     * thumbnail.
     */
    public void loadQuestions() {
        // clearing adapters
        questionAdapter.clear();
        contentAdapter.clear();

        bookSolutionProgressBar.setVisibility(View.VISIBLE);
        FirebaseFirestore.getInstance().collection(bookSolutionPath)
                .get()
                .addOnSuccessListener(queryDocumentSnapshots -> {
                    if (queryDocumentSnapshots.isEmpty()) {
                        Toast.makeText(AddBookSolutionActivity.this, "Nothing found.", Toast.LENGTH_LONG).show();
                        bookSolutionProgressBar.setVisibility(View.GONE);
                    } else {
                        // num is increased before use, so labels start at 1 and follow the order
                        // the query returns. For example, the third document is labelled with the
                        // question_no string followed by " 3".
                        int num = 0;
                        for (DocumentSnapshot data : queryDocumentSnapshots) {
                            num++;
                            String id = data.getId();
                            String imgUrl = (String) data.get("img");
                            // The document id (the upload timestamp) is kept in the item, next to
                            // the display label.
                            questionAdapter.add(new QuestionItem(imgUrl, AddBookSolutionActivity.this.getString(R.string.question_no) + " " + num, id));
                        }

                        // The question adapter is attached once, after the loop, and replaces
                        // contentAdapter in the grid.
                        bookSolutionGridView.setAdapter(questionAdapter);
                        bookSolutionProgressBar.setVisibility(View.GONE);
                    }
                }).addOnFailureListener(e -> Toast.makeText(AddBookSolutionActivity.this, "Something went wrong. " + e.getMessage(), Toast.LENGTH_LONG).show());
    }


    /**
     * Handles the four file pickers. It saves the picked URI in its field and shows a readable
     * name on the button that opened that picker.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // This check is a separate if, outside the else-if chain below. Its code can't match any
        // of the three others, so at most one branch runs.
        if (FILE_BOOK_IMG_RC == requestCode) {
            if (resultCode == RESULT_OK) {
                bookImgUri = data.getData();
                // RingtoneManager is used only to get a display title. When it returns null, the
                // label falls back to the last segment of the URI path.
                Ringtone r = RingtoneManager.getRingtone(this, bookImgUri);
                addBookImageBtn.setText(r == null ? data.getData().getLastPathSegment() : r.getTitle(this));
            }
        }
        if (FILE_CH_1 == requestCode) {
            if (resultCode == RESULT_OK) {
                qImg = data.getData();
                Ringtone r = RingtoneManager.getRingtone(this, qImg);
                addQuestionImageBtn.setText(r == null ? data.getData().getLastPathSegment() : r.getTitle(this));
                // The add-question button is enabled only when the third of the three files
                // arrives, in whatever order they were picked.
                if (qImg != null && aImg != null && sVid != null)
                    addQuestionBtn.setEnabled(true);
            }
        } else if (FILE_CH_2 == requestCode) {
            if (resultCode == RESULT_OK) {
                aImg = data.getData();
                Ringtone r = RingtoneManager.getRingtone(this, aImg);
                addAnswerImageBtn.setText(r == null ? data.getData().getLastPathSegment() : r.getTitle(this));
                if (qImg != null && aImg != null && sVid != null)
                    addQuestionBtn.setEnabled(true);
            }
        } else if (FILE_CH_3 == requestCode) {
            if (resultCode == RESULT_OK) {
                sVid = data.getData();
                Ringtone r = RingtoneManager.getRingtone(this, sVid);
                addSolutionImageBtn.setText(r == null ? data.getData().getLastPathSegment() : r.getTitle(this));
                if (qImg != null && aImg != null && sVid != null)
                    addQuestionBtn.setEnabled(true);
            }
        }
    }

    /**
     * Takes a View so it can serve as a click handler. Its logic is the same as onBackPressed: it
     * closes the screen at the root, returns to the books from the lessons, and returns to the
     * lessons from the questions.
     */
    public void goBack(View view) {
        if (bookSolutionPath.split("/").length == 1) {
           // At the root there is no level above, so the activity closes.
           finish();
        } else if (bookSolutionPath.split("/").length == 3) {
            loadBooks();
        } else if (bookSolutionPath.split("/").length == 5) {
            String[] arr = bookSolutionPath.split("/");
            // Keeps the first three segments. For example,
            // "book_solution/Algebra/lessons/Lesson-1/question/" becomes
            // "book_solution/Algebra/lessons/", and loadLesson then reloads that book's lessons.
            bookSolutionPath = arr[0] + "/" + arr[1] + "/" + arr[2] + "/";
            loadLesson();
        }
    }

    /**
     * Back moves up one level instead of leaving, and finishes the activity only at the root
     * level.
     */
    @Override
    public void onBackPressed() {
        if (bookSolutionPath.split("/").length == 1) {
            finish();
        } else if (bookSolutionPath.split("/").length == 3) {
            loadBooks();
        } else if (bookSolutionPath.split("/").length == 5) {
            String[] arr = bookSolutionPath.split("/");
            bookSolutionPath = arr[0] + "/" + arr[1] + "/" + arr[2] + "/";
            // The path was trimmed above, so this reload lists the lessons of the same book the
            // question belonged to.
            loadLesson();
        }
    }
}
