/*
 * Gates a teacher screen behind a password stored in Firestore, then lets the teacher browse and
 * edit a three-level tree of subjects, lessons and topics kept in Firestore, with lecture videos
 * in Firebase Storage. The mutable field currentPath is the shared state: the number of segments
 * it splits into (1, 3 or 5) picks which of three ContentAdapters feeds the grid and which add,
 * click, long-click and back action applies. Clicks extend currentPath and call loadContent, back
 * presses trim it, and every write finishes with reloadContent, which drops the caches and
 * refetches the current level. The activity also edits values in teacher/settings, shows news
 * images in a slider and starts other screens.
 */
package com.caltevik.online.edu;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.ListResult;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.caltevik.online.edu.model.ContentItem;
import com.caltevik.online.edu.model.SliderItem;
import com.smarteist.autoimageslider.IndicatorAnimations;
import com.smarteist.autoimageslider.SliderAnimations;
import com.smarteist.autoimageslider.SliderView;
import com.squareup.okhttp.MediaType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * All navigation and cache state lives in fields, and the Firestore and Storage callbacks read
 * currentPath and uid when they run, not when their request was started, so navigating while a
 * request is pending changes the path those callbacks use.
 */
public class TeacherActivity extends AppCompatActivity {

    GridView teacherGridView;
    /**
     * Slash-terminated Firestore collection path of the level on screen. Its depth is the segment
     * count from split("/"), which drops the trailing empty string: "class/" gives 1,
     * "class/Math#12/lesson/" gives 3, and adding "Lesson-1/topic/" gives 5. Only these three
     * depths are handled anywhere.
     */
    String currentPath = "class/";
    /**
     * lastPath1 and lastPath2 hold the paths whose results are in contentAdapter2 and
     * contentAdapter3, so loadContent can reuse them; an empty string forces a refetch. uid is the
     * topic document ID set by a depth-5 click and read later in onActivityResult; lessonName is
     * the heading shown at depth 5.
     */
    String lastPath1 = "", lastPath2 = "", uid, lessonName = "";
    /**
     * One adapter per depth (1, 3 and 5), so returning to a level can show its items again without
     * another query.
     */
    ContentAdapter contentAdapter1, contentAdapter2, contentAdapter3;
    ImageSliderAdapter newsImageSliderAdapter;
    DrawerLayout teacherNavDrawer;
    TextView teacherSettingDiscountLessonTV, teacherSelectionTextView, teacherSettingValidityLessonTV;
    ProgressBar teacherProgressBar;
    Switch teacherSettingAllowDonationSW;
    CardView newsCard;
    /**
     * Set by onBackPressed so repeated presses are ignored until loadContent runs again; every
     * branch of loadContent clears it, so it stays true only after finish has been called.
     */
    boolean isBackPressed = false;
    NavigationView teacherNavDrawerView;
    SliderView teacherNewsImageSlider;
    Bundle savedState;
    Dialog uploadDialog;
    /**
     * Request codes matched in onActivityResult: FILE_SELECT_CODE for the video picker,
     * RC_NOTIFY_IMG for an image pick.
     */
    private static int FILE_SELECT_CODE = 11, RC_NOTIFY_IMG = 109;
    private Uri imgUri = null;
    private ImageView notifyImg;

    public static final MediaType JSON
            = MediaType.parse("application/json; charset=utf-8");
    /**
     * Copies of MainActivity's static values, refreshed in init and reloadContent and shown with
     * "%" and " Days" suffixes.
     */
    long discountLesson = 0, validityLesson = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        savedState = savedInstanceState;

        // The non-cancelable dialog is the only thing on screen until the password matches,
        // because setContentView is not called until init runs.
        Dialog passwordDialog = new Dialog(this);
        passwordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        passwordDialog.setCancelable(false);
        passwordDialog.setContentView(R.layout.dialog_password);
        passwordDialog.show();

        TextInputEditText editTextPasswordInput;
        Button btnCancel, btnSubmit;
        ProgressBar progressBar;

        editTextPasswordInput = passwordDialog.findViewById(R.id.editTextPasswordInput);
        progressBar = passwordDialog.findViewById(R.id.progressBar);
        btnCancel = passwordDialog.findViewById(R.id.btnCancel);
        btnSubmit = passwordDialog.findViewById(R.id.btnSubmit);

        // Cancel closes the whole activity, since nothing else is usable without the password.
        btnCancel.setOnClickListener(v -> {
            passwordDialog.dismiss();
            finish();
        });

        btnSubmit.setOnClickListener(v -> {
            // Every control is disabled while the read is in flight, so only one check can run at
            // a time; each failure branch below turns them all back on and clears the field.
            btnSubmit.setEnabled(false);
            btnCancel.setEnabled(false);
            progressBar.setVisibility(View.VISIBLE);
            editTextPasswordInput.setEnabled(false);
            String password = editTextPasswordInput.getText().toString();

            // Reads the stored password from the teacher/info document and compares it with the
            // typed text using String.equals, so the match is exact and case-sensitive.
            FirebaseFirestore.getInstance().collection("teacher").document("info").get()
                    .addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            DocumentSnapshot documentSnapshot = task.getResult();
                            if (documentSnapshot.exists()) {
                                String oriPass = (String) documentSnapshot.getData().get("password");
                                // The only path to init: the dialog closes and the real screen is
                                // built.
                                if (oriPass.equals(password)) {
                                    passwordDialog.dismiss();
                                    init();
                                } else {
                                    btnSubmit.setEnabled(true);
                                    btnCancel.setEnabled(true);
                                    progressBar.setVisibility(View.INVISIBLE);
                                    editTextPasswordInput.setEnabled(true);
                                    editTextPasswordInput.setText("");
                                    editTextPasswordInput.setError("Password doesn't match.");
                                }
                            } else {
                                // The document does not exist; same reset as a mismatch, with a
                                // different error text.
                                btnSubmit.setEnabled(true);
                                btnCancel.setEnabled(true);
                                progressBar.setVisibility(View.INVISIBLE);
                                editTextPasswordInput.setEnabled(true);
                                editTextPasswordInput.setText("");
                                editTextPasswordInput.setError("No password has been assign.");
                            }
                        } else {
                            // The read itself failed (for example no network); the form is reset
                            // so the teacher can retry.
                            btnSubmit.setEnabled(true);
                            btnCancel.setEnabled(true);
                            progressBar.setVisibility(View.INVISIBLE);
                            editTextPasswordInput.setEnabled(true);
                            editTextPasswordInput.setText("");
                            editTextPasswordInput.setError("There was something error. Please Try Again Later.");
                        }
                    });
        });
    }

    /**
     * Inflates the main layout, binds views, starts the news fetch and the first content load, and
     * wires the grid clicks, long clicks and the donation switch. It must run once and only after
     * the password check, because most other methods use the views and adapters created here.
     */
    public void init() {
        setContentView(R.layout.activity_teacher);

        newsImageSliderAdapter = new ImageSliderAdapter(this);

        contentAdapter1 = new ContentAdapter(this, new ArrayList<>());
        contentAdapter2 = new ContentAdapter(this, new ArrayList<>());
        contentAdapter3 = new ContentAdapter(this, new ArrayList<>());

        teacherGridView = findViewById(R.id.teacherGridView);
        teacherProgressBar = findViewById(R.id.teacherProgressBar);
        teacherNewsImageSlider = findViewById(R.id.teacherNewsImageSlider);
        teacherSelectionTextView = findViewById(R.id.teacherSelectionTextView);
        newsCard = findViewById(R.id.newsCard);
        teacherNavDrawerView = findViewById(R.id.teacherNavDrawerView);
        teacherNavDrawer = findViewById(R.id.teacherNavDrawer);

        teacherSettingDiscountLessonTV = findViewById(R.id.teacherSettingDiscountLessonTV);
        teacherSettingValidityLessonTV = findViewById(R.id.teacherSettingValidityLessonTV);
        teacherSettingAllowDonationSW = findViewById(R.id.teacherSettingAllowDonationSW);
        // Set before the listener near the end of init is attached, so showing the stored value
        // does not itself trigger a write to Firestore.
        teacherSettingAllowDonationSW.setChecked(MainActivity.donationSetting.equals("yes"));

        getNews();

        discountLesson = MainActivity.discountLesson;
        validityLesson = MainActivity.validityLesson;


        //onLoad
        loadContent();

        // A long press offers to delete the item. The switch rebuilds the Firestore document ID
        // for the current depth: root items were split from "Title#Title2", so the parts are
        // joined again with '#'; lesson items keep their ID in title2 and topic items keep it in
        // title.
        teacherGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                int depth = currentPath.split("/").length;

                // This local uid shadows the field, so a long press never changes the topic chosen
                // for an upload.
                String uid = null;
                switch (depth) {
                    case 1:
                        ContentItem item = contentAdapter1.getItem(i);
                        uid = item.getTitle() + "#" + item.getTitle2();
                        break;
                    case 3:
                        uid = contentAdapter2.getItem(i).getTitle2();
                        break;
                    case 5:
                        uid = contentAdapter3.getItem(i).getTitle();
                        break;
                }

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(TeacherActivity.this);
                alertDialog.setMessage(getResources().getString(R.string.teacher_content_delete));
                // The positive button carries the cancel label and does nothing; the negative
                // button deletes, after a second confirmation in deleteReally.
                alertDialog.setPositiveButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
                // Copy needed for the inner class, because uid is reassigned inside the switch and
                // so is not effectively final.
                String finalUid = uid;
                alertDialog.setNegativeButton(getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        deleteReally(finalUid);
                    }
                });
                alertDialog.create().show();
                // Returning true consumes the long press so the ordinary click listener does not
                // fire as well.
                return true;
            }
        });

        // A tap moves one level deeper at depths 1 and 3, and starts the upload check for a topic
        // at depth 5.
        teacherGridView.setOnItemClickListener((adapterView, view, i, l) -> {
            int depth = currentPath.split("/").length;
            ContentItem item;

            switch (depth) {
                case 1:
                    item = contentAdapter1.getItem(i);
                    // For subject "Math" with title2 "12": "class/" + "Math#12" + "/lesson/" gives
                    // "class/Math#12/lesson/", depth 3.
                    currentPath = currentPath + item.getTitle() + "#" + item.getTitle2() + "/lesson/";
                    loadContent();
                    break;
                case 3:
                    item = contentAdapter2.getItem(i);
                    // Saved for the heading that loadContent shows at depth 5.
                    lessonName = item.getTitle();

                    // At lesson level the teacher chooses between browsing the lesson's topics and
                    // editing its homework.
                    Dialog homeworkDialog = new Dialog(this);
                    homeworkDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    homeworkDialog.setContentView(R.layout.dialog_homework_topic);
                    homeworkDialog.show();
                    Button chooseTopicBtn, chooseHomeworkBtn;
                    chooseTopicBtn = homeworkDialog.findViewById(R.id.chooseTopicBtn);
                    chooseHomeworkBtn = homeworkDialog.findViewById(R.id.chooseHomeworkBtn);

                    chooseTopicBtn.setOnClickListener(v -> {
                        homeworkDialog.dismiss();
                        // Appends the lesson document ID: "class/Math#12/lesson/" + "Lesson-1" +
                        // "/topic/" gives depth 5.
                        currentPath = currentPath + item.getTitle2() + "/topic/";
                        loadContent();
                    });
                    chooseHomeworkBtn.setOnClickListener(v -> {
                        homeworkDialog.dismiss();
                        // Reuses the subject and "lesson" segments: at "class/Math#12/lesson/"
                        // with lesson ID "Lesson-1" this sets
                        // "homework/Math#12/lesson/Lesson-1/questions/". HomeworkAddActivity reads
                        // it from a static field, so it has to be set before startActivity.
                        HomeworkAddActivity.currentPath = "homework/" + currentPath.split("/")[1] + "/" + currentPath.split("/")[2] + "/" + item.getTitle2() + "/questions/";
                        startActivity(new Intent(TeacherActivity.this, HomeworkAddActivity.class));
                    });
                    break;
                case 5:
                    item = contentAdapter3.getItem(i);
                    // The field keeps the topic ID until onActivityResult builds the storage path
                    // and the Firestore document reference from it.
                    uid = item.getTitle();
                    uploadItems(item);
                    break;
            }
        });

        teacherSettingDiscountLessonTV.setText(String.valueOf(discountLesson) + "%");
        teacherSettingValidityLessonTV.setText(String.valueOf(validityLesson) + " Days");


        // One progress dialog shared by every toggle of the donation switch.
        Dialog progressDialog = new Dialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setCancelable(false);
        progressDialog.setContentView(R.layout.dialog_progress);

        // Each toggle writes donation "yes" or "no" with update, which Firestore rejects if
        // teacher/settings does not exist; on success reloadContent refreshes the grid and
        // settings labels.
        teacherSettingAllowDonationSW.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            progressDialog.show();
            Map<String, Object> stringMap = new HashMap<>();
            if (isChecked) {
                stringMap.put("donation", "yes");
            } else {
                stringMap.put("donation", "no");
            }
            FirebaseFirestore.getInstance().collection("teacher").document("settings").update(stringMap)
                    .addOnSuccessListener(unused -> {
                        progressDialog.dismiss();
                        reloadContent();
                    }).addOnFailureListener(e -> {
                Toast.makeText(this, "Failed to update donation.", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            });
        });
    }

    /**
     * Shows a blocking spinner while it reads the topic document, then hands showDialogOfUpload
     * whether that document already has a lectureUrl field. A failed read only closes the spinner
     * and shows a toast.
     */
    public void uploadItems(ContentItem item) {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_progress);
        dialog.show();

        FirebaseFirestore.getInstance().collection(currentPath).document(item.getTitle()).get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        dialog.dismiss();
                        // A topic with a lectureUrl is treated as uploaded, whatever that field
                        // holds.
                        showDialogOfUpload(item, documentSnapshot.contains("lectureUrl"));
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                dialog.dismiss();
                Toast.makeText(TeacherActivity.this, "Something not right.", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * When no lecture exists, opens a dialog whose button launches a chooser for any openable
     * video; the pick comes back in onActivityResult under FILE_SELECT_CODE. uploadDialog is kept
     * in a field so onActivityResult can close it.
     */
    public void showDialogOfUpload(ContentItem item, boolean isUploaded) {
        if (!isUploaded) {
            uploadDialog = new Dialog(this);
            uploadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            uploadDialog.setContentView(R.layout.dialog_upload_new_content);
            uploadDialog.show();

            Button uploadVideoBtn = uploadDialog.findViewById(R.id.uploadVideoBtn);

            uploadVideoBtn.setOnClickListener(view -> {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("video/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);

                try {
                    startActivityForResult(
                            Intent.createChooser(intent, "Select a File to Upload"), FILE_SELECT_CODE);
                } catch (ActivityNotFoundException ex) {
                    // Reached when no app can handle ACTION_GET_CONTENT for video; only a toast is
                    // shown.
                    Toast.makeText(getApplicationContext(), "Please install a File Manager.",
                            Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(this, "Video is already uploaded.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (FILE_SELECT_CODE == requestCode) {
            if (resultCode == RESULT_OK) {
                // Closes the dialog from showDialogOfUpload; this result only arrives after that
                // dialog's button launched the picker.
                uploadDialog.dismiss();

                // A one-element array lets the anonymous listeners below read and clear the URI,
                // which a captured local variable could not be reassigned to allow.
                Uri[] filePath = {data.getData()};

                ProgressDialog progressDialog;
                progressDialog = new ProgressDialog(this);
                progressDialog.setTitle("Uploading...");
                progressDialog.setCancelable(false);
                progressDialog.show();

                // The video goes into the topic's own folder, e.g.
                // "class/Math#12/lesson/Lesson-1/topic/Intro/lecture.mp4", which is the same
                // folder that delete later clears as currentPath plus the topic ID.
                StorageReference storageReference = FirebaseStorage.getInstance().getReference()
                        .child(currentPath + uid + "/lecture.mp4");

                // Remove any old lecture first; upload either way
                storageReference.delete().addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void unused) {
                        // Upload chain: putFile, then getDownloadUrl, then merge lectureUrl into
                        // the topic document; each step starts only from the previous step's
                        // success callback, and each failure closes the progress dialog with a
                        // toast.
                        storageReference.putFile(filePath[0])
                                .addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                        progressDialog.dismiss();
                                        Toast.makeText(getApplicationContext(), "Can't upload video." + e.getMessage(), Toast.LENGTH_LONG).show();
                                    }
                                })
                                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                    @Override
                                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                        storageReference.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                            @Override
                                            public void onSuccess(Uri uri) {
                                                String videoUrl = uri.toString();
                                                Map<String, Object> stringMap = new HashMap<>();
                                                stringMap.put("lectureUrl", videoUrl);

                                                // Merge keeps the topic's des, subtitle and ll
                                                // fields and only adds or replaces lectureUrl.
                                                // currentPath and uid are read here, when the URL
                                                // arrives.
                                                FirebaseFirestore.getInstance().collection(currentPath).document(uid).set(stringMap, SetOptions.merge())
                                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                            @Override
                                                            public void onComplete(@NonNull Task<Void> task) {
                                                                // onComplete runs on success and failure alike, so
                                                                // the dialog always closes here; reloadContent runs
                                                                // only when the link was saved.
                                                                filePath[0] = null;
                                                                progressDialog.dismiss();
                                                                if (!task.isSuccessful()) {
                                                                    Toast.makeText(TeacherActivity.this, "Can't save the video link.", Toast.LENGTH_LONG).show();
                                                                    return;
                                                                }
                                                                Toast.makeText(TeacherActivity.this, "Successfully uploaded.", Toast.LENGTH_LONG).show();
                                                                reloadContent();
                                                            }
                                                        });
                                            }
                                        }).addOnFailureListener(e -> {
                                            progressDialog.dismiss();
                                            Toast.makeText(getApplicationContext(), "Can't upload video." + e.getMessage(), Toast.LENGTH_LONG).show();
                                        });
                                    }
                                })
                                .addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                                    @Override
                                    public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                                        // For 2,500,000 of 10,000,000 bytes this gives 25.0, shown
                                        // as "Uploaded 25%"; the int cast truncates, so 99.9 shows
                                        // as 99.
                                        double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                                        progressDialog.setMessage("Uploaded " + (int) progress + "%");
                                    }
                                });
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Same chain as the success branch above, so any change there must be
                        // repeated here.
                        storageReference.putFile(filePath[0])
                                .addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                        progressDialog.dismiss();
                                        Toast.makeText(getApplicationContext(), "Can't upload video." + e.getMessage(), Toast.LENGTH_LONG).show();
                                    }
                                })
                                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                    @Override
                                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                        storageReference.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                            @Override
                                            public void onSuccess(Uri uri) {
                                                String videoUrl = uri.toString();
                                                Map<String, Object> stringMap = new HashMap<>();
                                                stringMap.put("lectureUrl", videoUrl);

                                                FirebaseFirestore.getInstance().collection(currentPath).document(uid).set(stringMap, SetOptions.merge())
                                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                            @Override
                                                            public void onComplete(@NonNull Task<Void> task) {
                                                                filePath[0] = null;
                                                                progressDialog.dismiss();
                                                                if (!task.isSuccessful()) {
                                                                    Toast.makeText(TeacherActivity.this, "Can't save the video link.", Toast.LENGTH_LONG).show();
                                                                    return;
                                                                }
                                                                Toast.makeText(TeacherActivity.this, "Successfully uploaded.", Toast.LENGTH_LONG).show();
                                                                reloadContent();
                                                            }
                                                        });
                                            }
                                        }).addOnFailureListener(e -> {
                                            progressDialog.dismiss();
                                            Toast.makeText(getApplicationContext(), "Can't upload video." + e.getMessage(), Toast.LENGTH_LONG).show();
                                        });
                                    }
                                })
                                .addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                                    @Override
                                    public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                                        double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                                        progressDialog.setMessage("Uploaded " + (int) progress + "%");
                                    }
                                });
                    }
                });
            }
        } else if (requestCode == RC_NOTIFY_IMG) {
            if (resultCode == RESULT_OK) {
                Uri path = data.getData();

                imgUri = path;
                notifyImg.setImageURI(path);
            }
        }
    }

    /**
     * Entry point for adding content at the current level: a subject at depth 1, a lesson at depth
     * 3 and a topic at depth 5.
     */
    public void addNewActivity(View view) {
        int depth = currentPath.split("/").length;
        switch (depth) {
            case 1:
                addSubject();
                break;
            case 3:
                addLesson();
                break;
            case 5:
                addTopic();
                break;
        }
    }

    /**
     * Shows the subject form and, once it validates, writes a subject document into the root
     * collection. pd is a spinner shown only while that write runs.
     */
    public void addSubject() {
        Dialog pd = new Dialog(this);
        pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pd.setCancelable(false);
        pd.setContentView(R.layout.dialog_progress);

        Dialog addSubjectDialog = new Dialog(this);
        addSubjectDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        addSubjectDialog.setCancelable(false);
        addSubjectDialog.setContentView(R.layout.dialog_add_new_class);
        addSubjectDialog.show();

        EditText contentItemTitleET = addSubjectDialog.findViewById(R.id.contentItemTitleET);
        EditText contentItemTitleET2 = addSubjectDialog.findViewById(R.id.contentItemTitleET2);
        EditText contentItemDescriptionET = addSubjectDialog.findViewById(R.id.contentItemDescriptionET);
        EditText contentItemSubTitleET = addSubjectDialog.findViewById(R.id.contentItemSubTitleET);
        Button btnCancel = addSubjectDialog.findViewById(R.id.btnCancel);
        Button btnSubmit = addSubjectDialog.findViewById(R.id.btnSubmit);

        btnCancel.setOnClickListener(view -> {
            addSubjectDialog.dismiss();
        });
        btnSubmit.setOnClickListener(view -> {
            // Checks stop at the first bad field, in form order. Neither title may be empty or
            // contain '#', because the document ID joins them with exactly one '#' and
            // loadFromOnline splits the ID back into parts [0] and [1].
            if (contentItemTitleET.getText().toString().equals("") || contentItemTitleET.getText().toString().contains("#")) {
                contentItemTitleET.setError("Enter title here without using '#'.");
                contentItemTitleET.requestFocus();
            } else if (contentItemTitleET2.getText().toString().equals("") || contentItemTitleET2.getText().toString().contains("#")) {
                contentItemTitleET2.setError("Enter title-2 here without using '#'.");
                contentItemTitleET2.requestFocus();
            } else if (contentItemDescriptionET.getText().toString().equals("")) {
                contentItemDescriptionET.setError("Enter description here.");
                contentItemDescriptionET.requestFocus();
            } else if (contentItemSubTitleET.getText().toString().equals("")) {
                contentItemSubTitleET.setError("Enter sub-title here.");
                contentItemSubTitleET.requestFocus();
            } else {
                addSubjectDialog.dismiss();
                pd.show();

                // "Physics" and "12" give "Physics#12"; loadFromOnline later draws it with
                // bg_item_class_2 because its title2 contains "12". set without merge replaces any
                // existing document with that ID.
                String docName = contentItemTitleET.getText().toString() + "#" + contentItemTitleET2.getText().toString();
                Map<String, Object> stringMap = new HashMap<>();
                stringMap.put("des", contentItemDescriptionET.getText().toString());
                stringMap.put("subtitle", contentItemSubTitleET.getText().toString());


                FirebaseFirestore.getInstance().collection(currentPath).document(docName).set(stringMap).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void unused) {
                        reloadContent();
                        Toast.makeText(TeacherActivity.this, "Successfully added new content.", Toast.LENGTH_LONG).show();
                        pd.dismiss();
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Reloading on failure as well keeps the grid in line with what is
                        // actually stored.
                        reloadContent();
                        Toast.makeText(TeacherActivity.this, "Failed to add new content.", Toast.LENGTH_LONG).show();
                        pd.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Second confirmation after the long-press dialog; only its delete button passes the document
     * ID on to delete.
     */
    public void deleteReally(String item) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage(getResources().getString(R.string.teacher_content_delete_sure));
        alertDialog.setPositiveButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        alertDialog.setNegativeButton(getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                delete(item);
            }
        });
        alertDialog.create().show();
    }

    /**
     * Removes everything in Storage under currentPath plus the ID, then after a fixed delay
     * deletes the Firestore document of that ID in currentPath and reloads the grid whether or not
     * that succeeded.
     */
    public void delete(String item) {
        //deleting
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Please wait... ");
        progressDialog.setCancelable(false);
        progressDialog.show();

        // Deleting topic "Intro" at depth 5 gives the folder
        // "class/Math#12/lesson/Lesson-1/topic/Intro", which holds its lecture.mp4.
        String folderPath = currentPath + item;
        StorageReference storageReference = FirebaseStorage.getInstance().getReference(folderPath);
        deleteStorage(storageReference);

        // Give the storage cleanup time before removing the document
        Handler handler = new Handler();
        // deleteStorage returns as soon as its first listAll is started, so this 4000 ms timer,
        // not any completion callback, decides when the document goes. The lambda reads
        // currentPath when the timer fires.
        handler.postDelayed(() -> {
            FirebaseFirestore.getInstance().collection(currentPath).document(item).delete()
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void unused) {
                            progressDialog.dismiss();
                            Toast.makeText(TeacherActivity.this, "All the content deleted!", Toast.LENGTH_LONG).show();
                            reloadContent();
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            progressDialog.dismiss();
                            Toast.makeText(TeacherActivity.this, "Failed to delete!", Toast.LENGTH_LONG).show();
                            reloadContent();
                        }
                    });
        }, 4000);
    }

    /**
     * Walks a Storage reference recursively: listAll returns files (items) and subfolders
     * (prefixes); each file is deleted and each prefix is listed the same way. Every call is
     * fire-and-forget, and a failed listing is ignored.
     */
    public void deleteStorage(StorageReference storageReference) {
        storageReference.listAll().addOnSuccessListener(new OnSuccessListener<ListResult>() {
            @Override
            public void onSuccess(ListResult listResult) {
                for (StorageReference item : listResult.getItems()) {
                    item.delete();
                    deleteStorage(item);
                }
                for (StorageReference prefix : listResult.getPrefixes()) {
                    deleteStorage(prefix);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {

            }
        });
    }

    /**
     * Shows the lesson form and, once it validates, writes a lesson document named by its
     * "Lesson-" title into currentPath, with price stored as a number and the other fields as
     * strings.
     */
    public void addLesson() {
        Dialog pd = new Dialog(this);
        pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pd.setCancelable(false);
        pd.setContentView(R.layout.dialog_progress);

        Dialog addLessonDialog = new Dialog(this);
        addLessonDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        addLessonDialog.setCancelable(false);
        addLessonDialog.setContentView(R.layout.dialog_add_new_lesson);
        addLessonDialog.show();

        EditText contentItemTitleET = addLessonDialog.findViewById(R.id.contentItemTitleET);
        EditText contentItemSubTitleET = addLessonDialog.findViewById(R.id.contentItemSubTitleET);
        EditText contentItemTitleET3 = addLessonDialog.findViewById(R.id.contentItemTitleET3);
        Button btnCancel = addLessonDialog.findViewById(R.id.btnCancel);
        Button btnSubmit = addLessonDialog.findViewById(R.id.btnSubmit);
        TextInputEditText addItemLessonPrice = addLessonDialog.findViewById(R.id.addItemLessonPrice);
        TextInputEditText addLaunchDate = addLessonDialog.findViewById(R.id.addLaunchDate);

        btnCancel.setOnClickListener(view -> {
            addLessonDialog.dismiss();
        });
        // Keep the "Lesson-" prefix in the title field
        contentItemTitleET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // "Lesson-" is 7 characters, so any edit that leaves fewer, such as a backspace
                // turning it into "Lesson", restores the prefix; typing the first character into
                // an empty field is also replaced by it. The setText call re-enters this watcher,
                // but the 7-character result passes the check, so it stops there.
                if (contentItemTitleET.getText().toString().length() < 7) {
                    contentItemTitleET.setText("Lesson-");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        btnSubmit.setOnClickListener(view -> {
            // A title that is empty or only the prefix has no lesson number yet.
            if (contentItemTitleET.getText().toString().equals("") || contentItemTitleET.getText().toString().equals("Lesson-")) {
                contentItemTitleET.setError("Enter lesson number here.");
                contentItemTitleET.requestFocus();
            } else if (contentItemSubTitleET.getText().toString().equals("")) {
                contentItemSubTitleET.setError("Enter sub-title here.");
                contentItemSubTitleET.requestFocus();
            } else if (addItemLessonPrice.getText().toString().equals("")) {
                addItemLessonPrice.setError("Price not provided.");
                addItemLessonPrice.requestFocus();
            } else if (contentItemTitleET3.getText().toString().equals("")) {
                contentItemTitleET3.setError("Enter name of lesson here.");
                contentItemTitleET3.requestFocus();
            } else if (addLaunchDate.getText().toString().equals("")) {
                addLaunchDate.setError("Enter something here. (coming soon)");
                addLaunchDate.requestFocus();
            } else {
                addLessonDialog.dismiss();
                pd.show();

                // e.g. "Lesson-3" becomes the document ID; at depth 3 the grid shows the name
                // field as the title and this ID as title2.
                String docName = contentItemTitleET.getText().toString();
                Map<String, Object> stringMap = new HashMap<>();
                // Integer.parseInt needs the price text to be a whole number in int range.
                // Firestore stores it as a 64-bit integer, which is why loadFromOnline reads price
                // back as Long.
                stringMap.put("price", Integer.parseInt(addItemLessonPrice.getText().toString()));
                stringMap.put("subtitle", contentItemSubTitleET.getText().toString());
                stringMap.put("name", contentItemTitleET3.getText().toString());
                stringMap.put("ll", addLaunchDate.getText().toString());

                FirebaseFirestore.getInstance().collection(currentPath).document(docName).set(stringMap)
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void unused) {
                                reloadContent();
                                Toast.makeText(TeacherActivity.this, "Successfully added new content.", Toast.LENGTH_LONG).show();
                                pd.dismiss();
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        reloadContent();
                        Toast.makeText(TeacherActivity.this, "Failed to add new content.", Toast.LENGTH_LONG).show();
                        pd.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Shows the topic form and, once it validates, updates the parent lesson document and then
     * writes the topic document into currentPath.
     */
    public void addTopic() {
        Dialog pd = new Dialog(this);
        pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pd.setCancelable(false);
        pd.setContentView(R.layout.dialog_progress);

        Dialog addTopicDialog = new Dialog(this);
        addTopicDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        addTopicDialog.setCancelable(false);
        addTopicDialog.setContentView(R.layout.dialog_add_new_topic);
        addTopicDialog.show();

        EditText contentItemTitleET = addTopicDialog.findViewById(R.id.contentItemTitleET);
        EditText contentItemDescriptionET = addTopicDialog.findViewById(R.id.contentItemDescriptionET);
        EditText contentItemSubTitleET = addTopicDialog.findViewById(R.id.contentItemSubTitleET);
        TextInputEditText addLaunchDate = addTopicDialog.findViewById(R.id.addLaunchDate);
        Button btnCancel = addTopicDialog.findViewById(R.id.btnCancel);
        Button btnSubmit = addTopicDialog.findViewById(R.id.btnSubmit);

        btnCancel.setOnClickListener(view -> {
            addTopicDialog.dismiss();
        });
        btnSubmit.setOnClickListener(view -> {
            if (contentItemTitleET.getText().toString().equals("")) {
                contentItemTitleET.setError("Enter title here.");
                contentItemTitleET.requestFocus();
            } else if (contentItemDescriptionET.getText().toString().equals("")) {
                contentItemDescriptionET.setError("Enter description here.");
                contentItemDescriptionET.requestFocus();
            } else if (contentItemSubTitleET.getText().toString().equals("")) {
                contentItemSubTitleET.setError("Enter sub-title here.");
                contentItemSubTitleET.requestFocus();
            } else if (addLaunchDate.getText().toString().equals("")) {
                addLaunchDate.setError("Must provided.");
                addLaunchDate.requestFocus();
            } else {
                addTopicDialog.dismiss();
                pd.show();

                String docName = contentItemTitleET.getText().toString();
                Map<String, Object> stringMap = new HashMap<>();
                stringMap.put("des", contentItemDescriptionET.getText().toString());
                stringMap.put("subtitle", contentItemSubTitleET.getText().toString());
                stringMap.put("ll", addLaunchDate.getText().toString());

                Map<String, Object> stringMap1 = new HashMap<>();
                stringMap1.put("cs", "not");

                // At "class/Math#12/lesson/Lesson-1/topic/" this yields
                // ["class","Math#12","lesson","Lesson-1","topic"], so parts 0 to 3 joined give the
                // lesson document "class/Math#12/lesson/Lesson-1". Merge adds cs "not" without
                // touching its price, name, subtitle or ll.
                String[] data = currentPath.split("/");

                // Mark the parent lesson document before adding the topic
                FirebaseFirestore.getInstance().document(data[0] + "/" + data[1] + "/" + data[2] + "/" + data[3])
                        .set(stringMap1, SetOptions.merge())
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void unused) {
                                // The topic write starts only after the lesson update succeeds; if
                                // that update fails, no topic is written.
                                FirebaseFirestore.getInstance().collection(currentPath).document(docName).set(stringMap)
                                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                                            @Override
                                            public void onSuccess(Void unused) {
                                                reloadContent();
                                                Toast.makeText(TeacherActivity.this, "Successfully added new content.", Toast.LENGTH_LONG).show();
                                                pd.dismiss();
                                            }
                                        }).addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                        reloadContent();
                                        Toast.makeText(TeacherActivity.this, "Failed to add new content.", Toast.LENGTH_LONG).show();
                                        pd.dismiss();
                                    }
                                });
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                reloadContent();
                                Toast.makeText(TeacherActivity.this, "Failed to add new content.", Toast.LENGTH_LONG).show();
                                pd.dismiss();
                            }
                        });
            }
        });
    }

    /**
     * Empties all three caches and both lastPath markers so loadContent fetches the current level
     * again even though its path is unchanged; the now-empty contentAdapter1 forces the same at
     * depth 1. It also re-reads discount and validity from MainActivity and redraws their labels.
     */
    public void reloadContent() {
        contentAdapter1.clear();
        contentAdapter2.clear();
        contentAdapter3.clear();

        lastPath1 = "";
        lastPath2 = "";

        discountLesson = MainActivity.discountLesson;
        validityLesson = MainActivity.validityLesson;

        teacherSettingDiscountLessonTV.setText(String.valueOf(discountLesson) + "%");
        teacherSettingValidityLessonTV.setText(String.valueOf(validityLesson) + " Days");

        loadContent();
    }

    /**
     * Shows the news card only at the root and the selection heading below it, then shows cached
     * items for the current depth or fetches them.
     */
    public void loadContent() {
        if (currentPath.split("/").length == 1) {
            newsCard.setVisibility(View.VISIBLE);
            teacherSelectionTextView.setVisibility(View.GONE);
        } else {
            newsCard.setVisibility(View.GONE);
            teacherSelectionTextView.setVisibility(View.VISIBLE);
        }

        int depth = currentPath.split("/").length;

        String[] data;
        switch (depth) {
            case 3:
                data = currentPath.split("/");
                // The subject segment "Math#12" is shown as "Math 12".
                teacherSelectionTextView.setText(data[1].split("#")[0] + " " + data[1].split("#")[1]);
                break;
            case 5:
                teacherSelectionTextView.setText(lessonName);
        }

        switch (depth) {
            case 1:
                // There is only one root path, so the depth-1 cache counts as valid whenever its
                // adapter has items.
                if (contentAdapter1.isEmpty()) {
                    loadFromOnline(contentAdapter1, teacherProgressBar);
                } else {
                    teacherGridView.setAdapter(contentAdapter1);
                    isBackPressed = false;
                }
                break;
            case 3:
                // Going back from topics to lessons makes currentPath equal lastPath1 again, so
                // contentAdapter2 is shown with no query.
                if (lastPath1.equals(currentPath)) {
                    teacherGridView.setAdapter(contentAdapter2);
                    isBackPressed = false;
                } else {
                    lastPath1 = currentPath;
                    // Detaching the grid while the new level loads means positions from the
                    // previous level's items can't be clicked against this depth's adapter.
                    teacherGridView.setAdapter(null);
                    loadFromOnline(contentAdapter2, teacherProgressBar);
                }
                break;
            case 5:
                if (lastPath2.equals(currentPath)) {
                    teacherGridView.setAdapter(contentAdapter3);
                    isBackPressed = false;
                } else {
                    lastPath2 = currentPath;
                    teacherGridView.setAdapter(null);
                    loadFromOnline(contentAdapter3, teacherProgressBar);
                }
                break;
        }
    }

    /**
     * Clears the given adapter, queries every document in currentPath and builds one ContentItem
     * per document according to depth, then attaches the adapter and hides the progress bar. Only
     * a success listener is attached.
     */
    public void loadFromOnline(ContentAdapter contentAdapter, ProgressBar progressBar) {
        progressBar.setVisibility(View.VISIBLE);
        contentAdapter.clear();

        FirebaseFirestore.getInstance().collection(currentPath).get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                        if (queryDocumentSnapshots.size() > 0) {
                            for (QueryDocumentSnapshot documentSnapshot : queryDocumentSnapshots) {
                                String uid = documentSnapshot.getId();

                                String subtitle = (String) documentSnapshot.get("subtitle");

                                // Depth is taken from currentPath again when the result arrives.
                                int depth = currentPath.split("/").length;
                                long price;
                                String name;
                                switch (depth) {
                                    case 1:
                                        String des = (String) documentSnapshot.get("des");

                                        // Root IDs have the form "Title#Title2"; a title2
                                        // containing "12" (e.g. "12" or "Class-12") gets
                                        // bg_item_class_2, any other gets bg_item_class_1.
                                        if (uid.split("#")[1].contains("12")) {
                                            contentAdapter.add(new ContentItem(uid.split("#")[0],
                                                    uid.split("#")[1], des, subtitle, null, 1,
                                                    0, 0,
                                                    R.drawable.bg_item_class_2, null, false));
                                        } else {
                                            contentAdapter.add(new ContentItem(uid.split("#")[0],
                                                    uid.split("#")[1], des, subtitle, null, 1,
                                                    0, 0,
                                                    R.drawable.bg_item_class_1, null, false));
                                        }
                                        break;
                                    case 3:
                                        // Firestore returns stored integers as Long. A price of 0
                                        // labels the lesson "Free Access", any other price "Paid
                                        // Access"; each item also carries discountLesson.
                                        price = (Long) documentSnapshot.get("price");
                                        name = (String) documentSnapshot.get("name");

                                        if (price == 0) {
                                            contentAdapter.add(new ContentItem(name,
                                                    uid,
                                                    "Free Access", subtitle, null,
                                                    2,
                                                    price,
                                                    discountLesson,
                                                    R.drawable.bg_item_chapter, null, false));
                                        } else {
                                            contentAdapter.add(new ContentItem(name,
                                                    uid,
                                                    "Paid Access", subtitle, null,
                                                    2,
                                                    price,
                                                    discountLesson,
                                                    R.drawable.bg_item_chapter, null, false));
                                        }
                                        break;
                                    case 5:
                                        String des2 = (String) documentSnapshot.get("des");

                                        // Topics use their document ID as the title and leave
                                        // title2 empty, which is why the long click and the upload
                                        // read getTitle at depth 5.
                                        contentAdapter.add(new ContentItem(uid,
                                                "",
                                                des2, subtitle, null,
                                                3, 0, 0,
                                                R.drawable.bg_item_topic, null, false));
                                        break;
                                }
                            }

                            // The adapter is attached only after every item is added.
                            teacherGridView.setAdapter(contentAdapter);
                            progressBar.setVisibility(View.GONE);
                        } else {
                            // With no documents the grid is left as set before the call; at depths
                            // 3 and 5 loadContent has already set it to null, so the level shows
                            // blank.
                            Toast.makeText(TeacherActivity.this, "Nothing found.", Toast.LENGTH_LONG).show();
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                });
        // Runs right after the query starts, not when it finishes.
        isBackPressed = false;
    }

    /**
     * Reads four image fields, i1 to i4, from teacher/news and adds one slider item per field. The
     * slider is configured and starts cycling immediately, before the read returns; the images
     * appear once addItem runs.
     */
    public void getNews() {
        FirebaseFirestore.getInstance().collection("teacher").document("news")
                .get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {
                if (documentSnapshot != null) {
                    if (documentSnapshot.exists()) {

                        String img1 = (String) documentSnapshot.get("i1");
                        String img2 = (String) documentSnapshot.get("i2");
                        String img3 = (String) documentSnapshot.get("i3");
                        String img4 = (String) documentSnapshot.get("i4");

                        newsImageSliderAdapter.addItem(new SliderItem(img1, 1, ""));
                        newsImageSliderAdapter.addItem(new SliderItem(img2, 1, ""));
                        newsImageSliderAdapter.addItem(new SliderItem(img3, 1, ""));
                        newsImageSliderAdapter.addItem(new SliderItem(img4, 1, ""));
                    } else {
                        Toast.makeText(TeacherActivity.this, "Can't Get news at this instant.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(TeacherActivity.this, "Can't Get news at this instant.", Toast.LENGTH_LONG).show();
                }
            }
        });

        teacherNewsImageSlider.setSliderAdapter(newsImageSliderAdapter);
        teacherNewsImageSlider.setIndicatorAnimation(IndicatorAnimations.WORM);
        teacherNewsImageSlider.setSliderTransformAnimation(SliderAnimations.SIMPLETRANSFORMATION);
        teacherNewsImageSlider.startAutoCycle();
    }

    /**
     * The View argument is unused; each of these handlers only starts the named screen.
     */
    public void openProfileActivity(View view) {
        startActivity(new Intent(this, ProfileActivity.class));
    }

    public void openNewsEditActivity(View view) {
        startActivity(new Intent(this, NewsEditActivity.class));
    }

    public void openRechargeActivity(View view) {
        startActivity(new Intent(this, RechargeActivity.class));
    }

    public void openDatabaseActivity(View view) {
        startActivity(new Intent(this, DatabaseActivity.class));
    }

    public void openTeacherOrderActivity(View view) {
        startActivity(new Intent(this, TeacherOrdersActivity.class));
    }

    public void openNotificationActivity(View view) {
        // Opens the link in an app that handles ACTION_VIEW for it.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://console.firebase.google.com/u/1/project/YOUR_PROJECT_ID/notification"));
        startActivity(intent);
    }

    public void openTeacherSettings(View view) {
        // Toggles the settings drawer with animation: closes it if open, otherwise opens it.
        if (teacherNavDrawer.isDrawerOpen(teacherNavDrawerView)) {
            teacherNavDrawer.closeDrawer(teacherNavDrawerView, true);
        } else {
            teacherNavDrawer.openDrawer(teacherNavDrawerView, true);
        }
    }

    public void settingLessonDiscount(View view) {
        // Prefills the dialog with the current value; "lesson-discount" is the field it writes in
        // teacher/settings.
        showInputDialog(getString(R.string.teacher_settings_lesson_discount), String.valueOf(discountLesson), "lesson-discount");
    }

    public void settingLessonValidity(View view) {
        // Same as the discount handler, writing the "lesson-validity" field instead.
        showInputDialog(getString(R.string.teacher_settings_lesson_validity), String.valueOf(validityLesson), "lesson-validity");
    }

    public void openShareTeacher(View view) {
        // Sends the app name and store link as plain text to whatever app the system picks for
        // ACTION_SEND.
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Check out " + getString(R.string.app_name) + " App at https://play.google.com/store/apps/details?id=com.caltevik.online.edu");
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }

    public void openAddBookSolutionActivity(View view) {
        startActivity(new Intent(this, AddBookSolutionActivity.class));
    }

    /**
     * Uses two dialogs: a cancelable input box and a non-cancelable spinner shown over it while
     * saving. On submit the input is parsed as an int and written under key in teacher/settings;
     * both dialogs close on success or failure, and success also runs reloadContent.
     */
    public void showInputDialog(String title, String value, String key) {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_progress);

        Dialog inputDialog = new Dialog(this);
        inputDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        inputDialog.setContentView(R.layout.dialog_input_edit_text);
        inputDialog.show();

        TextInputEditText inputDialogBoxET = inputDialog.findViewById(R.id.inputDialogBoxET);
        TextView inputDialogBoxTV = inputDialog.findViewById(R.id.inputDialogBoxTV);
        Button inputDialogBoxBtn = inputDialog.findViewById(R.id.inputDialogBoxBtn);

        inputDialogBoxTV.setText(title);
        inputDialogBoxET.setText(value);

        inputDialogBoxBtn.setOnClickListener(view -> {
            String input = inputDialogBoxET.getText().toString();
            // Empty input stays in the dialog with an error instead of writing anything.
            if (input.equals("")) {
                inputDialogBoxET.setError("Please provide input data");
                inputDialogBoxET.requestFocus();
            } else {
                dialog.show();
                Map<String, Object> stringMap = new HashMap<>();
                // Integer.parseInt needs the text to be a whole number in int range, e.g. "15" is
                // stored as 15.
                stringMap.put(key, Integer.parseInt(input));
                // update rejects the write if teacher/settings does not exist, which lands in the
                // failure toast.
                FirebaseFirestore.getInstance().collection("teacher").document("settings").update(stringMap)
                        .addOnSuccessListener(unused -> {
                            dialog.dismiss();
                            inputDialog.dismiss();
                            reloadContent();
                        }).addOnFailureListener(e -> {
                    Toast.makeText(TeacherActivity.this, "Failed to update", Toast.LENGTH_LONG).show();
                    dialog.dismiss();
                    inputDialog.dismiss();
                });
            }
        });
    }

    /**
     * Moves up one level by trimming currentPath: 5 segments back to 3, 3 back to 1, and at 1 the
     * activity finishes. super.onBackPressed is never called, so this method alone decides what
     * back does, and while isBackPressed is true a press does nothing.
     */
    @Override
    public void onBackPressed() {
        String data[] = currentPath.split("/");
        if (data.length == 1 && !isBackPressed) {
            isBackPressed = true;
            finish();
        } else if (data.length == 3 && !isBackPressed) {
            isBackPressed = true;
            // "class/Math#12/lesson/" becomes "class/", and the root list comes from
            // contentAdapter1 if it still has items.
            currentPath = data[0] + "/";
            loadContent();
        } else if (data.length == 5 && !isBackPressed) {
            isBackPressed = true;
            // "class/Math#12/lesson/Lesson-1/topic/" becomes "class/Math#12/lesson/", which
            // matches lastPath1, so the lesson list is shown from its cache.
            currentPath = data[0] + "/" + data[1] + "/" + data[2] + "/";
            loadContent();
        }
    }
}
