/*
 * Records a cash purchase of a paid lesson on another user's account, after browsing classes and
 * lessons stored in Firestore. currentPath drives the whole screen: "class/" splits into 1 part
 * and lists classes, while "class/Physics#10/lesson/" splits into 3 parts and lists that class's
 * lessons. Item clicks, loadContent, loadFromOnline and Back all branch on that count. Choosing a
 * lesson opens a dialog in three steps. Continue looks up the target user's document by phone
 * number, and showAccount then derives an order number. Recharge writes a transaction, a
 * paid-access expiry and an order record. The phoneNumber and orderNumber fields carry values
 * between these steps.
 */
package com.caltevik.online.edu;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.caltevik.online.edu.model.ContentItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Lists classes at path depth 1 and priced lessons at depth 3, and sells a lesson through the
 * recharge dialog.
 */
public class RechargeActivity extends AppCompatActivity {
    /**
     * Holds the class list, loaded once and reused whenever the user returns to depth 1.
     */
    ContentAdapter contentAdapter1;
    /**
     * Holds the lesson list of whichever class lastPath1 names.
     */
    ContentAdapter contentAdapter2;
    String currentPath = "class/";
    String lastPath1 = "";
    GridView rechargeGridView;
    ProgressBar rechargeProgressBar;
    TextView rechargeTextView;
    String phoneNumber;
    String orderNumber;
    long discountLesson = 0; // % Value    (example: 10 means 10% discount)
    long validityLesson = 0; // in Day, value (example: 30 means 30 days validity of purchased item)

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);

        contentAdapter1 = new ContentAdapter(RechargeActivity.this, new ArrayList<>());
        contentAdapter2 = new ContentAdapter(RechargeActivity.this, new ArrayList<>());
        rechargeGridView = findViewById(R.id.rechargeGridView);
        rechargeProgressBar = findViewById(R.id.rechargeProgressBar);
        rechargeTextView = findViewById(R.id.rechargeTextView);

        // Copied from MainActivity's static fields when the screen is created; every lesson item
        // and order uses these values.
        discountLesson = MainActivity.discountLesson;
        validityLesson = MainActivity.validityLesson;

        loadContent();

        rechargeGridView.setOnItemClickListener((parent, view, position, id) -> {
            // Depth comes from split, which drops trailing empty strings, so "class/" gives 1 part
            // rather than 2.
            int pathD = currentPath.split("/").length;
            switch (pathD){
                case 1:
                    ContentItem cItem = contentAdapter1.getItem(position);
                    // The item's two titles are joined with '#' to form the class segment, then
                    // "/lesson/" is appended, which takes the path to depth 3.
                    currentPath = currentPath + cItem.getTitle() + "#" + cItem.getTitle2() + "/lesson/";
                    loadContent();
                    break;
                case 3:
                    ContentItem pCItem = contentAdapter2.getItem(position);
                    recharge(pCItem);
                    break;
                default:
                    break;
            }
        });
    }

    public void recharge(ContentItem pItem){
        // Discounted price rounded to a whole number: 500 with 10% off gives 450, and 333 with 15%
        // off gives 283.05, which rounds to 283.
        long price = Math.round(pItem.getPrice() - (((double)pItem.getPrice()) * ((double)pItem.getDiscount())/100));

        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_recharge);
        dialog.show();

        TextInputEditText countryCodeET = dialog.findViewById(R.id.rechargeCountryCodeET);
        TextInputEditText phoneNumberET = dialog.findViewById(R.id.rechargePhoneNumberET);
        TextInputEditText rechargeAmountET = dialog.findViewById(R.id.rechargeRechargeAmountET);
        TextInputLayout rechargeAmountTL = dialog.findViewById(R.id.rechargeRechargeAmountTL);
        LinearLayout studentNameLL = dialog.findViewById(R.id.rechargeStudentNameLL);
        LinearLayout studentAddressLL = dialog.findViewById(R.id.rechargeStudentAddressLL);
        LinearLayout orderNumberLL = dialog.findViewById(R.id.rechargeOrderNumberLL);
        TextView studentNameTV = dialog.findViewById(R.id.rechargeStudentNameTV);
        TextView studentAddressTV = dialog.findViewById(R.id.rechargeStudentAddressTV);
        TextView orderNumberTV = dialog.findViewById(R.id.rechargeOrderNumberTV);
        ProgressBar rechargeProgressBar = dialog.findViewById(R.id.rechargeProgressBar);
        Button cancelButton = dialog.findViewById(R.id.btnCancel);
        Button continueButton = dialog.findViewById(R.id.btnContinue);
        Button rechargeButton = dialog.findViewById(R.id.btnRecharge);

        // Pre-fills the amount with the discounted price; the user may edit it before recharging.
        rechargeAmountET.setText(""+price);

        cancelButton.setOnClickListener(v -> {
            dialog.dismiss();
        });

        continueButton.setOnClickListener(v -> {
            String phno = phoneNumberET.getText().toString();
            // The country code and number are concatenated and used as the target user's document
            // id. The result is kept in a field for the later order and paid-access writes.
            phoneNumber = countryCodeET.getText().toString() + phno;
            if (phno.equals("")) phoneNumberET.setError("Phone number is necessary.");
            else {
                rechargeProgressBar.setVisibility(View.VISIBLE);
                continueButton.setEnabled(false);
                cancelButton.setEnabled(false);

                // The looked-up user document goes to RechargeSuccessListener, which is given the
                // same dialog views that showAccount takes. A failed lookup re-enables the buttons
                // so the user can retry.
                FirebaseFirestore.getInstance().collection("users").document(phoneNumber).get().addOnSuccessListener(new RechargeSuccessListener(this, studentNameTV, studentAddressTV, studentNameLL, studentAddressLL, rechargeProgressBar, cancelButton, continueButton, rechargeButton, rechargeAmountTL, orderNumberTV, orderNumberLL, phoneNumberET)).addOnFailureListener(e -> {
                    phoneNumberET.setError("Failed to get Account info.");
                    rechargeProgressBar.setVisibility(View.GONE);
                    continueButton.setEnabled(true);
                    cancelButton.setEnabled(true);
                });
            }
        });

        rechargeButton.setOnClickListener(v -> {
            if(rechargeAmountET.getText().toString().equals("")) rechargeAmountET.setError("Please enter recharge amount.");
            else {
                rechargeProgressBar.setVisibility(View.VISIBLE);
                rechargeButton.setEnabled(false);
                cancelButton.setEnabled(false);

                long amt = Long.parseLong(rechargeAmountET.getText().toString());
                // Slashes become '|' so the lesson path forms a single document id. For example,
                // "class/Physics#10/lesson/" plus "L1" gives "class|Physics#10|lesson|L1|".
                String fPath = currentPath+pItem.getTitle2()+"/";
                fPath = fPath.replace('/', '|');
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("via", "Cash");
                String[] cPathParts = currentPath.split("/");
                // The second path segment, such as "Physics#10", is split on '#', and its text
                // after '#', here "10", names the class in the order description.
                map.put("for", pItem.getTitle2() + " of  Class " + cPathParts[1].split("#")[1]);
                map.put("price", amt);
                map.put("time", System.currentTimeMillis());
                map.put("link", fPath);
                map.put("validity", validityLesson);
                map.put("status", "Successful");

                Calendar calendar = Calendar.getInstance();
                // Expiry is today plus validityLesson days; with 30 the timestamp lies 30 days
                // ahead. It is stored both in the order and in the paid-access document.
                calendar.add(Calendar.DAY_OF_YEAR, (int)validityLesson);

                Map<String, Object> mapValidity = new HashMap<String, Object>();
                map.put("expire", calendar.getTimeInMillis());
                mapValidity.put("expire", calendar.getTimeInMillis());

                Map<String, Object> mapTransaction = new HashMap<String, Object>();
                mapTransaction.put("via", "cash");
                // The transaction records the computed discounted price, while the order map
                // records the amount typed in the dialog.
                mapTransaction.put("amt", price);
                mapTransaction.put("phno", phoneNumber);

                // The document id is the current epoch second, a dash, and the signed-in user's
                // phone number with its first character removed.
                String transCode = (System.currentTimeMillis()/1000) + "-" + FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber().substring(1);
                // This write is not awaited; the paid-access and order writes proceed regardless
                // of its result.
                FirebaseFirestore.getInstance().collection("transactions").document(transCode).set(mapTransaction);

                // The order is written once the paid-access write completes, whether that write
                // succeeded or not. It uses the orderNumber that showAccount produced.
                FirebaseFirestore.getInstance().collection("users").document(phoneNumber).collection("paid-access").document(fPath).set(mapValidity).addOnCompleteListener(task -> {
                    FirebaseFirestore.getInstance().collection("users").document(phoneNumber).collection("orders").document(orderNumber).set(map).addOnSuccessListener(aVoid -> {
                        dialog.dismiss();
                        AlertDialog.Builder builder = new AlertDialog.Builder(RechargeActivity.this);
                        builder.setMessage(getResources().getString(R.string.recharge_success));
                        builder.setCancelable(false);
                        builder.setPositiveButton(getResources().getString(R.string.ok), (dialog1, which) -> {});
                        AlertDialog alert11 = builder.create();
                        alert11.show();
                    }).addOnFailureListener(e -> {
                        dialog.dismiss();
                        AlertDialog.Builder builder = new AlertDialog.Builder(RechargeActivity.this);
                        builder.setMessage(getResources().getString(R.string.recharge_failed));
                        builder.setCancelable(false);
                        builder.setPositiveButton(getResources().getString(R.string.ok), (dialog12, which) -> {});
                        AlertDialog alert11 = builder.create();
                        alert11.show();
                    });
                });
            }
        });
    }

    /**
     * Receives the looked-up user document. For an existing account it shows the name and address,
     * hides Cancel and reveals the disabled Recharge button and amount field. For a missing
     * account it reports an error and restores the Continue step.
     */
    public void showAccount(TextView studentNameTV, TextView studentAddressTV, LinearLayout studentNameLL, LinearLayout studentAddressLL, ProgressBar rechargeProgressBar, Button cancelButton, Button continueButton, Button rechargeButton, TextInputLayout rechargeAmountTL, TextView orderNumberTV, LinearLayout orderNumberLL, TextInputEditText phoneNumberET, DocumentSnapshot documentSnapshot) {
        if(documentSnapshot.exists()){
            String fname = (String)documentSnapshot.get("name");
            String addr = (String)documentSnapshot.get("address");

            studentNameTV.setText(fname);
            studentAddressTV.setText(addr);

            studentNameLL.setVisibility(View.VISIBLE);
            studentAddressLL.setVisibility(View.VISIBLE);

            rechargeProgressBar.setVisibility(View.GONE);
            cancelButton.setEnabled(true);
            continueButton.setEnabled(true);

            cancelButton.setVisibility(View.GONE);
            // Recharge stays disabled until the order number below is known, so an order cannot be
            // written under an unset number for this account.
            rechargeButton.setEnabled(false);
            rechargeButton.setVisibility(View.VISIBLE);
            rechargeAmountTL.setVisibility(View.VISIBLE);

            FirebaseFirestore.getInstance().collection("users").document(phoneNumber).collection("orders").get().addOnSuccessListener(querySnapshot -> {
                // The next order number is the existing order count plus one: with 6 orders it
                // becomes the phone number, a dash and "00007".
                String randomNumber = generateSuffix(querySnapshot.size()+1);
                orderNumber = phoneNumber + "-"+randomNumber;
                orderNumberTV.setText(orderNumber);
                rechargeButton.setEnabled(true);
            }).addOnFailureListener(e -> {
                // If the count cannot be read, numbering falls back to 1, giving suffix "00001".
                String randomNumber = generateSuffix(1);
                orderNumber = phoneNumber + "-"+randomNumber;
                orderNumberTV.setText(orderNumber);
                rechargeButton.setEnabled(true);
            });

            orderNumberLL.setVisibility(View.VISIBLE);
        } else {
            phoneNumberET.setError("Account does not exists.");
            rechargeProgressBar.setVisibility(View.GONE);
            cancelButton.setEnabled(true);
            continueButton.setEnabled(true);
        }
    }

    public void loadContent(){
        int pathD = currentPath.split("/").length;
        switch (pathD){
            case 3:
                rechargeTextView.setText(getString(R.string.select_lesson));
                // lastPath1 records which class's lessons contentAdapter2 holds. The same class
                // reuses the adapter; a different class clears the grid and refetches.
                if (lastPath1.equals(currentPath)){
                    rechargeGridView.setAdapter(contentAdapter2);
                } else {
                    lastPath1 = currentPath;
                    rechargeGridView.setAdapter(null);
                    loadFromOnline(contentAdapter2, rechargeProgressBar);
                }
                break;
            case 1:
                rechargeTextView.setText(getString(R.string.select_subject_and_class));
                // An empty class adapter means nothing has loaded yet, so it is fetched; otherwise
                // the cached list is shown again.
                if (contentAdapter1.isEmpty()) loadFromOnline(contentAdapter1, rechargeProgressBar);
                else rechargeGridView.setAdapter(contentAdapter1);
                break;
            default:
                break;
        }
    }

    /**
     * Left-pads to five digits: 7 becomes "00007" and 123 becomes "00123", while 10000 and above
     * are returned unpadded.
     */
    public String generateSuffix(int number){
        if(number < 10){
            return "0000"+number;
        } else if(number < 100){
            return "000"+number;
        } else if(number < 1000){
            return "00"+number;
        } else if(number < 10000){
            return "0"+number;
        } else return number+"";
    }

    public void loadFromOnline(ContentAdapter contentAdapter, ProgressBar progressBar){
        progressBar.setVisibility(View.VISIBLE);
        // currentPath itself is the collection queried, and its depth is checked again inside the
        // callback to decide how each document is read.
        FirebaseFirestore.getInstance().collection(currentPath).get().addOnSuccessListener(queryDocumentSnapshots -> {
            // An empty result leaves the adapter's old contents in place and only shows a toast.
            if(queryDocumentSnapshots.size()>0){
                contentAdapter.clear();
                for (QueryDocumentSnapshot documentSnapshot : queryDocumentSnapshots){
                    String title = documentSnapshot.getId();
                    String subtitle = (String)documentSnapshot.get("subtitle");
                    int pathD = currentPath.split("/").length;
                    switch (pathD){
                        case 1:
                            String des = (String)documentSnapshot.get("des");
                            // Class document ids are split on '#'. Classes whose second part
                            // contains "12" get the alternate background.
                            if (title.split("#")[1].contains("12")){
                                contentAdapter.add(new ContentItem(title.split("#")[0], title.split("#")[1], des, subtitle, null, 1, 0, 0, R.drawable.bg_item_class_2, null, false));
                            } else {
                                contentAdapter.add(new ContentItem(title.split("#")[0], title.split("#")[1], des, subtitle, null, 1, 0, 0, R.drawable.bg_item_class_1, null, false));
                            }
                            break;
                        case 3:
                            // Lessons priced 0 are skipped, so only paid lessons are listed. Each
                            // listed lesson carries the shared discountLesson.
                            long price = (long)documentSnapshot.get("price");
                            String name = (String)documentSnapshot.get("name");
                            if (price == 0) {}
                            else {
                                contentAdapter.add(new ContentItem(name, title, "Paid Access", subtitle, null, 2, price, discountLesson, R.drawable.bg_item_chapter, null, false));
                            }
                            break;
                        default:
                            break;
                    }
                }

                rechargeGridView.setAdapter(contentAdapter);
                progressBar.setVisibility(View.GONE);
            } else {
                Toast.makeText(RechargeActivity.this, "Nothing found.", Toast.LENGTH_LONG).show();
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onBackPressed() {
        String[] parts =  currentPath.split("/");
        // Back at depth 1 closes the screen. At depth 3 it keeps only the first segment, so
        // "class/Physics#10/lesson/" becomes "class/" and the cached class list is shown.
        if (parts.length == 1) finish();
        else if (parts.length == 3) {
            currentPath = parts[0]+"/";
            loadContent();
        }
    }
}
