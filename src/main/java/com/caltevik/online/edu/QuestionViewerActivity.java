/*
 * Shows a list of Firestore question documents one at a time as images, with previous/next paging,
 * a switch to an answer image, and a jump to a video solution. The launching screen fills the
 * static fields before this activity starts. loadQuestion always leaves answer mode and draws the
 * "img" field, and updateUI then shows or hides the controls. While an answer is shown, Back
 * returns to the question. Otherwise, when pathLink is set, Back saves a progress percentage under
 * the current user's "watched" documents before the activity finishes.
 */
package com.caltevik.online.edu;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuestionViewerActivity extends AppCompatActivity {
    /**
     * Handed over by the caller through a static field. It must hold at least one document before
     * onCreate, because loadQuestion indexes it straight away.
     */
    static List<DocumentSnapshot> documentSnapshotList;
    /**
     * Zero-based index into documentSnapshotList, kept within 0 to size-1 by the next and previous
     * handlers.
     */
    static int questionNumber;
    static boolean showDonation;
    /**
     * When non-null, names the "watched" document where progress is written on Back. When null,
     * Back simply finishes.
     */
    static String pathLink;
    /**
     * True while the answer image replaces the question; updateUI hides every control in that
     * state.
     */
    boolean isViewingAnswer = false;
    TextView questionNumberTV;
    ImageView questionImageView;
    Button previousQuestionBtn;
    Button seeAnswerBtn;
    Button seeSolutionBtn;
    Button nextQuestionBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_question_viewer);

        questionNumberTV = findViewById(R.id.questionNumberTV);
        questionImageView = findViewById(R.id.questionImageView);
        previousQuestionBtn = findViewById(R.id.previousQuestionBtn);
        seeAnswerBtn = findViewById(R.id.seeAnswerBtn);
        seeSolutionBtn = findViewById(R.id.seeSolutionBtn);
        nextQuestionBtn = findViewById(R.id.nextQuestionBtn);

        loadQuestion();

        nextQuestionBtn.setOnClickListener(v -> {
            // Increment first, then clamp. At index 4 of 5 questions the index becomes 5, is
            // pulled back to 4, a toast is shown and the same question is reloaded.
            questionNumber++;
            if (questionNumber > documentSnapshotList.size() - 1){
                questionNumber = documentSnapshotList.size() - 1;
                Toast.makeText(QuestionViewerActivity.this, getString(R.string.no_next_question), Toast.LENGTH_SHORT).show();
            }

            loadQuestion();
        });

        previousQuestionBtn.setOnClickListener(v -> {
            questionNumber--;
            if (questionNumber < 0){
                questionNumber = 0;
                Toast.makeText(QuestionViewerActivity.this, getString(R.string.no_previous_question), Toast.LENGTH_SHORT).show();
            }

            loadQuestion();
        });

        seeAnswerBtn.setOnClickListener(v -> {
            // The button's label picks the action: only the "see answer" text shows the answer,
            // and any other label reloads the question.
            if (seeAnswerBtn.getText().toString().equals(getString(R.string.question_see_answer))){
                if (!documentSnapshotList.get(questionNumber).contains("a-img")){
                    Toast.makeText(QuestionViewerActivity.this, "Answer isn't available.", Toast.LENGTH_LONG).show();
                } else {
                    isViewingAnswer = true;
                    // The answer URL is drawn into the same image view the question uses, so
                    // loadQuestion alone restores the question.
                    Glide.with(QuestionViewerActivity.this).load(documentSnapshotList.get(questionNumber).get("a-img")).placeholder(R.drawable.image_ph).fitCenter().into(questionImageView);
                    updateUI();
                }
            } else {
                loadQuestion();
            }
        });

        seeSolutionBtn.setOnClickListener(v -> {
            if (!documentSnapshotList.get(questionNumber).contains("sol-url")){
                Toast.makeText(QuestionViewerActivity.this, "Video solution isn't available.", Toast.LENGTH_LONG).show();
            } else {
                // The video screen is configured through its static fields before it starts.
                // pathLink is cleared so that screen gets no progress path from here.
                VideoViewerActivity.videoUrl = (String)documentSnapshotList.get(questionNumber).get("sol-url");
                VideoViewerActivity.contentDS = documentSnapshotList.get(questionNumber);
                VideoViewerActivity.showDonation = showDonation;
                VideoViewerActivity.pathLink = null;
                startActivity(new Intent(QuestionViewerActivity.this, VideoViewerActivity.class));
            }
        });
    }

    public void loadQuestion(){
        isViewingAnswer = false;
        Glide.with(QuestionViewerActivity.this).load(documentSnapshotList.get(questionNumber).get("img")).placeholder(R.drawable.image_ph).fitCenter().into(questionImageView);
        updateUI();
    }

    public void updateUI(){
        if (isViewingAnswer){
            nextQuestionBtn.setVisibility(View.GONE);
            previousQuestionBtn.setVisibility(View.GONE);
            seeSolutionBtn.setVisibility(View.GONE);
            seeAnswerBtn.setVisibility(View.GONE);
            questionNumberTV.setVisibility(View.GONE);
        } else {
            nextQuestionBtn.setVisibility(View.VISIBLE);
            previousQuestionBtn.setVisibility(View.VISIBLE);
            seeSolutionBtn.setVisibility(View.VISIBLE);
            seeAnswerBtn.setVisibility(View.VISIBLE);
            questionNumberTV.setVisibility(View.VISIBLE);

            // The counter is shown one-based: index 0 of 12 reads "Q-1 out of 12".
            questionNumberTV.setText("Q-"+(questionNumber+1)+" out of "+documentSnapshotList.size());
        }
    }

    @Override
    public void onBackPressed() {
        if(isViewingAnswer) loadQuestion();
        else if (pathLink != null){
            Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog cannot be dismissed by the user, which blocks the screen until the
            // progress write ends.
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.dialog_progress);
            dialog.show();
            Map<String, Object> map = new HashMap<String, Object>();
            // Percentage of questions reached: at index 2 of 8, 3*100.0/8 = 37.5, stored as 37
            // because the long cast truncates.
            double doubleProgress = (questionNumber+1)*100.0/documentSnapshotList.size();
            map.put("pg", (long)doubleProgress);
            FirebaseFirestore.getInstance().collection("users").document(FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber().substring(1)).collection("watched").document(pathLink).set(map).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    dialog.dismiss();
                    finish();
                }
            }).addOnFailureListener(e -> {
                // If set fails, the same map is retried with update. The activity finishes after
                // the retry whether it succeeds or fails.
                FirebaseFirestore.getInstance().collection("users").document(FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber().substring(1)).collection("watched").document(pathLink).update(map).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        dialog.dismiss();
                        finish();
                    }
                });
            });
        }
        else finish();
    }
}
