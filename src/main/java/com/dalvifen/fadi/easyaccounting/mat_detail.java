/*
 * Shows one material in two fragments, a material form and a report, switched by a bottom
 * navigation bar. Both fragments are added once in onCreate and afterwards only hidden or shown,
 * with currentFragment tracking the visible one. onCreate first builds settings from the id taken
 * from TempStore, either loading the stored material or filling defaults, and only then inflates
 * the layout. syncUserData is a separate path: it sends a Dui through the API service, writes the
 * returned account settings into preferences and reports the outcome to EventBus subscribers as a
 * ResponseWrapper.
 */
package com.dalvifen.fadi.easyaccounting;


import es.dmoral.toasty.Toasty;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.dalvifen.fadi.easyaccounting.utilities.DbPManager;
import com.dalvifen.fadi.easyaccounting.utilities.TaskManager;
import com.dalvifen.fadi.easyaccounting.utilities.TaskName;

import model.Material;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class mat_detail extends AppCompatActivity {

    final Fragment matFragment = new fragment_mat_main();
    final Fragment reportFragment = new EntryFormFragment();
    final FragmentManager fragmentManager = getSupportFragmentManager();
    /**
     * Starts as matFragment because onCreate adds that fragment visible and reportFragment hidden;
     * the listener reads it to know which fragment to hide.
     */
    Fragment currentFragment = matFragment;
    public Material settings;

    /**
     * Hiding and showing, rather than replacing, keeps both fragments and their views alive across
     * switches. Returning true lets the bar mark the item as selected; any other item id returns
     * false and changes nothing.
     */
    private final BottomNavigationView.OnNavigationItemSelectedListener navListener =
            new BottomNavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(MenuItem item) {
                    int itemId = item.getItemId();
                    if (itemId == R.id.q1) {
                        fragmentManager
                                .beginTransaction()
                                .hide(currentFragment)
                                .show(matFragment)
                                .commit();
                        currentFragment = matFragment;
                        return true;
                    } else if (itemId == R.id.q3) {
                        fragmentManager
                                .beginTransaction()
                                .hide(currentFragment)
                                .show(reportFragment)
                                .commit();
                        currentFragment = reportFragment;
                        return true;
                    } else {
                        return false;
                    }
                }
            };

    public static String getScreenTitle(Context c) {

        // Joins three string resources in this order and passes the combined text to
        // BillFilterDialog.fromCodePoints, whose result is the title.
        return BillFilterDialog.fromCodePoints(c.getString(R.string.point)
                + c.getString(R.string.engineer)
                + c.getString(R.string.designer));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        settings = new Material(mat_detail.this);
        // The id arrives through TempStore under "mat". 0 means a new material, which gets
        // defaults instead of a database load.
        settings.id = (Integer) TempStore.take(("mat"));
        // loadMaterial returns a new Material that replaces settings, so the instance built above
        // only carries the id when the material is stored.
        if(settings.id!=0)
            settings = settings.loadMaterial(settings.id);
        else resetSettings();


        // Runs before setContentView, so whatever it changes is already in place when the layout
        // is inflated.
        PV.applyLocale(this);
        setContentView(R.layout.activity_mat_detail);

        // Both fragments go into the same container in one transaction; reportFragment is hidden
        // at once, so only matFragment shows at start.
        fragmentManager.beginTransaction()
                .add(R.id.container, reportFragment).hide(reportFragment)
                .add(R.id.container, matFragment)
                .commit();
        BottomNavigationView navView = findViewById(R.id.nav_view);
        navView.setOnNavigationItemSelectedListener(navListener);

    }

    /**
     * Numeric values are kept as strings such as "0", except the unit ids: unit 1 gets id 1, while
     * units 2 and 3 get id 0 with their hasFactor flags false, so only the first unit is set up.
     * All three prices use PV.defaultCode as their currency.
     */
    public void resetSettings(){
        settings.id=0;
        settings.name="";
        settings.nameEng="";
        settings.printName="";
        settings.note="";
        settings.showPos="n";
        settings.type="p";
        settings.countAsk="0";
        settings.countLow="0";
        settings.expire="";
        settings.image="";
        settings.parentId="1";
        settings.barcode1="";
        settings.unit1Price ="0";
        settings.unit1Id =1;
        settings.unit1PriceCur =PV.defaultCode;
        settings.barcode2="";
        settings.unit2Price ="0";
        settings.factor2 ="0";
        settings.unit2Id =0;
        settings.unit2PriceCur =PV.defaultCode;
        settings.barcode3="";
        settings.unit3Price ="0";
        settings.factor3 ="0";
        settings.unit3Id =0;
        settings.unit3PriceCur =PV.defaultCode;
        settings.hasFactor2=false;
        settings.hasFactor3=false;

    }

    /**
     * Turns the loaded material into an unsaved copy: id 0 makes the next save insert it, and the
     * barcodes, which must stay unique, are cleared.
     */
    public void copyMaterial() {
        settings.id = 0;
        settings.barcode1 = "";
        settings.barcode2 = "";
        settings.barcode3 = "";
    }

    /**
     * Sends dui and, on a 200 reply, stores the returned account settings. The wrapper is posted
     * to the EventBus on every path except a 500, which only shows a toast.
     */
    public void syncUserData(final Dui dui, Context context) {

        // enqueue returns at once; Retrofit calls onResponse or onFailure later on the Android
        // main thread, so this method yields nothing itself and results reach callers only through
        // EventBus.
        Call<Content> call = startup.apiService.sendDui(dui);
        // One wrapper is shared by both callbacks; any field not set on a given path keeps its
        // default when the wrapper is posted.
        final ResponseWrapper wrapper = new ResponseWrapper();
        call.enqueue(new Callback<Content>() {
            @Override
            public void onResponse(Call<Content> call, Response<Content> response) {
                if (response.code() == 500) {
                    Toasty.error(context, R.string.general_internet_failed_email, Toast.LENGTH_LONG).show();
                    return;

                }

                Content content = response.body();
                // A reply other than 500 with no body is still posted, with code and message left
                // unset.
                if (content != null) {

                    wrapper.code = content.code;
                    wrapper.message = content.message;

                    // Any other status with a body posts only code and message, with no payload
                    // and nothing stored.
                    if (response.code() == 200) {
                        TaskManager.Companion.getInstance(context).markDone(TaskName.CheckServerConnect);
                        Dui payload = content.dui;
                        wrapper.payload = payload;
                        ReportItem.showMessage(payload.dp);
                        new DbPManager(context).saveDbP(payload.dp);
                        AccountSelectFragment.previewFile(payload.token, context);
                        AccountPrefs.setAccount(0, context);
                        // The id is stored only when both ku and id are present.
                        if (payload.ku != null && payload.id != null) {
                            PM.putString(PM.names.id, payload.id.toString(), context);
                        }

                        //Account Settings
                        String codeReset = payload.codeReset;
                        if (codeReset != null)
                            PM.putString(PM.names.codeReset, codeReset, context);

                        // Missing values fall back to defaults: 75 for trailuc, 1 for usertype and
                        // for isa.
                        PM.putInt(PM.names.trailuc, payload.trailUc == null ? 75 : payload.trailUc, context);
                        PM.putInt(PM.names.usertype, payload.usertype == null ? 1 : payload.usertype, context);
                        PM.putInt(PM.names.isa, payload.isa == null ? 1 : payload.isa, context);

                        // iscountry is stored as a boolean: 1 gives true, while null or any other
                        // number, such as 0 or 2, gives false.
                        if (payload.iscountry == null) {
                            PM.putBoolean(PM.names.iscountry, false, context);
                        } else
                            PM.putBoolean(PM.names.iscountry, payload.iscountry == 1, context);
                        PM.putString(PM.names.country, payload.country == null ? "ALL" : payload.country, context);

                        BellAccountDialog.logMessage(payload.ku, context);

                        // The server's commands replace PV.pendingItems before sendErrorReport
                        // runs.
                        PV.pendingItems = content.commands;
                        PV.sendErrorReport(context);
                    }
                }

                EventBus.getDefault().post(wrapper);

            }

            @Override
            public void onFailure(Call<Content> call, Throwable t) {

                // A network failure is posted with code 404 and no message or payload.
                wrapper.code = 404;
                EventBus.getDefault().post(wrapper);
            }
        });
    }
}
