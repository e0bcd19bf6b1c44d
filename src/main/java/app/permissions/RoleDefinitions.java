/*
 * Builds one fixed catalogue of Role entries and hands it out through a static getter. The class
 * is abstract and has no instance members, so it is only used through its static parts. The list
 * is built once, in a static initializer, when the class is first initialized. Every later read
 * returns that same list, so every caller shares one instance. Each entry pairs a RoleNames
 * constant with an Arabic text string, a RoleCat category and five integer arguments.
 */
package app.permissions;

import com.dalvifen.fadi.easyaccounting.usermangment.data.RoleCat;
import com.dalvifen.fadi.easyaccounting.usermangment.data.RoleNames;

import java.util.List;

import kotlin.collections.CollectionsKt;

// Built-in permission entries, grouped by category.
public abstract class RoleDefinitions {

    /**
     * Holds 43 entries: 30 in RoleCat.Bell, followed by 13 in RoleCat.Kaid. The list keeps the
     * order in which the entries are written, so inserting a row shifts the position of every row
     * after it. Nothing checks for a repeated RoleNames constant, so a duplicate row would simply
     * appear twice. Of the 43 rows, 37 use 8, 8, 8, 8, 0 for the five integers; the other six use
     * the exceptions noted in the static block.
     */
    private static final List<Role> permissions;

    static {
        // Every entry passes 0 as its first argument. The numeric arguments (the show flags C, R, U,
        // D, A)
        // share one pattern except in two groups. BellSale, BellPurch, BellSaleBack and
        // BellPurchBack use 0, 0, 0, 8, 8. KaidOut and KaidIn use 0, 0, 0, 0, 8. Copy the row of a
        // matching entry when adding one. Entries are grouped by category, with all RoleCat.Bell
        // rows before the RoleCat.Kaid rows.
        permissions = CollectionsKt.listOf(new Role[]{
            new Role(0, RoleNames.ChangeAppSettings, "تغيير اعدادات التطبيق", RoleCat.Bell, 8, 8, 8, 8, 0),
            new Role(0, RoleNames.BellSale, "فاتورة مبيع", RoleCat.Bell, 0, 0, 0, 8, 8),
            new Role(0, RoleNames.BellPurch, "فاتورة شراء", RoleCat.Bell, 0, 0, 0, 8, 8),
            new Role(0, RoleNames.BellSaleBack, "فاتورة مرتجع مبيع", RoleCat.Bell, 0, 0, 0, 8, 8),
            new Role(0, RoleNames.BellPurchBack, "فاتورة مرتجع شراء", RoleCat.Bell, 0, 0, 0, 8, 8),
            new Role(0, RoleNames.BellDamage, "فاتورة تلف", RoleCat.Bell, 8, 8, 8, 8, 0),
            new Role(0, RoleNames.BellOffer, "عروض الاسعار", RoleCat.Bell, 8, 8, 8, 8, 0),
            new Role(0, RoleNames.BellDraft, "مسودة الفواتير", RoleCat.Bell, 8, 8, 8, 8, 0),
            new Role(0, RoleNames.ShowMatReports, "عرض التقارير الخاصة بالمواد", RoleCat.Bell, 8, 8, 8, 8, 0),
            new Role(0, RoleNames.BellDeleteAllowed, "السماح بحذف الفواتير", RoleCat.Bell, 8, 8, 8, 8, 0),
            new Role(0, RoleNames.BellPriceChange, "السماح بتغيير اسعار المواد في الفاتورة", RoleCat.Bell, 8, 8, 8, 8, 0),
            new Role(0, RoleNames.BellChangeAfterPrint, "السماح بتعديل الفاتورة بعد طباعتها", RoleCat.Bell, 8, 8, 8, 8, 0),
            new Role(0, RoleNames.BellLessCost, "السماح بالبيع باقل من سعر التكلفة", RoleCat.Bell, 8, 8, 8, 8, 0),
            new Role(0, RoleNames.BellPrint, "طباعة الفواتير وتصديرها", RoleCat.Bell, 8, 8, 8, 8, 0),
            new Role(0, RoleNames.BellNoDateChange, "تغيير رقم وتاريخ الفاتورة", RoleCat.Bell, 8, 8, 8, 8, 0),
            new Role(0, RoleNames.BellMakeTasked, "السماح بمنع تعديل الفاتورة", RoleCat.Bell, 8, 8, 8, 8, 0),
            new Role(0, RoleNames.MatEdit, "اضافة مواد وتعديل معلوماتها", RoleCat.Bell, 8, 8, 8, 8, 0),
            new Role(0, RoleNames.PriceChange, "السماح بتغيير اسعار كل المواد", RoleCat.Bell, 8, 8, 8, 8, 0),
            new Role(0, RoleNames.BellExceImport, "استيراد المواد من Excel في الفاتورة", RoleCat.Bell, 8, 8, 8, 8, 0),
            new Role(0, RoleNames.ChangeTaxSettings, "تغيير إعدادات الضرائب", RoleCat.Bell, 8, 8, 8, 8, 0),
            new Role(0, RoleNames.ShowGain, "عرض الأرباح", RoleCat.Bell, 8, 8, 8, 8, 0),
            new Role(0, RoleNames.ShowTotalBillDay, "عرض اجمالي المبيع والشراء اليومي", RoleCat.Bell, 8, 8, 8, 8, 0),
            new Role(0, RoleNames.ShowStore, "عرض جرد المستودع", RoleCat.Bell, 8, 8, 8, 8, 0),
            new Role(0, RoleNames.InsetStoreBell, "إنشاء فاتورة جرد", RoleCat.Bell, 8, 8, 8, 8, 0),
            new Role(0, RoleNames.ShowMatMovements, "حركة مادة", RoleCat.Bell, 8, 8, 8, 8, 0),
            new Role(0, RoleNames.FixStore, "التسوية الجردية - اصلاح المستودع", RoleCat.Bell, 8, 8, 8, 8, 0),
            new Role(0, RoleNames.ShowMatList, "عرض قائمة المواد", RoleCat.Bell, 8, 8, 8, 8, 0),
            new Role(0, RoleNames.ShowLastBell, "عرض الفواتير السابقة", RoleCat.Bell, 8, 8, 8, 8, 0),
            new Role(0, RoleNames.ShowMatCurrencyPrice, "عرض أخر اسعار للمواد بالعملات", RoleCat.Bell, 8, 8, 8, 8, 0),
            new Role(0, RoleNames.BarcodeDesign, "مصمم الباركود", RoleCat.Bell, 8, 8, 8, 8, 0),
            new Role(0, RoleNames.KaidOut, "سند دفع", RoleCat.Kaid, 0, 0, 0, 0, 8),
            new Role(0, RoleNames.KaidIn, "سند قبض", RoleCat.Kaid, 0, 0, 0, 0, 8),
            new Role(0, RoleNames.AllAccountsOper, "عرض واجهة الحسابات في الواجهة", RoleCat.Kaid, 8, 8, 8, 8, 0),
            new Role(0, RoleNames.DeptsList, "قائمة الديون", RoleCat.Kaid, 8, 8, 8, 8, 0),
            new Role(0, RoleNames.AddEditAccount, "اضافة الحسابات وتعديلها", RoleCat.Kaid, 8, 8, 8, 8, 0),
            new Role(0, RoleNames.ShowCash, "عرض الصندوق وعملياته", RoleCat.Kaid, 8, 8, 8, 8, 0),
            new Role(0, RoleNames.Expenses, "المصاريف والإيرادات", RoleCat.Kaid, 8, 8, 8, 8, 0),
            new Role(0, RoleNames.OpenCash, "الصندوق الافتتاحي", RoleCat.Kaid, 8, 8, 8, 8, 0),
            new Role(0, RoleNames.CurrencyPrice, "أسعار الصرف", RoleCat.Kaid, 8, 8, 8, 8, 0),
            new Role(0, RoleNames.AccountReport, "كشف حساب", RoleCat.Kaid, 8, 8, 8, 8, 0),
            new Role(0, RoleNames.OldDepts, "تسجيل الديون القديمة", RoleCat.Kaid, 8, 8, 8, 8, 0),
            new Role(0, RoleNames.DbResotre, "استعادة نسخة احتياطية", RoleCat.Kaid, 8, 8, 8, 8, 0),
            new Role(0, RoleNames.ChangePassword, "تغيير الرمز السري للتطبيق", RoleCat.Kaid, 8, 8, 8, 8, 0)
        });
    }

    /**
     * Returns the field directly rather than building a new list or copying it. Any caller that
     * changes the returned list, where the list allows changes, changes what every other caller
     * sees.
     */
    public static final List<Role> getPermissions() {
        // The static initializer assigns the field before this method can first run, so in normal
        // use the result is the fully built list rather than null.
        return permissions;
    }
}
