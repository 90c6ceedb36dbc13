package com.caltevik.online.edu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import org.junit.Test;

public class SignInTest extends AppTest {
    @Test
    public void newUserSignsInAndSeesTheHomeScreen() {
        MainActivity main = signIn("9876543210", "Asha", "Patna");
        assertEquals("Asha", get("users/919876543210").getString("name"));
        assertNotNull(main.findViewById(R.id.appGridView2));
        assertEquals(View.GONE, main.findViewById(R.id.appTeacherLL).getVisibility());
    }
}
