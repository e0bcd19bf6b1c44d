package com.dalvifen.fadi.easyaccounting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** From the launcher, a new user signs up for a trial as a user would. */
@RunWith(RobolectricTestRunner.class)
public class SignupTest {
    private Activity launcher;

    @Before
    public void openLauncher() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        launcher = ProgramStart.launch();
        launcher.findViewById(R.id.new_user_card).performClick();
    }

    @After
    public void stopBackend() {
        BackendServer.stop();
    }

    private void fill(String name, String phone, String password) {
        ((EditText) launcher.findViewById(R.id.login_name)).setText(name);
        ((EditText) launcher.findViewById(R.id.login_phone)).setText(phone);
        ((EditText) launcher.findViewById(R.id.login_password)).setText(password);
    }

    private void chooseFirstCurrency() {
        launcher.findViewById(R.id.login_register).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment picker = ((AppCompatActivity) launcher).getSupportFragmentManager().getFragments().get(0);
        ListView list = picker.getView().findViewById(R.id.currenciesList);
        list.getAdapter().getView(0, null, list).findViewById(R.id.id_global).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent waitForStart(Activity activity) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && !next.getComponent().getClassName().endsWith("IntroActivity")) return next;
            Thread.sleep(100);
        }
        return null;
    }

    @Test
    public void trialSignupOpensTheHomeScreen() throws Exception {
        fill("My Shop", "0501234567", "secret1");
        chooseFirstCurrency();
        launcher.findViewById(R.id.bottom_linear_continer).performClick();
        Intent home = waitForStart(launcher);
        assertNotNull("the program goes on after the signup", home);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager tabs = main.findViewById(R.id.tab_viewpager);
        assertTrue("the home screen shows its tabs", tabs.getAdapter().getCount() >= 2);
        System.out.println("Home tabs: " + tabs.getAdapter().getCount() + ", texts: " + ProgramStart.visibleTexts(main.getWindow().getDecorView()));
    }

    @Test
    public void emptyPhoneOrNameIsRefused() throws Exception {
        fill("My Shop", "", "secret1");
        launcher.findViewById(R.id.bottom_linear_continer).performClick();
        assertEquals(launcher.getString(R.string.mobile_empty), ShadowToast.getTextOfLatestToast());
        fill("", "0501234567", "secret1");
        launcher.findViewById(R.id.bottom_linear_continer).performClick();
        assertEquals(launcher.getString(2131952330), ShadowToast.getTextOfLatestToast());
        assertNull(waitForStart(launcher));
    }
}
