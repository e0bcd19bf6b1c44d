package com.dalvifen.fadi.easyaccounting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** From the launcher, a new user signs up for a trial as a user would. */
@RunWith(RobolectricTestRunner.class)
public class SignupTest {

    @After
    public void stopBackend() {
        BackendServer.stop();
    }

    @Test
    public void trialSignupOpensTheHomeScreen() {
        MainActivity main = Program.signUp();
        ViewPager tabs = main.findViewById(R.id.tab_viewpager);
        assertTrue("the home screen shows its tabs", tabs.getAdapter().getCount() >= 2);
        System.out.println("Home tabs: " + tabs.getAdapter().getCount() + ", texts: " + ProgramStart.visibleTexts(main.getWindow().getDecorView()));
    }

    @Test
    public void emptyPhoneOrNameIsRefused() {
        Activity launcher = Program.launcher();
        launcher.findViewById(R.id.new_user_card).performClick();
        Program.type(launcher, R.id.login_name, "My Shop");
        Program.type(launcher, R.id.login_password, "secret1");
        launcher.findViewById(R.id.bottom_linear_continer).performClick();
        assertEquals(launcher.getString(R.string.mobile_empty), ShadowToast.getTextOfLatestToast());
        Program.type(launcher, R.id.login_name, "");
        Program.type(launcher, R.id.login_phone, "0501234567");
        launcher.findViewById(R.id.bottom_linear_continer).performClick();
        assertEquals(launcher.getString(2131952330), ShadowToast.getTextOfLatestToast());
        assertNull(Program.waitForStart(launcher));
    }
}
