/*
 * Runs the home screen of a course browser backed by Firestore: it applies the stored language,
 * starts a splash screen, and waits until a user is signed in and automatic date and time are on
 * before init() builds the layout. Navigation is held in currentPath, a Firestore collection path
 * that grows from classes to lessons to topics. loadContent() and loadFromOnline() fetch the
 * collection for the current depth into one of three adapters, and item clicks either extend the
 * path or open the payment, video or question screens. Snapshot listeners on the settings document
 * and on the user's paid-access collection refresh static state and reload the list. checkNet()
 * polls connectivity and time settings every second, and onBackPressed() trims the path one level
 * at a time.
 */
package com.caltevik.online.edu;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QuerySnapshot;
import com.caltevik.online.edu.model.ContentItem;
import com.caltevik.online.edu.model.SliderItem;
import com.smarteist.autoimageslider.IndicatorAnimations;
import com.smarteist.autoimageslider.SliderAnimations;
import com.smarteist.autoimageslider.SliderView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Most state is in instance fields set up by init(). The static fields paidAccessDS,
 * discountLesson, validityLesson, mode and donationSetting are refreshed by the listeners and by
 * the user lookup in init().
 */
public class MainActivity extends AppCompatActivity {
    LinearLayout appDonationLL;
    /**
     * Request code for both the video viewer and the question viewer; onActivityResult() answers
     * it by reloading the current list, so progress values are read again.
     */
    public static final int VP_RC = 49;
    /**
     * One adapter per depth, where depth is the length of currentPath.split("/"): contentAdapter1
     * holds classes (depth 1), contentAdapter2 the lessons of one class (depth 3) and
     * contentAdapter3 the topics of one lesson (depth 5).
     */
    ContentAdapter contentAdapter1, contentAdapter2, contentAdapter3;
    ImageSliderAdapter newsImageSliderAdapter;
    CardView newsCard, insideCV;
    GridView appGridView, appGridView2;
    ProgressBar appProgressBar, appProgressBar2;
    TextView appSelectionTextView, appComingSoon;
    LinearLayout appOrderLL, appTeacherLL, appShareLL;
    SliderView studentNewsImageSlider;
    RelativeLayout outsideRL;
    /**
     * Documents of the signed-in user's paid-access collection, or null when that collection is
     * empty. The snapshot listener in init() replaces it, and each lesson click scans it.
     */
    static List<DocumentSnapshot> paidAccessDS;
    /**
     * currentPath always ends in '/'. It starts as "class/" (depth 1); a class click appends
     * "<title>#<title2>/lesson/" (depth 3) and a lesson click appends "<title2>/topic/" (depth 5),
     * e.g. "class/A#B/lesson/X/topic/". Each value has an odd number of segments, so it is a
     * Firestore collection path. lastPath1 and lastPath2 hold the path whose items contentAdapter2
     * and contentAdapter3 currently contain.
     */
    String lessonName = "", currentPath = "class/", lastPath1 = "", lastPath2 = "";
    /**
     * Read from the teacher/settings document. discountLesson is passed into each lesson item, and
     * validityLesson is handed to PaymentActivity before a purchase.
     */
    static long discountLesson, validityLesson;
    SharedPreferences sp;
    SharedPreferences.Editor spEditor;
    /**
     * Set by onBackPressed() and cleared once the list for the new path is shown or its fetch
     * ends, so further back presses while a load runs are ignored.
     */
    boolean isBackPressed = false;
    /**
     * Value of the user's "who" field; "t" reveals the teacher entry and hides the share entry.
     */
    static String mode = "";
    /**
     * Stays "yes" until the settings document holds another value. "yes" shows the donation entry
     * and builds every lesson with price 0; any other value shows the order entry and uses stored
     * prices.
     */
    static String donationSetting = "yes";
    private FirebaseAnalytics mFirebaseAnalytics;
    private AlertDialog alertDialogInternet;
    /**
     * Both registrations are removed in onDestroy().
     */
    private ListenerRegistration settingsRegistration, paidAccessRegistration;
    /**
     * Request code for the system date settings screen; its result restarts the checkNet()
     * polling.
     */
    private static int DT_RC = 14;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // The splash screen is started at once, while this activity keeps running and polls in
        // startUp() below it.
        startActivity(new Intent(MainActivity.this, SplashActivity.class));
        sp = getSharedPreferences("IndianSirSettings", Context.MODE_PRIVATE);
        spEditor = sp.edit();
        // The saved "lang" value, or the device's current language when none is saved, becomes the
        // default locale. It is set before init() calls setContentView(), so the layout's strings
        // resolve in that language. openLanguageSettings() writes this value.
        Locale.setDefault(new Locale(sp.getString("lang", Locale.getDefault().getLanguage())));
        Configuration configuration = new Configuration(getResources().getConfiguration());
        configuration.setLocale(Locale.getDefault());
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
        // Both the activity's and the application's resources are updated, so strings fetched
        // through either context use the chosen locale.
        getApplicationContext().getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());

        // No layout exists until startUp() finds a signed-in user and calls init().
        startUp();

    }

    /**
     * Polls once a second until a user is signed in and automatic date and time are on, then runs
     * init(). A SettingNotFoundException, or the activity's destruction, ends the polling without
     * calling init().
     */
    public void startUp() {
        Handler h = new Handler();
        h.postDelayed(() -> {
            if (isDestroyed()) return;
            try {
                // Because of the &&, checkDateTime() is only evaluated once a signed-in user is
                // found.
                if (FirebaseAuth.getInstance().getCurrentUser() != null && checkDateTime()) {
                    init();
                } else {
                    startUp();
                }
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
        }, 1000);
    }

    public void init() {

        // The offline notice is built before checkNet() runs, because checkNet() shows or
        // dismisses alertDialogInternet on its first pass. It sits at the bottom of the screen,
        // and the screen behind it is not dimmed.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage(getResources().getString(R.string.internet_not_present));
        alertDialogInternet = builder.create();
        Window window = alertDialogInternet.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);

        setContentView(R.layout.activity_main);

        checkNet();

        // The adapters must exist before any listener is registered, because the settings listener
        // calls reloadContent(), which clears all three.
        newsImageSliderAdapter = new ImageSliderAdapter(this);
        contentAdapter1 = new ContentAdapter(this, new ArrayList<>());
        contentAdapter2 = new ContentAdapter(this, new ArrayList<>());
        contentAdapter3 = new ContentAdapter(this, new ArrayList<>());

        studentNewsImageSlider = findViewById(R.id.studentNewsImageSlider);
        appGridView = findViewById(R.id.appGridView);
        appProgressBar = findViewById(R.id.appProgressBar);
        newsCard = findViewById(R.id.newsCard);
        appTeacherLL = findViewById(R.id.appTeacherLL);
        appSelectionTextView = findViewById(R.id.appSelectionTextView);
        insideCV = findViewById(R.id.insideCV);
        outsideRL = findViewById(R.id.outsideRL);
        appGridView2 = findViewById(R.id.appGridView2);
        appProgressBar2 = findViewById(R.id.appProgressBar2);
        appComingSoon = findViewById(R.id.appComingSoon);
        appDonationLL = findViewById(R.id.appDonationLL);

        appOrderLL = findViewById(R.id.appOrderLL);
        appShareLL = findViewById(R.id.appShareLL);


        // getNews() uses studentNewsImageSlider and newsImageSliderAdapter, so it runs only after
        // both are assigned above.
        getNews();

        // The user document id is the sign-in phone number without its first character, such as a
        // leading '+'. startUp() only calls init() after it has found a current user.
        FirebaseFirestore.getInstance().collection("users")
                .document(FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber().substring(1))
                .get().addOnSuccessListener(documentSnapshot -> {
            // A missing "who" field leaves mode as it was.
            if (documentSnapshot.contains("who")) {
                mode = (String) documentSnapshot.get("who");
                if (mode.equals("t")) {
                    appTeacherLL.setVisibility(View.VISIBLE);
                    appShareLL.setVisibility(View.GONE);
                }
            }
            // The stored device string is compared with getDevInfo(); a missing "dev-id" field
            // skips the check entirely.
            if (documentSnapshot.contains("dev-id")) {
                if (!((String) documentSnapshot.get("dev-id")).equals(getDevInfo())) {
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
                    builder1.setCancelable(false);
                    builder1.setMessage(getResources().getString(R.string.device_not_match));
                    // The dialog cannot be cancelled, so the user must choose. The positive button
                    // rebinds the account to this device by overwriting "dev-id" with this
                    // device's string.
                    builder1.setPositiveButton(getResources().getString(R.string.yes), (dialog, which) -> {
                        FirebaseFirestore.getInstance().collection("users")
                                .document(FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber().substring(1))
                                .update("dev-id", getDevInfo());
                    });
                    // The negative button sends the user to the home screen, finishes this
                    // activity and ends the process.
                    builder1.setNegativeButton(getResources().getString(R.string.no), (dialog, which) -> {
                        Intent startMain = new Intent(Intent.ACTION_MAIN);
                        startMain.addCategory(Intent.CATEGORY_HOME);
                        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(startMain);
                        finish();
                        System.exit(0);
                    });
                    AlertDialog alert11 = builder1.create();
                    alert11.show();
                }
            }

        }).addOnFailureListener(e -> {
            // If the user document cannot be read at all, the only choice offered is to leave the
            // app.
            AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
            builder1.setCancelable(false);
            builder1.setMessage(getResources().getString(R.string.device_cant_get));
            builder1.setPositiveButton(getResources().getString(R.string.exit), (dialog, which) -> {
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(startMain);
                finish();
                System.exit(0);
            });
            AlertDialog alert11 = builder1.create();
            alert11.show();
        });
        // loadContent() is first called from here, so the first list is built only once discount,
        // validity and donation mode are known. It runs again on every change to the settings
        // document. "lesson-discount" and "lesson-validity" must be stored as integers, because
        // the cast to long fails for any other type. A missing field keeps the value held so far.
        settingsRegistration = FirebaseFirestore.getInstance().collection("teacher").document("settings")
                .addSnapshotListener((value, error) -> {
                    if (error != null) return;
                    if (value.contains("lesson-discount")) discountLesson = (long) value.get("lesson-discount");
                    if (value.contains("lesson-validity")) validityLesson = (long) value.get("lesson-validity");
                    if (value.contains("donation")) {
                        donationSetting = (String) value.get("donation");
                    }
                    // The two entries are exclusive: in donation mode appDonationLL is shown, and
                    // in any other mode appOrderLL is shown.
                    if (donationSetting.equals("yes")) {
                        appDonationLL.setVisibility(View.VISIBLE);
                        appOrderLL.setVisibility(View.GONE);
                    } else {
                        appDonationLL.setVisibility(View.GONE);
                        appOrderLL.setVisibility(View.VISIBLE);
                    }
                    // reloadContent() drops every cached list, because the price, discount and
                    // description built into each item depend on these settings.
                    reloadContent();
                });

        paidAccessRegistration = FirebaseFirestore.getInstance().collection("users")
                .document(FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber().substring(1))
                .collection("paid-access").addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(@Nullable QuerySnapshot queryDocumentSnapshots, @Nullable FirebaseFirestoreException e) {
                if (e != null) return;
                // An empty collection is stored as null, which the lesson click treats as no
                // purchases.
                if (!queryDocumentSnapshots.isEmpty()) {
                    paidAccessDS = queryDocumentSnapshots.getDocuments();
                } else {
                    paidAccessDS = null;
                }
                // Only lesson items (depth 3) are built with paidAccessDS, so only that list is
                // rebuilt here; at other depths the new documents are used on the next lesson
                // click.
                if (currentPath.split("/").length == 3) {
                    reloadContent();
                }
            }
        });

        // appGridView2 is the class grid on the outer layout, so it handles depth 1 only. The
        // item's titles rebuild the document id: title "A" and title2 "B" turn "class/" into
        // "class/A#B/lesson/".
        appGridView2.setOnItemClickListener((parent, view, position, id) -> {
            if (currentPath.split("/").length == 1) {
                ContentItem contentItem = contentAdapter1.getItem(position);
                currentPath += contentItem.getTitle() + "#" + contentItem.getTitle2() + "/" + "lesson" + "/";
                loadContent();
            }
        });

        // One handler serves every inner depth, and the depth of currentPath picks the adapter the
        // tapped item came from.
        appGridView.setOnItemClickListener((parent, view, position, id) -> {
            int depth = currentPath.split("/").length;
            switch (depth) {
                case 1:
                    ContentItem contentItem = contentAdapter1.getItem(position);
                    currentPath += contentItem.getTitle() + "#" + contentItem.getTitle2() + "/" + "lesson" + "/";
                    loadContent();
                    break;
                case 3:
                    ContentItem datum = contentAdapter2.getItem(position);

                    // A lesson whose getPrice() is 0 opens its topics directly, without checking
                    // paid access.
                    if (datum.getPrice() == 0 && !datum.isEmpty()) {
                        lessonName = datum.getTitle();
                        currentPath += datum.getTitle2() + "/" + "topic" + "/";
                        loadContent();
                    } else if (!datum.isEmpty()) {
                        lessonName = datum.getTitle();
                        // pathLink is the lesson path with each '/' replaced by '|':
                        // "class/A#B/lesson/" and title2 "X" give "class|A#B|lesson|X|". The
                        // lesson unlocks only when a paid-access document has exactly this id.
                        String pathLink = (currentPath + datum.getTitle2() + "/").replace('/', '|');

                        // PaymentActivity's static fields are filled before any branch below can
                        // start it. subjectName uses the part after '#' in the class segment, so
                        // "A#B" gives "Class B".
                        PaymentActivity.initialPrice = datum.getPrice();
                        PaymentActivity.discount = datum.getDiscount();
                        PaymentActivity.lessonName = datum.getTitle2();
                        PaymentActivity.subjectName = "Class " + currentPath.split("/")[1].split("#")[1];
                        PaymentActivity.validity = validityLesson;
                        PaymentActivity.pathLink = pathLink;
                        boolean lessonUnlock = false, lessonExpired = false;
                        // Ids are unique within a collection, so at most one document can match. A
                        // match without an "expire" field counts as neither unlocked nor expired
                        // and leads to payment. "expire" must be stored as an integer, in
                        // milliseconds, and is compared with the device clock, which startUp() and
                        // checkNet() require to be set automatically.
                        if (paidAccessDS != null) {
                            for (DocumentSnapshot ds : paidAccessDS) {
                                if (ds.getId().equals(pathLink) && ds.contains("expire")) {
                                    if ((long) ds.get("expire") >= System.currentTimeMillis()) {
                                        lessonUnlock = true;
                                    } else {
                                        lessonExpired = true;
                                    }
                                }
                            }
                        }
                        // An unexpired purchase goes straight to the topics. An expired one
                        // explains why before opening payment, and with no purchase, payment opens
                        // at once.
                        if (lessonUnlock && !lessonExpired) {
                            currentPath += datum.getTitle2() + "/" + "topic" + "/";
                            appSelectionTextView.setText(datum.getTitle2());
                            loadContent();
                        } else if (lessonExpired) {
                            AlertDialog.Builder builderInner = new AlertDialog.Builder(this);
                            builderInner.setMessage(getResources().getString(R.string.order_expired));
                            builderInner.setCancelable(false);
                            builderInner.setPositiveButton(getResources().getString(R.string.ok), (dialog, which) -> {
                                startActivity(new Intent(MainActivity.this, PaymentActivity.class));
                            });
                            builderInner.create().show();
                        } else {
                            startActivity(new Intent(MainActivity.this, PaymentActivity.class));
                        }
                    }
                    break;
                case 5:
                    // The "Homework" item, which loadFromOnline() adds last, is recognised by its
                    // title; every other non-empty item is a topic whose document holds the video.
                    ContentItem item = contentAdapter3.getItem(position);
                    if (!item.isEmpty()) {
                        if (!item.getTitle().equals("Homework")) {
                            Dialog dialog = new Dialog(this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setCancelable(false);
                            dialog.setContentView(R.layout.dialog_progress);
                            dialog.show();
                            // The topic's document is read again for its "lectureUrl". The
                            // progress dialog cannot be cancelled and is dismissed on success, on
                            // a missing URL and on failure.
                            FirebaseFirestore.getInstance().collection(currentPath)
                                    .document(item.getTitle()).get().addOnSuccessListener(documentSnapshot -> {

                                String videoUrl;
                                if (documentSnapshot.contains("lectureUrl")) {
                                    dialog.dismiss();
                                    videoUrl = (String) documentSnapshot.get("lectureUrl");
                                    // VideoViewerActivity's static fields are set before it
                                    // starts. pathLink uses the same '|' form as loadFromOnline(),
                                    // so it names this topic's watched record.
                                    VideoViewerActivity.videoUrl = videoUrl;
                                    VideoViewerActivity.contentDS = documentSnapshot;
                                    VideoViewerActivity.showDonation = true;
                                    VideoViewerActivity.pathLink = (currentPath + item.getTitle() + "/").replace('/', '|');
                                    startActivityForResult(new Intent(MainActivity.this, VideoViewerActivity.class), VP_RC);
                                } else {
                                    dialog.dismiss();
                                    AlertDialog.Builder builderInner = new AlertDialog.Builder(this);
                                    builderInner.setMessage(getResources().getString(R.string.cant_find_video));
                                    builderInner.setPositiveButton(getResources().getString(R.string.ok), (dialog12, which) -> {
                                    });
                                    builderInner.create().show();
                                }

                            }).addOnFailureListener(e -> {
                                dialog.dismiss();
                                AlertDialog.Builder builderInner = new AlertDialog.Builder(this);
                                builderInner.setMessage(getResources().getString(R.string.cant_find_video));
                                builderInner.setPositiveButton(getResources().getString(R.string.ok), (dialog1, which) -> {
                                });
                                builderInner.create().show();
                            });
                        } else {
                            Dialog dialog = new Dialog(this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setCancelable(false);
                            dialog.setContentView(R.layout.dialog_progress);
                            dialog.show();
                            // The class, lesson-collection and lesson-id segments are copied into
                            // a matching homework path: "class/A#B/lesson/X/topic/" gives
                            // "homework/A#B/lesson/X/questions/".
                            String classId = currentPath.split("/")[1];
                            String lessonSegment = currentPath.split("/")[2];
                            String lessonId = currentPath.split("/")[3];
                            String questionsPath = "homework/" + classId + "/" + lessonSegment + "/" + lessonId + "/questions/";
                            FirebaseFirestore.getInstance().collection(questionsPath).get()
                                    .addOnSuccessListener(documentSnapshots -> {
                                        // An empty question set shows a toast and opens nothing.
                                        if (documentSnapshots.isEmpty()) {
                                            dialog.dismiss();
                                            Toast.makeText(this, "No homework for you!", Toast.LENGTH_LONG).show();
                                        } else {
                                            QuestionViewerActivity.documentSnapshotList = documentSnapshots.getDocuments();
                                            // This pathLink matches the watched id that
                                            // loadFromOnline() builds for the "Homework" item, so
                                            // stored progress can be looked up here.
                                            String pathLink = (currentPath + "Homework/").replace('/', '|');
                                            QuestionViewerActivity.pathLink = pathLink;
                                            // The viewer starts at the first question unless an
                                            // existing watched record moves it.
                                            QuestionViewerActivity.questionNumber = 0;
                                            FirebaseFirestore.getInstance().collection("users")
                                                    .document(FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber().substring(1))
                                                    .collection("watched").document(pathLink).get()
                                                    .addOnCompleteListener(task -> {
                                                        // All three outcomes open the question viewer. Only
                                                        // an existing record changes the start question, so
                                                        // a failed lookup or a missing record starts at
                                                        // question 0.
                                                        if (task.isSuccessful()) {
                                                            DocumentSnapshot documentSnapshot = task.getResult();
                                                            if (documentSnapshot.exists()) {
                                                                // A record without "pg" counts as 1 percent, which
                                                                // resolves to question 0 for up to 100 questions:
                                                                // 100 questions give (100 - 1)/100 = 0.
                                                                long percentage = 1;
                                                                if (documentSnapshot.contains("pg")) {
                                                                    percentage = documentSnapshot.getLong("pg");
                                                                }
                                                                // Resumes at the question matching the stored
                                                                // percentage, as a zero-based index. Multiplying
                                                                // before the integer division keeps precision: 20
                                                                // questions at 50 gives (20*50 - 1)/100 = 9, 3 at 66
                                                                // gives 1, and 1 percent gives 19/100 = 0.
                                                                QuestionViewerActivity.questionNumber = ((int) ((documentSnapshots.size() * percentage - 1) / 100));
                                                                QuestionViewerActivity.showDonation = true;
                                                                dialog.dismiss();
                                                                startActivityForResult(new Intent(MainActivity.this, QuestionViewerActivity.class), VP_RC);
                                                            } else {
                                                                QuestionViewerActivity.showDonation = true;
                                                                dialog.dismiss();
                                                                startActivityForResult(new Intent(MainActivity.this, QuestionViewerActivity.class), VP_RC);
                                                            }
                                                        } else {
                                                            QuestionViewerActivity.showDonation = true;
                                                            dialog.dismiss();
                                                            startActivityForResult(new Intent(MainActivity.this, QuestionViewerActivity.class), VP_RC);
                                                        }
                                                    });
                                        }
                                    }).addOnFailureListener(e1 -> {
                                Toast.makeText(this, "No homework for you!", Toast.LENGTH_LONG).show();
                                dialog.dismiss();
                            });
                        }
                    }
                    break;
            }
        });

    }

    /**
     * Fills the slider from two independent reads into one adapter, so slides appear in whichever
     * order the reads finish. The slider is configured and starts cycling at once, without waiting
     * for either read.
     */
    public void getNews() {

        FirebaseFirestore.getInstance().collection("book_solution/").get()
                .addOnSuccessListener(queryDocumentSnapshots -> {
                    if (!queryDocumentSnapshots.isEmpty()) {
                        // Each book_solution document adds a slide with its "img" link, the number
                        // 2 and its document id as the name.
                        for (DocumentSnapshot ds : queryDocumentSnapshots) {
                            String name = ds.getId();
                            String link = (String) ds.get("img");
                            newsImageSliderAdapter.addItem(new SliderItem(link, 2, name));
                        }
                    }
                }).addOnFailureListener(e -> {
            Toast.makeText(this, "Something went wrong at this instant." + e.getMessage(), Toast.LENGTH_LONG).show();
        });

        // The single news slide comes from field "i1" of teacher/news, with the number 1 and an
        // empty name; a missing document only shows a toast.
        FirebaseFirestore.getInstance().collection("teacher").document("news").get()
                .addOnSuccessListener(snapshot -> {
                    if (snapshot != null && snapshot.exists()) {
                        String link = (String) snapshot.get("i1");
                        newsImageSliderAdapter.addItem(new SliderItem(link, 1, ""));
                    } else {
                        Toast.makeText(this, "Can't Get news at this instant.", Toast.LENGTH_LONG).show();
                    }
                });


        studentNewsImageSlider.setSliderAdapter(newsImageSliderAdapter);
        studentNewsImageSlider.setIndicatorAnimation(IndicatorAnimations.WORM);
        studentNewsImageSlider.setSliderTransformAnimation(SliderAnimations.SIMPLETRANSFORMATION);
        studentNewsImageSlider.startAutoCycle();

    }

    /**
     * Forces fresh fetches on the next loadContent(). An empty contentAdapter1 makes depth 1
     * refetch, and blank lastPath1 and lastPath2 make depths 3 and 5 refetch, because cached lists
     * are reused only when those match.
     */
    public void reloadContent() {
        contentAdapter1.clear();
        contentAdapter2.clear();
        contentAdapter3.clear();
        lastPath1 = "";
        lastPath2 = "";
        loadContent();
    }

    /**
     * Shows the list for currentPath. It reuses cached items when they belong to the same path and
     * otherwise calls loadFromOnline(). At depth 1, a non-empty contentAdapter1 counts as cached,
     * since the class list does not depend on the path.
     */
    public void loadContent() {

        // Depth 1 shows the outer layout with the news card and class grid; the deeper levels show
        // the inner card holding appGridView.
        if (currentPath.split("/").length == 1) {
            newsCard.setVisibility(View.VISIBLE);
            outsideRL.setVisibility(View.VISIBLE);
            insideCV.setVisibility(View.GONE);
        } else {
            newsCard.setVisibility(View.GONE);
            outsideRL.setVisibility(View.GONE);
            insideCV.setVisibility(View.VISIBLE);
            appComingSoon.setVisibility(View.GONE);
        }

        String[] data = currentPath.split("/");
        int depth = data.length;
        switch (depth) {
            case 3:
                // At depth 3 the header shows the class segment as two words, so "A#B" reads "A
                // B". At depth 5 it shows the lessonName saved on the lesson click.
                appSelectionTextView.setText(data[1].split("#")[0] + " " + data[1].split("#")[1]);
                break;
            case 5:
                appSelectionTextView.setText(lessonName);
                break;
        }

        switch (depth) {
            case 1:

                if (contentAdapter1.isEmpty()) {
                    loadFromOnline(appGridView2, contentAdapter1, appProgressBar2);
                } else {
                    if (contentAdapter1.isEmpty()) {
                        appComingSoon.setVisibility(View.VISIBLE);
                    } else {
                        appComingSoon.setVisibility(View.GONE);
                    }
                    appGridView2.setAdapter(contentAdapter1);
                    isBackPressed = false;
                }

                break;
            case 3:

                if (lastPath1.equals(currentPath)) {

                    if (contentAdapter2.isEmpty()) {
                        appComingSoon.setVisibility(View.VISIBLE);
                    } else {
                        appComingSoon.setVisibility(View.GONE);
                    }

                    appGridView.setAdapter(contentAdapter2);
                    isBackPressed = false;
                } else {
                    // lastPath1 is recorded before the fetch starts. The grid is detached while
                    // loading, so the previous lesson list is not shown in the meantime.
                    lastPath1 = currentPath;
                    appGridView.setAdapter(null);
                    loadFromOnline(appGridView, contentAdapter2, appProgressBar);
                }

                break;
            case 5:

                if (lastPath2.equals(currentPath)) {

                    if (contentAdapter3.isEmpty()) {
                        appComingSoon.setVisibility(View.VISIBLE);
                    } else {
                        appComingSoon.setVisibility(View.GONE);
                    }

                    appGridView.setAdapter(contentAdapter3);
                    isBackPressed = false;
                } else {
                    // Same rule as depth 3, applied to topic lists through lastPath2 and
                    // contentAdapter3.
                    lastPath2 = currentPath;
                    appGridView.setAdapter(null);
                    loadFromOnline(appGridView, contentAdapter3, appProgressBar);
                }

                break;
        }

    }

    /**
     * At depth 5 it first reads the user's whole watched collection so that each topic can show
     * its progress; other depths, or an empty watched collection, pass null. The adapter is
     * cleared before any fetch, so a failed fetch leaves it empty.
     */
    public void loadFromOnline(GridView gridView, ContentAdapter adapter, ProgressBar progressBar) {
        progressBar.setVisibility(View.VISIBLE);
        adapter.clear();
        if (currentPath.split("/").length == 5) {
            FirebaseFirestore.getInstance().collection("users")
                    .document(FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber().substring(1))
                    .collection("watched").get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                @Override
                public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                    if (queryDocumentSnapshots.isEmpty()) {
                        loadFromOnline(gridView, adapter, progressBar, null);
                    } else {
                        loadFromOnline(gridView, adapter, progressBar, queryDocumentSnapshots.getDocuments());
                    }
                }
            }).addOnFailureListener(e -> loadFailed(progressBar));
        } else {
            loadFromOnline(gridView, adapter, progressBar, null);
        }

    }

    /**
     * watchedList may be null, meaning no progress records. An empty collection shows "coming soon"
     * and leaves the adapter cleared.
     */
    public void loadFromOnline(GridView gridView, ContentAdapter adapter, ProgressBar progressBar, List<DocumentSnapshot> watchedList) {
        FirebaseFirestore.getInstance().collection(currentPath).get().addOnSuccessListener(queryDocumentSnapshots -> {

            if (queryDocumentSnapshots.size() > 0) {
                String link;
                for (DocumentSnapshot documentSnapshot : queryDocumentSnapshots) {
                    link = documentSnapshot.getId();
                    String subtitle = (String) documentSnapshot.get("subtitle");

                    // Depth is taken from currentPath when the result arrives, and it decides how
                    // each document becomes an item.
                    int depth = currentPath.split("/").length;
                    switch (depth) {
                        // Class ids are expected in the form title1#title2; an id with no '#'
                        // fails on index [1]. A title2 containing "12" gets bg_item_class_2, and
                        // any other gets bg_item_class_1.
                        case 1:
                            String benefit = (String) documentSnapshot.get("des");
                            String title1 = link.split("#")[0];
                            String title2 = link.split("#")[1];
                            if (title2.contains("12")) {
                                ContentItem contentItem = new ContentItem(title1, title2, benefit, subtitle, null, 1, 0, 0, R.drawable.bg_item_class_2, null, false);
                                adapter.add(contentItem);
                            } else {
                                ContentItem contentItem = new ContentItem(title1, title2, benefit, subtitle, null, 1, 0, 0, R.drawable.bg_item_class_1, null, false);
                                adapter.add(contentItem);
                            }
                            break;
                        case 3:
                            // The "price" field must be present and stored as an integer, because
                            // the cast to long fails otherwise.
                            long price = (long) documentSnapshot.get("price");
                            String tag = (String) documentSnapshot.get("name");

                            // Without an "ll" field, the description is the "Coming Soon..." text.
                            String description = "Coming Soon...";
                            if (documentSnapshot.contains("ll")) {
                                description = documentSnapshot.getString("ll");
                            }

                            // cs stays true unless the "cs" field equals "not". It selects the
                            // description and is also passed into the item.
                            boolean cs = true;
                            if (documentSnapshot.contains("cs")) {
                                if (((String) documentSnapshot.get("cs")).equals("not")) {
                                    cs = false;
                                }
                            }

                            if (cs) {
                                // Donation mode builds the lesson with price 0 and the teacher
                                // name as subtitle, whatever the stored price; otherwise the
                                // stored price and subtitle are used.
                                if (donationSetting.equals("yes")) {
                                    ContentItem contentItem = new ContentItem(tag, link, description, getString(R.string.teacher_name), currentPath, 2, 0, discountLesson, R.drawable.bg_item_chapter, paidAccessDS, cs);
                                    adapter.add(contentItem);
                                } else {
                                    if (price == 0) {
                                        ContentItem contentItem = new ContentItem(tag, link, description, subtitle, currentPath, 2, price, discountLesson, R.drawable.bg_item_chapter, paidAccessDS, cs);
                                        adapter.add(contentItem);
                                    } else {
                                        ContentItem contentItem = new ContentItem(tag, link, description, subtitle, currentPath, 2, price, discountLesson, R.drawable.bg_item_chapter, paidAccessDS, cs);
                                        adapter.add(contentItem);
                                    }
                                }
                            } else {
                                // With cs false, the description is empty in donation mode.
                                // Otherwise it is "Free Access" for price 0 and "Paid Access" for
                                // any other price.
                                if (donationSetting.equals("yes")) {
                                    ContentItem contentItem = new ContentItem(tag, link, "", getString(R.string.teacher_name), currentPath, 2, 0, discountLesson, R.drawable.bg_item_chapter, paidAccessDS, cs);
                                    adapter.add(contentItem);
                                } else {
                                    if (price == 0) {
                                        ContentItem contentItem = new ContentItem(tag, link, "Free Access", subtitle, currentPath, 2, price, discountLesson, R.drawable.bg_item_chapter, paidAccessDS, cs);
                                        adapter.add(contentItem);
                                    } else {
                                        ContentItem contentItem = new ContentItem(tag, link, "Paid Access", subtitle, currentPath, 2, price, discountLesson, R.drawable.bg_item_chapter, paidAccessDS, cs);
                                        adapter.add(contentItem);
                                    }
                                }
                            }

                            break;
                        case 5:
                            String des = (String) documentSnapshot.get("des");
                            // Only a topic with a "lectureUrl" carries progress. Its watched id is
                            // the topic path in '|' form, and its "pg" value is passed as text in
                            // the second argument, e.g. 40 becomes "40"; with no record it is 0.
                            if (documentSnapshot.contains("lectureUrl")) {
                                String pathLink = (currentPath + link + "/").replace('/', '|');
                                long percentage = 0;
                                if (watchedList != null) {
                                    for (DocumentSnapshot ds : watchedList) {
                                        if (ds.getId().equals(pathLink) && ds.contains("pg")) {
                                            percentage = (long) ds.get("pg");
                                        }
                                    }
                                }
                                ContentItem contentItem = new ContentItem(link, percentage + "", des, subtitle, null, 3, 0, 0, R.drawable.bg_item_topic, null, false);
                                adapter.add(contentItem);
                            } else {
                                // A topic without a video shows "Coming soon..." unless "ll" is
                                // present, shows progress "0" and passes true as the last
                                // argument.
                                description = "Coming soon...";
                                if (documentSnapshot.contains("ll")) {
                                    description = (String) documentSnapshot.get("ll");
                                }
                                ContentItem contentItem = new ContentItem(link, "0", description, subtitle, null, 3, 0, 0, R.drawable.bg_item_topic, null, true);
                                adapter.add(contentItem);

                            }
                            break;
                    }
                }

                // A non-empty topic list always ends with one "Homework" item. Its progress comes
                // from the watched id built from currentPath + "Homework/" in '|' form, the same
                // id the Homework click builds.
                if (currentPath.split("/").length == 5) {
                    long percentage = 0;
                    String homeworkPath = (currentPath + "Homework/").replace('/', '|');
                    if (watchedList != null) {
                        for (DocumentSnapshot ds : watchedList) {
                            if (ds.getId().equals(homeworkPath) && ds.contains("pg")) {
                                percentage = (long) ds.get("pg");
                            }
                        }
                    }
                    ContentItem item = new ContentItem("Homework", percentage + "", "Practice", getString(R.string.teacher_name), null, 3, 0, 0, R.drawable.bg_item_topic, null, false);
                    adapter.add(item);
                }

                // The adapter is attached only after every item is added, and then the coming-soon
                // notice is hidden.
                gridView.setAdapter(adapter);
                appComingSoon.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            } else {
                appComingSoon.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
            // Reached for both empty and filled results, so any successful read allows back
            // navigation again.
            isBackPressed = false;

        }).addOnFailureListener(e -> loadFailed(progressBar));

    }

    /**
     * A failed fetch stops the spinner and allows back navigation again, as a finished one does.
     */
    private void loadFailed(ProgressBar progressBar) {
        progressBar.setVisibility(View.GONE);
        isBackPressed = false;
        Toast.makeText(this, "Something went wrong. Please try again.", Toast.LENGTH_LONG).show();
    }

    /**
     * True only when both automatic time and automatic time zone are on. A missing setting raises
     * SettingNotFoundException, which startUp() and checkNet() handle differently.
     */
    public boolean checkDateTime() throws Settings.SettingNotFoundException {
        return Settings.Global.getInt(getContentResolver(), Settings.Global.AUTO_TIME) != 0
                && Settings.Global.getInt(getContentResolver(), Settings.Global.AUTO_TIME_ZONE) != 0;
    }

    /**
     * Rechecks every second while connected with automatic time, or while offline. When only the
     * time check fails it shows a prompt and stops polling; returning from the date settings with
     * DT_RC starts it again. Polling ends when the activity is destroyed.
     */
    public void checkNet() {
        if (isDestroyed()) return;
        try {
            // When online with automatic time, the offline notice is dismissed on every pass, even
            // if it is not showing.
            if (isNetPresent() && checkDateTime()) {
                alertDialogInternet.dismiss();
                Handler h = new Handler();
                h.postDelayed(this::checkNet, 1000);
            } else if (!isNetPresent()) {
                if (!alertDialogInternet.isShowing()) {
                    alertDialogInternet.show();
                }
                Handler h = new Handler();
                h.postDelayed(this::checkNet, 1000);
            } else if (!checkDateTime()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(false);
                builder.setMessage(getResources().getString(R.string.date_time_not_automatic));
                builder.setPositiveButton(getResources().getString(R.string.set), (dialog, which) -> {
                    startActivityForResult(new Intent(Settings.ACTION_DATE_SETTINGS), DT_RC);
                });
                builder.setNegativeButton(getResources().getString(R.string.exit), (dialog, which) -> {
                    Intent startMain = new Intent(Intent.ACTION_MAIN);
                    startMain.addCategory(Intent.CATEGORY_HOME);
                    startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(startMain);
                    finish();
                    Runtime.getRuntime().exit(0);
                });
                AlertDialog dialog = builder.create();
                dialog.show();
                // The window is adjusted after show(), giving the same bottom placement without
                // dimming that the offline notice has.
                Window window = dialog.getWindow();
                WindowManager.LayoutParams wlp = window.getAttributes();
                wlp.gravity = Gravity.BOTTOM;
                wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                window.setAttributes(wlp);
            }
        } catch (Settings.SettingNotFoundException e) {
            // If either setting cannot be read, the only option is to leave the app, and polling
            // ends here as well.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setMessage(getResources().getString(R.string.date_time_not_automatic));
            builder.setPositiveButton(getResources().getString(R.string.exit), (dialog, which) -> {
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(startMain);
                finish();
                Runtime.getRuntime().exit(0);
            });
            AlertDialog dialog = builder.create();
            dialog.show();
            Window window = dialog.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.gravity = Gravity.BOTTOM;
            wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(wlp);
        }

    }

    /**
     * Joins eight build properties with "##" into the string stored as "dev-id". If any of them
     * differs, such as the fingerprint after a system update, the comparison in init() fails and
     * the device prompt appears.
     */
    public static String getDevInfo() {
        return Build.MANUFACTURER + "##" + Build.MODEL + "##" + Build.BOARD + "##" + Build.BRAND + "##" + Build.DEVICE + "##" + Build.DISPLAY + "##" + Build.FINGERPRINT + "##" + Build.HARDWARE;
    }

    /**
     * The open* methods take a View, the signature that android:onClick handlers need; each one
     * only starts its screen.
     */
    public void openProfileActivity(View view) {
        startActivity(new Intent(this, ProfileActivity.class));
    }

    public void openBookActivity(View view) {
        startActivity(new Intent(MainActivity.this, BookActivity.class));
    }

    public void openOrderActivity(View view) {
        startActivity(new Intent(MainActivity.this, OrdersActivity.class));
    }

    public void openTeacherActivity(View view) {
        startActivity(new Intent(MainActivity.this, TeacherActivity.class));
    }

    public void openDonationActivity(View view) {
        startActivity(new Intent(MainActivity.this, DonationActivity.class));
    }

    public void openDeveloperActivity(View view) {
        startActivity(new Intent(MainActivity.this, AboutDeveloperActivity.class));
    }

    /**
     * Hands a plain-text message with the app name and a fixed store link to any app that accepts
     * ACTION_SEND.
     */
    public void openShareApp(View view) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, "Check out " + getString(R.string.app_name) + " App at https://play.google.com/store/apps/details?id=com.caltevik.online.edu");
        intent.setType("text/plain");
        startActivity(intent);
    }

    /**
     * Counts only mobile and Wi-Fi networks, and only in the CONNECTED state. A network type the
     * device lacks returns null and counts as not connected.
     */
    public boolean isNetPresent() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE), wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return (mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED) || (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED);
    }

    /**
     * Either button saves its language code, starts a fresh MainActivity and ends the process, so
     * onCreate() applies the new locale from the saved "lang" value.
     */
    public void openLanguageSettings(View view) {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_lang_chooser);
        dialog.show();
        Button chooseHindiBtn = dialog.findViewById(R.id.chooseHindiBtn);
        Button chooseEnglishBtn = dialog.findViewById(R.id.chooseEnglishBtn);
        chooseHindiBtn.setOnClickListener(v -> {
            spEditor.putString("lang", "hi");
            spEditor.apply();
            dialog.dismiss();
            Intent intent = new Intent(MainActivity.this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
            Runtime.getRuntime().exit(0);
        });

        chooseEnglishBtn.setOnClickListener(v -> {
            spEditor.putString("lang", "en");
            spEditor.apply();
            dialog.dismiss();
            Intent intent = new Intent(MainActivity.this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
            Runtime.getRuntime().exit(0);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // DT_RC restarts checkNet(), which stopped polling when it showed the date prompt. VP_RC
        // reloads the list so that watched progress is read again.
        if (requestCode == DT_RC) {
            checkNet();
        } else if (requestCode == VP_RC) {
            reloadContent();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The snapshot listeners set in init() hold this activity, so they end with it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (settingsRegistration != null) settingsRegistration.remove();
        if (paidAccessRegistration != null) paidAccessRegistration.remove();
    }

    /**
     * Each press goes up one level by rebuilding currentPath from its first segments:
     * "class/A#B/lesson/X/topic/" becomes "class/A#B/lesson/", and that becomes "class/". At depth
     * 1 the app goes to the home screen and ends the process. While isBackPressed is set, presses
     * do nothing.
     */
    @Override
    public void onBackPressed() {
        String[] data = currentPath.split("/");
        if (data.length == 1 && !isBackPressed) {
            isBackPressed = true;
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);
            finish();
            Runtime.getRuntime().exit(0);
        } else if (data.length == 3 && !isBackPressed) {
            isBackPressed = true;
            currentPath = data[0] + "/";
            loadContent();
        } else if (data.length == 5 && !isBackPressed) {
            isBackPressed = true;
            currentPath = data[0] + "/" + data[1] + "/" + data[2] + "/";
            loadContent();
        }

    }
}
