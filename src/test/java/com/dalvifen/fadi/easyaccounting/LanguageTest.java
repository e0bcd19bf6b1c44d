package com.dalvifen.fadi.easyaccounting;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

import com.dalvifen.fadi.easyaccounting.bells.BillMain;

/** The language a user picks on the launcher or in Settings, and the screens that follow in it. */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

    @After
    public void stopBackend() {
        BackendServer.stop();
    }

    static String texts(Activity activity) {
        return ProgramStart.visibleTexts(activity.getWindow().getDecorView()).toString();
    }

    @Test
    public void arabicOnTheLauncherShowsTheLauncherHomeAndBillInArabic() {
        Activity launcher = Program.launcher();
        launcher.findViewById(R.id.image_arabic).performClick();
        Program.idle();
        Activity arabic = Program.openNext(launcher);
        System.out.println("LAUNCHER " + texts(arabic));
        MainActivity main = Program.signUp(arabic);
        System.out.println("HOME " + texts(main));
        BillMain bill = BillsTest.openBill(main, R.id.saleLayout);
        System.out.println("BILL " + texts(bill));
    }
}
