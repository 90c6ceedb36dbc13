/*
 * Shows the static about-the-developer screen from its layout, and closes it when Back is pressed,
 * returning to the previous screen.
 */
package com.caltevik.online.edu;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class AboutDeveloperActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_developer);
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
