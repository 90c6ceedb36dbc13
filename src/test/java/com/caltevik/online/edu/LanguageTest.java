/*
 * Tests that a language choice lasts across restarts. choose() taps a language while a
 * SecurityManager turns the process exit that follows into an exception. The test then expects
 * Hindi text on the next sign-in and home screens, and English text after switching back.
 */
package com.caltevik.online.edu;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;

import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;

import java.security.Permission;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class LanguageTest extends AppTest {
    /** Taps a language in the chooser; the exit that follows is stopped by a SecurityManager. */
    static void choose(MainActivity main, int button) {
        StudentMenuTest.tap(main, R.string.language);
        SecurityManager old = System.getSecurityManager();
        // checkPermission is left empty so that only exits are blocked; every other permission
        // check passes.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            assertThrows(SecurityException.class, ShadowDialog.getLatestDialog().findViewById(button)::performClick);
        } finally {
            // The previous manager is restored even when the assertion fails, so later tests are
            // not affected.
            System.setSecurityManager(old);
        }
    }

    @Test
    public void hindiChoiceShowsAtTheNextStartAndEnglishGoesBack() throws Exception {
        choose(signIn("9876543210", "Asha", "Patna"), R.id.chooseHindiBtn);
        set(FirebaseAuth.class, FirebaseAuth.getInstance(), "currentUser", null);
        // Clearing the user and launching again plays the part of the next app start.
        MainActivity main = launch();
        SplashActivity splash = next(main, SplashActivity.class);
        assertNotNull(StudentMenuTest.find(splash, "साइन इन करें"));
        ((EditText) splash.findViewById(R.id.splashPhoneET)).setText("9876543210");
        splash.signIn(null);
        wait(2000);
        assertNotNull(StudentMenuTest.find(main, "पुस्तकें"));
        choose(main, R.id.chooseEnglishBtn);
        main = launch();
        wait(2000);
        assertNotNull(StudentMenuTest.find(main, "Books"));
    }
}
