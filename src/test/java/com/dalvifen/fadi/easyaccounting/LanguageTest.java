package com.dalvifen.fadi.easyaccounting;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.dalvifen.fadi.easyaccounting.bells.BillMain;

import backend.BackendServer;

/** The language a user picks on the launcher or in Settings, and the screens that follow in it. */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

    @After
    public void stopBackend() {
        BackendServer.stop();
    }

    static String texts(Activity activity) {
        return ReportsTest.texts(activity).toString();
    }

    /** Taps a flag on the launcher; the launcher starts again in that language. */
    static Activity pick(Activity launcher, int flag) {
        launcher.findViewById(flag).performClick();
        Program.idle();
        return Program.openNext(launcher);
    }

    @Test
    public void arabicOnTheLauncherShowsTheLauncherHomeAndBillInArabic() {
        Activity arabic = pick(Program.launcher(), R.id.image_arabic);
        assertTrue(texts(arabic), texts(arabic).contains("حساب تجريبي جديد"));
        MainActivity main = Program.signUp(arabic);
        assertTrue(texts(main), texts(main).contains("الحسابات"));
        BillMain bill = BillsTest.openBill(main, R.id.saleLayout);
        assertTrue(texts(bill), texts(bill).contains("معلومات الفاتورة"));
    }

    @Test
    public void turkishInSettingsStartsTheLauncherInTurkish() {
        MainActivity main = Program.signUp();
        AccountsTest.showTab(main, 3);
        main.findViewById(R.id.flag_turkish).performClick();
        Program.idle();
        Activity turkish = Program.openNext(main);
        assertTrue(texts(turkish), texts(turkish).contains("Hesabınıza giriş yapın"));
    }
}
