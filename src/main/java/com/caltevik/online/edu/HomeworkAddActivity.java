/*
 * Lets a teacher view and add homework questions for the lesson folder held in currentPath.
 * onCreate loads the existing questions into a three-column grid and wires the floating button to
 * a dialog where a question image, an answer image and a solution video are picked through the
 * system chooser. onActivityResult stores each pick and labels its button. addQuestion then
 * uploads the three files one after another to Storage and writes their download URLs into one
 * Firestore document. After that, loadQuestion reloads the grid and publishes the document list to
 * QuestionViewerActivity.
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
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.caltevik.online.edu.model.QuestionItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HomeworkAddActivity extends AppCompatActivity {
    GridView homeworkGridView;
    ProgressBar homeworkProgressBar;
    FloatingActionButton addFab;
    /**
     * These are the buttons of the currently open add dialog. They are reassigned each time the
     * dialog opens, so onActivityResult always updates the most recent dialog's buttons.
     */
    Button addQuestionBtn,addQuestionImageBtn,addAnswerImageBtn,addSolutionImageBtn;
    /**
     * Static, so the value is shared by every instance. It is the Storage folder and the Firestore
     * collection for uploads. TeacherActivity sets it to a lesson's questions collection, e.g.
     * "homework/a/b/c/questions/", and loadQuestion reads segments 1 to 3 of it.
     */
    static String currentPath ="homework/";
    /**
     * The adapter lasts for the activity's lifetime; loadQuestion clears and refills it rather
     * than building a new one.
     */
    QuestionAdapter questionAdapter;
    /**
     * These are null until picked, again each time the dialog opens. The add button is enabled
     * only once all three are set.
     */
    Uri qImg=null,aImg=null,sVid=null;
    /**
     * Request codes tell onActivityResult which picker returned: 25 is the question image, 29 the
     * answer image and 31 the solution video. They must differ from each other.
     */
    private static int FILE_CH_1 =25, FILE_CH_2 =29,FILE_CH_3 =31;
    TextView hwTV;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homework_add);
        homeworkGridView=findViewById(R.id.homeworkGridView);
        homeworkProgressBar=findViewById(R.id.homeworkProgressBar);
        addFab=findViewById(R.id.addFab);
        questionAdapter=new QuestionAdapter(this,new ArrayList<QuestionItem>());
        hwTV=findViewById(R.id.hwTV);
        // Runs once at start; addQuestion calls it again after each save attempt.
        loadQuestion();

        addFab.setOnClickListener(view -> {
            Dialog dialog =new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_add_homework);
            dialog.show();
            qImg=null;aImg=null;sVid=null;
            addQuestionBtn =dialog.findViewById(R.id.addQuestionBtn);
            addQuestionImageBtn =dialog.findViewById(R.id.addQuestionImageBtn);
            addAnswerImageBtn =dialog.findViewById(R.id.addAnswerImageBtn);
            addSolutionImageBtn =dialog.findViewById(R.id.addSolutionImageBtn);
            // Each picker uses ACTION_GET_CONTENT with CATEGORY_OPENABLE so the returned URI can
            // be opened as a stream for upload. A device with no handler shows a toast instead of
            // crashing.
            addQuestionImageBtn.setOnClickListener(v -> {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                try {
                    startActivityForResult(Intent.createChooser(intent, "Select a File to Upload"), FILE_CH_1);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(HomeworkAddActivity.this, "Please install a File Manager.", Toast.LENGTH_SHORT).show();
                }
            });
            addAnswerImageBtn.setOnClickListener(v -> {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                try {
                    startActivityForResult(Intent.createChooser(intent, "Select a File to Upload"), FILE_CH_2);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(HomeworkAddActivity.this, "Please install a File Manager.", Toast.LENGTH_SHORT).show();
                }
            });
            addSolutionImageBtn.setOnClickListener(v -> {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("video/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                try {
                    startActivityForResult(Intent.createChooser(intent, "Select a File to Upload"), FILE_CH_3);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(HomeworkAddActivity.this, "Please install a File Manager.", Toast.LENGTH_SHORT).show();
                }
            });
            // The dialog is passed in so addQuestion can dismiss it before the upload starts.
            addQuestionBtn.setOnClickListener(v -> addQuestion(dialog));
        });
    }

    /**
     * Requires qImg, aImg and sVid to be set. Each stage starts only from the previous stage's
     * download-URL success, so a failure at any stage ends the chain with a toast and the later
     * files are never uploaded.
     */
    public void addQuestion(Dialog dialog){
        dialog.dismiss();
        ProgressDialog progressDialog=new ProgressDialog(HomeworkAddActivity.this);
        progressDialog.setTitle("Uploading...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        // One timestamp names all three files and the Firestore document. For example, time "5000"
        // gives q-5000.png, a-5000.png, s-5000.mp4 and document 5000.
        String time=String.valueOf(System.currentTimeMillis());
        // Upload question image, answer image and solution video in turn, then save their URLs
        StorageReference qImgRef= FirebaseStorage.getInstance().getReference().child(currentPath+"q-"+time+".png");
        // Each stage has two failure handlers, one for the upload itself and one for fetching its
        // download URL; both close the progress dialog.
        qImgRef.putFile(qImg).addOnFailureListener(e -> {
            progressDialog.dismiss();
            Toast.makeText(getApplicationContext(),"Can't upload images.", Toast.LENGTH_LONG).show();
        }).addOnSuccessListener(qTaskSnapshot -> qImgRef.getDownloadUrl().addOnSuccessListener(uri -> {
            // Each URL is held in a local before the next stage starts, so the innermost stage can
            // put all three into the map.
            String qImgUrl=uri.toString();
            StorageReference aImageRef=FirebaseStorage.getInstance().getReference().child(currentPath+"a-"+time+".png");
            aImageRef.putFile(aImg).addOnFailureListener(e -> {
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(),"Can't upload images.", Toast.LENGTH_LONG).show();
            }).addOnSuccessListener(aTaskSnapshot -> aImageRef.getDownloadUrl().addOnSuccessListener(uri1 -> {
                String aImgUrl=uri1.toString();
                StorageReference sVidRef=FirebaseStorage.getInstance().getReference().child(currentPath+"s-"+time+".mp4");
                sVidRef.putFile(sVid).addOnFailureListener(e -> {
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(),"Can't upload images.", Toast.LENGTH_LONG).show();
                }).addOnSuccessListener(sTaskSnapshot -> sVidRef.getDownloadUrl().addOnSuccessListener(uri2 -> {
                    String sVidUrl=uri2.toString();
                    // loadQuestion later reads img back for the grid thumbnail.
                    Map<String,Object> map=new HashMap<>();
                    map.put("img",qImgUrl);
                    map.put("a-img",aImgUrl);
                    map.put("sol-url",sVidUrl);
                    // The document is written only when all three URLs are known. Its completion
                    // listener runs on success and failure alike, so the list reloads and the
                    // progress dialog closes either way; a failure is also reported.
                    FirebaseFirestore.getInstance()
                            .collection(currentPath)
                            .document(time)
                            .set(map)
                            .addOnCompleteListener(task -> {
                                loadQuestion();
                                progressDialog.dismiss();
                                if (!task.isSuccessful())
                                    Toast.makeText(getApplicationContext(),"Can't save the question.", Toast.LENGTH_LONG).show();
                            });
                }).addOnFailureListener(e -> {
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(),"Can't upload images.", Toast.LENGTH_LONG).show();
                })).addOnProgressListener(snapshot -> {
                    // This is the percent of the current file. For example, 3 MB of 12 MB gives
                    // (int)25.0 = 25, shown as "Video Uploaded 25%".
                    int progress = (int) (100.0 * snapshot.getBytesTransferred() / snapshot.getTotalByteCount());
                    progressDialog.setMessage("Video Uploaded " + progress + "%");
                });
            }).addOnFailureListener(e -> {
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(),"Can't upload images.", Toast.LENGTH_LONG).show();
            })).addOnProgressListener(snapshot -> {
                int progress = (int) (100.0 * snapshot.getBytesTransferred() / snapshot.getTotalByteCount());
                progressDialog.setMessage("Answer Uploaded " + progress + "%");
            });
        }).addOnFailureListener(e -> {
            progressDialog.dismiss();
            Toast.makeText(getApplicationContext(),"Can't upload images.", Toast.LENGTH_LONG).show();
        })).addOnProgressListener(snapshot -> {
            // This progress listener is attached last in the chain but reports the first upload,
            // the question image.
            int progress = (int) (100.0 * snapshot.getBytesTransferred() / snapshot.getTotalByteCount());
            progressDialog.setMessage("Question Uploaded " + progress + "%");
        });
    }
    /**
     * Rebuilds the grid from scratch: it shows the spinner, empties the adapter, then refills it
     * from a one-time Firestore query.
     */
    public void loadQuestion(){
        homeworkProgressBar.setVisibility(View.VISIBLE);
        questionAdapter.clear();
        homeworkGridView.setAdapter(questionAdapter);
        homeworkGridView.setNumColumns(3);
        // Uses segments 1 to 3 of currentPath, e.g. "homework/a/b/c/questions/" gives
        // "homework/a/b/c/questions/". Fewer than four segments throws here.
        String[] path=currentPath.split("/");
        String newpath="homework/"+path[1]+"/"+path[2]+"/"+path[3]+"/questions/";
        FirebaseFirestore.getInstance()
                .collection(newpath)
                .get()
                .addOnSuccessListener(queryDocumentSnapshots -> {
                    if(queryDocumentSnapshots.isEmpty()){
                        Toast.makeText(this,"No homework added!",Toast.LENGTH_LONG).show();
                    }
                    else{
                        // i numbers the items from 1 in query order, so the third document is
                        // labelled with the question_no string followed by " 3". Each item also
                        // carries its document ID.
                        int i=0;
                        for (DocumentSnapshot documentSnapshot:queryDocumentSnapshots){
                            i++;
                            String id=documentSnapshot.getId();
                            String questionURL= (String) documentSnapshot.get("img");
                            questionAdapter.add(new QuestionItem(questionURL,getString(R.string.question_no)+" "+i,id));
                        }
                    }
                    // The list is published even when it is empty, so QuestionViewerActivity's
                    // static list follows the grid's order: grid position i matches list index i.
                    QuestionViewerActivity.documentSnapshotList= queryDocumentSnapshots.getDocuments();
                    homeworkProgressBar.setVisibility(View.GONE);
        })
                .addOnFailureListener(e -> {
                    homeworkProgressBar.setVisibility(View.GONE);
                    // On failure the adapter stays cleared and documentSnapshotList keeps its
                    // previous value.
                    Toast.makeText(this,"Cannot get homework. Something went wrong!", Toast.LENGTH_LONG).show();
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(FILE_CH_1 ==requestCode){
            if (resultCode == RESULT_OK){
                Uri uri = data.getData();
                qImg=uri;
                // getRingtone is used here only to obtain a display title; when it returns null,
                // the URI's last path segment is shown instead.
                Ringtone r = RingtoneManager.getRingtone(this, uri);
                addQuestionImageBtn.setText(r == null ? uri.getLastPathSegment() : r.getTitle(this));
                if(qImg!=null&&aImg!=null&&sVid!=null)
                    addQuestionBtn.setEnabled(true);
            }
        }
        else if(FILE_CH_2 ==requestCode){
            if (resultCode == RESULT_OK){
                Uri uri = data.getData();
                aImg=uri;
                Ringtone r = RingtoneManager.getRingtone(this, uri);
                addAnswerImageBtn.setText(r == null ? uri.getLastPathSegment() : r.getTitle(this));
                if(qImg!=null&&aImg!=null&&sVid!=null)
                    addQuestionBtn.setEnabled(true);
            }
        }
        else if(FILE_CH_3 ==requestCode){
            if (resultCode == RESULT_OK){
                Uri uri = data.getData();
                sVid=uri;
                Ringtone r = RingtoneManager.getRingtone(this, uri);
                addSolutionImageBtn.setText(r == null ? uri.getLastPathSegment() : r.getTitle(this));
                if(qImg!=null&&aImg!=null&&sVid!=null)
                    addQuestionBtn.setEnabled(true);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    public void goBack(View view) {
        finish();
    }

    /**
     * Back simply finishes, the same as goBack.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
