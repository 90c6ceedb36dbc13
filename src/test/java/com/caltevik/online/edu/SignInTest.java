/*
 * Covers the sign-in screen and the checks the home screen runs after it. A new user's profile is
 * written and the teacher entry stays hidden. A stored device id that differs leads to a bind
 * prompt. Loss of network or of automatic time brings up a notice. A missing or bad phone number
 * stops sign-in. shown() reads whichever dialog came last, and PaymentTest reuses it.
 */
package com.caltevik.online.edu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends AppTest {
    @Test
    public void newUserSignsInAndSeesTheHomeScreen() {
        MainActivity main = signIn("9876543210", "Asha", "Patna");
        assertEquals("Asha", get("users/919876543210").getString("name"));
        assertNotNull(main.findViewById(R.id.appGridView2));
        // A student's number gets no teacher entry.
        assertEquals(View.GONE, main.findViewById(R.id.appTeacherLL).getVisibility());
    }

    /** The message of the dialog shown last. */
    static String shown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Yields null once the latest dialog is dismissed; a dialog must have been shown before
        // this is called, or there is nothing to read.
        return dialog.isShowing() ? ((TextView) dialog.findViewById(android.R.id.message)).getText().toString() : null;
    }

    @Test
    public void accountOfAnotherDeviceAsksToBindAndYesBindsIt() {
        // A device id that can't match this device's getDevInfo value.
        put("users/919876543210", "dev-id", "another phone");
        MainActivity main = signIn("9876543210", "Asha", "Patna");
        assertEquals(main.getString(R.string.device_not_match), shown());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Answering yes overwrites the stored id with this device's value.
        assertEquals(MainActivity.getDevInfo(), get("users/919876543210").getString("dev-id"));
    }

    @Test
    public void offlineAndManualTimeShowTheirNotices() {
        MainActivity main = signIn("9876543210", "Asha", "Patna");
        // Kept so the mobile network can be restored after the offline check.
        NetworkInfo mobile = ((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        offline();
        // A second of looper time lets the app notice the lost network.
        wait(1000);
        assertEquals(main.getString(R.string.internet_not_present), shown());
        // Going back online first keeps the time notice from being hidden behind the network one.
        connectivity().setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        Settings.Global.putInt(main.getContentResolver(), Settings.Global.AUTO_TIME, 0);
        wait(1000);
        assertEquals(main.getString(R.string.date_time_not_automatic), shown());
    }

    @Test
    public void emptyNumberIsMarkedAndInvalidNumberFails() {
        SplashActivity splash = next(launch(), SplashActivity.class);
        EditText phone = splash.findViewById(R.id.splashPhoneET);
        // signIn is the button's click handler, and it does not need the view it is given.
        splash.signIn(null);
        assertEquals("Phone number is necessary.", phone.getError().toString());
        // Too short for a phone number: sign-in ends in a toast and nobody is signed in.
        phone.setText("12");
        splash.signIn(null);
        idle();
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }
}
