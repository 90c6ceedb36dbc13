/*
 * Replaces the news image stored at news/i1.png and referenced by field i1 of the teacher/news
 * document. A Firestore snapshot listener registered in onCreate keeps the preview in step with
 * that field, and onDestroy removes it. The floating button opens an image picker.
 * onActivityResult then deletes the old Storage file, uploads the chosen one to the same path,
 * fetches its download URL and writes it into the document. A progress dialog blocks the screen
 * throughout. The same upload-and-update sequence runs whether the delete succeeds or fails.
 */
package com.caltevik.online.edu;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

public class NewsEditActivity extends AppCompatActivity {
    FloatingActionButton newsEditFAB1;
    /**
     * onActivityResult acts only on this request code; results with any other code go straight to
     * super.
     */
    private static int FILE_SELECT_CODE = 10;
    /**
     * Selects the image slot to replace and forms both the Storage name news/i<image>.png and the
     * field i<image>. Every assignment in this class sets it to 1.
     */
    private int image = 1;
    ImageView newsImage1;
    ProgressBar loadingTheImage1;
    /**
     * Kept so that onDestroy can detach the snapshot listener.
     */
    ListenerRegistration newsRegistration;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_edit);
        newsEditFAB1=findViewById(R.id.newsEditFAB1);
        newsImage1=findViewById(R.id.newsImage1);
        loadingTheImage1=findViewById(R.id.loadingTheImage1);
        // A snapshot listener keeps the shown image in step with the document, including after
        // this screen's own update, until the screen is destroyed. On a listener error the spinner
        // stays visible.
        newsRegistration = FirebaseFirestore.getInstance()
                .collection("teacher")
                .document("news")
                .addSnapshotListener(new EventListener<DocumentSnapshot>() {
                    @Override
                    public void onEvent(@Nullable DocumentSnapshot documentSnapshot, @Nullable FirebaseFirestoreException e) {
                        if(e!=null)
                            return;
                        if(documentSnapshot!=null&&documentSnapshot.exists()){
                            // A missing i1 field yields a null URL here.
                            String url=(String) documentSnapshot.get("i1");
                            // Uses the application context, so Glide's load is not tied to this
                            // activity's lifecycle.
                            Glide.with(getApplicationContext())
                                    .load(url)
                                    .fitCenter()
                                    .into(newsImage1);
                            loadingTheImage1.setVisibility(View.GONE);
                        }
                        else{
                            // A null snapshot and a missing document are handled alike, and the
                            // spinner is hidden either way.
                            Toast.makeText(NewsEditActivity.this,"Can't Get news at this instant.",Toast.LENGTH_LONG).show();
                            loadingTheImage1.setVisibility(View.GONE);
                        }
                    }
                });


        newsEditFAB1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The slot is reset before each pick, so the result targets i1.
                image = 1;
                showChooser();
            }
        });
    }
    /**
     * Opens the system chooser for any openable image. If no handler exists, the user gets a toast
     * and nothing else happens.
     */
    public void showChooser() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(Intent.createChooser(intent, "Select a File to Upload"), FILE_SELECT_CODE);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(NewsEditActivity.this, "Please install a File Manager.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks fall through to super without any upload.
        if(resultCode==RESULT_OK){
            if(FILE_SELECT_CODE ==requestCode){
                // The dialog is non-cancelable so the user can't leave mid-chain; each branch that
                // ends the chain below dismisses it.
                ProgressDialog progressDialog=new ProgressDialog(NewsEditActivity.this);
                progressDialog.setTitle("Uploading...");
                progressDialog.setCancelable(false);
                progressDialog.show();
                Uri uri = data.getData();
                // Delete the old image first; upload the new one whether or not the delete succeeds
                StorageReference storageReference = FirebaseStorage.getInstance().getReference().child("news/i" + this.image + ".png");
                storageReference.delete().addOnSuccessListener(aVoid -> storageReference.putFile(uri)
                        .addOnFailureListener(e -> {
                            progressDialog.dismiss();
                            Toast.makeText(getApplicationContext(),"Can't upload images.",Toast.LENGTH_LONG).show();
                        })
                        .addOnSuccessListener(taskSnapshot -> storageReference
                .getDownloadUrl()
                                .addOnSuccessListener(downloadUri -> {
                                    String url = downloadUri.toString();
                                    // Firestore's update, unlike set, fails when the teacher/news
                                    // document does not exist; that case ends in the "Can't update
                                    // news." toast.
                                    FirebaseFirestore.getInstance()
                                            .collection("teacher")
                                            .document("news")
                                            .update("i" + image, url)
                                            .addOnCompleteListener(task -> {
                                                progressDialog.dismiss();
                                                if (!task.isSuccessful()) {
                                                    Toast.makeText(getApplicationContext(),"Can't update news.",Toast.LENGTH_LONG).show();
                                                    return;
                                                }
                                                // On success the snapshot listener also receives the
                                                // new URL and reloads the preview; this dialog only
                                                // confirms the change.
                                                AlertDialog.Builder builder= new AlertDialog.Builder(NewsEditActivity.this);
                                                builder.setMessage(getResources().getString(R.string.news_update));
                                                builder.setPositiveButton(getResources().getString(R.string.ok), (dialog, which) ->{});
                                                builder.create().show();
                                            });
                                }).addOnFailureListener(e -> {
                                    progressDialog.dismiss();
                                    Toast.makeText(getApplicationContext(),"Can't upload images.",Toast.LENGTH_LONG).show();
                                }))
                        .addOnProgressListener(snapshot -> {
                            // For example, 150 KB of 600 KB gives 25, shown as "Uploaded 25%".
                            int progress = (int) (100.0 * snapshot.getBytesTransferred() / snapshot.getTotalByteCount());
                            progressDialog.setMessage("Uploaded " + progress + "%");
                        })).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                // This delete-failure branch runs, for example, when no old file
                                // exists at the path. It repeats the same upload, URL fetch and
                                // update as the success branch, so a change to one branch must be
                                // mirrored in the other.
                                storageReference.putFile(uri)
                                        .addOnFailureListener(new OnFailureListener() {
                                            @Override
                                            public void onFailure(@NonNull Exception e) {
                                                progressDialog.dismiss();
                                                Toast.makeText(getApplicationContext(),"Can't upload images.",Toast.LENGTH_LONG).show();
                                            }
                                        })
                                        .addOnSuccessListener(taskSnapshot -> storageReference
                .getDownloadUrl()
                                                .addOnSuccessListener(downloadUri -> {
                                                    String url = downloadUri.toString();
                                                    FirebaseFirestore.getInstance()
                                                            .collection("teacher")
                                                            .document("news")
                                                            .update("i" + image, url)
                                                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                                       @Override
                                                                                       public void onComplete(@NonNull Task<Void> task) {
                                                                                           progressDialog.dismiss();
                                                                                           if (!task.isSuccessful()) {
                                                                                               Toast.makeText(getApplicationContext(),"Can't update news.",Toast.LENGTH_LONG).show();
                                                                                               return;
                                                                                           }
                                                                                           AlertDialog.Builder builder= new AlertDialog.Builder(NewsEditActivity.this);
                                                                                           builder.setMessage(getResources().getString(R.string.news_update));
                                                                                           builder.setPositiveButton(getResources().getString(R.string.ok), (dialog, which) ->{});
                                                                                           builder.create().show();
                                                                                       }
                                                                                   }
                                                            );
                                                }).addOnFailureListener(e1 -> {
                                                    progressDialog.dismiss();
                                                    Toast.makeText(getApplicationContext(),"Can't upload images.",Toast.LENGTH_LONG).show();
                                                })).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                                                                             @Override
                                                                             public void onProgress(@NonNull UploadTask.TaskSnapshot snapshot) {
                                                                                 int progress = (int) (100.0 * snapshot.getBytesTransferred() / snapshot.getTotalByteCount());
                                                                                 progressDialog.setMessage("Uploaded " + progress + "%");
                                                                             }
                                                                         }
                            );
                            }
                        });
        }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    public void goBack(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the snapshot listener registered in onCreate.
        newsRegistration.remove();
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
