package com.dalvifen.fadi.easyaccounting;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ContentProviderController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import androidx.startup.AppInitializer;
import androidx.work.impl.WorkManagerImpl;

import backend.BackendServer;

/**
 * The start command (see the README): runs the program as its manifest sets it up, the Application
 * first, then the launcher activity, with the backend stand-in started on this machine and the
 * base-URL setting pointed at it. It prints the texts the screen shows and writes a PNG of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgramStart {

    /**
     * The host's step before the launcher: on a device the system creates the manifest's content
     * providers (WorkManager's start-up, Picasso) when the process starts; Robolectric does not, so
     * this does. The start-up library's and WorkManager's instances from an earlier test (another
     * Application) are dropped first.
     */
    static void startProviders(Context context) {
        // the process name a device gives the app's process (WorkManager runs work only in it)
        context.getApplicationInfo().processName = context.getPackageName();
        try {
            for (String name : new String[] {"sDelegatedInstance", "sDefaultInstance", "sInstance"}) {
                Field field = (name.equals("sInstance") ? AppInitializer.class : WorkManagerImpl.class).getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            }
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS);
            for (ProviderInfo provider : info.providers) {
                ContentProviderController.of(Class.forName(provider.name).asSubclass(ContentProvider.class)
                        .getDeclaredConstructor().newInstance()).create(provider);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the manifest's launcher as the home screen would, with the backend stand-in. */
    static Activity launch() {
        Context context = RuntimeEnvironment.getApplication();
        startProviders(context);
        PM.putString(PM.names.baseUrl, BackendServer.start(), context);
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull("the manifest names a launcher", intent);
        try {
            Class<? extends Activity> launcher =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts of the views a user sees, in screen order. */
    static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (!view.isShown()) return texts;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) texts.add(text.toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) texts.addAll(visibleTexts(group.getChildAt(i)));
        }
        return texts;
    }

    static void writePng(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @After
    public void stopBackend() {
        BackendServer.stop();
    }

    @Test
    public void start() throws Exception {
        Activity launcher = launch();
        System.out.println("Screen: " + launcher.getClass().getName());
        System.out.println("Texts: " + visibleTexts(launcher.getWindow().getDecorView()));
        Intent next = shadowOf(launcher).getNextStartedActivity();
        if (next != null) System.out.println("It then opens: " + next.getComponent().getClassName());
        File png = new File("target/start-screen.png").getAbsoluteFile();
        writePng(launcher, png);
        System.out.println("Screen image: " + png);
    }
}
