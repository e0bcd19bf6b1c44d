package com.dalvifen.fadi.easyaccounting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.function.BooleanSupplier;

/**
 * The program as a user reaches it in the tests: the launcher, a trial signup, the home screen, and
 * the screens it opens. Behind the licence check, a test sets what a passed check leaves
 * ({@link #passLicenceCheck()}); nothing in the program's code does that.
 */
final class Program {
    private Program() {
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (server answers and workers come on other threads). */
    static void waitUntil(String what, BooleanSupplier condition) {
        for (int i = 0; i < 200; i++) {
            idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /**
     * What a new process starts with, for the singletons that keep the Application of an earlier
     * test (Robolectric keeps static state across the tests of one JVM) and the licence regime.
     */
    static void newProcess() {
        try {
            for (Class<?> type : new Class<?>[] {DatabaseHelper.class}) {
                java.lang.reflect.Field field = type.getDeclaredField("instance");
                field.setAccessible(true);
                field.set(null, null);
            }
            // the preferences file and its editor, which PM keeps from the earlier test's Application
            for (String name : new String[] {"preferences", "editor"}) {
                java.lang.reflect.Field field = PM.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            }
            // the file provider's roots, which name the folders of the earlier test's Application
            java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((java.util.Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        PV.bufferSize = 1024;
        PV.currentUser = null;
        startup.externalRoot = null;
        startup.dataFolderName = "data" + PV.dbExtension;
        startup.dataPath = startup.externalRoot + File.separator + startup.dataFolderName;
    }

    /**
     * The launcher with the storage and phone permissions granted, as a user grants them, once the
     * user has picked English on it at the first start (where no language is picked, the program
     * shows Arabic).
     */
    static Activity launcher() {
        newProcess();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.POST_NOTIFICATIONS);
        Activity launcher = ProgramStart.launch();
        if ("en".equals(PM.getString(PM.names.lang, launcher))) return launcher;
        launcher.findViewById(R.id.image_englis).performClick();
        idle();
        return openNext(launcher);
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void chooseFirstCurrency(Activity launcher) {
        launcher.findViewById(R.id.login_register).performClick();
        idle();
        Fragment picker = ((AppCompatActivity) launcher).getSupportFragmentManager().getFragments().get(0);
        ListView list = picker.getView().findViewById(R.id.currenciesList);
        list.getAdapter().getView(0, null, list).findViewById(R.id.id_global).performClick();
        idle();
    }

    /** The next screen the activity starts (not the intro), once it has started one. */
    static Intent waitForStart(Activity activity) {
        for (int i = 0; i < 100; i++) {
            idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && !next.getComponent().getClassName().endsWith("IntroActivity")) return next;
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return null;
    }

    /** Opens the screen the intent names, as the system would. */
    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** The screen started last, taken from the queue of started screens (newest first), which is emptied. */
    static ShadowActivity.IntentForResult lastStarted(Activity from) {
        ShadowActivity.IntentForResult last = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull("a screen is started", last);
        while (shadowOf(from).getNextStartedActivityForResult() != null) {
            // older ones
        }
        return last;
    }

    /** Opens the next screen the program started, as the system would. */
    static Activity openNext(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("a screen is started", next);
        try {
            return open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** A new user signs up for a trial from the launcher and reaches the home screen. */
    static MainActivity signUp() {
        return signUp(launcher());
    }

    /** A new user signs up for a trial on this launcher and reaches the home screen. */
    static MainActivity signUp(Activity launcher) {
        launcher.findViewById(R.id.new_user_card).performClick();
        type(launcher, R.id.login_name, "My Shop");
        type(launcher, R.id.login_phone, "0501234567");
        type(launcher, R.id.login_password, "secret1");
        chooseFirstCurrency(launcher);
        launcher.findViewById(R.id.bottom_linear_continer).performClick();
        Intent home = waitForStart(launcher);
        assertNotNull("the program goes on after the signup; it shows " + ShadowToast.getTextOfLatestToast() + " "
                + ProgramStart.visibleTexts(launcher.getWindow().getDecorView()), home);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        MainActivity main = open(MainActivity.class, home);
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the screens the signup and the home screen started on the way (intro, what's new)
        }
        return main;
    }

    /** What a passed licence check leaves: view ids that match their resources (see the README). */
    static void passLicenceCheck() {
        PV.bufferSize = 0;
    }
}
