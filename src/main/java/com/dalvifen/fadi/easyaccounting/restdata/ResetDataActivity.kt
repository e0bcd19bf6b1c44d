/*
 * Screen that checks the user's password with the server before letting them wipe chosen groups of
 * local accounting tables. onCreate reads the target mode from TempStore and wires three
 * listeners. submitPassword builds a Dui profile and sendResetRequest posts it; on an HTTP 200
 * reply with a body, updateSourceView hides the options and shows either the data panel or the
 * database list. The reset button asks for confirmation. performReset then deletes the tables
 * picked by the radio buttons and starts a DbAsyncTask tagged RepairGain. That task reports back
 * through GetComplete, which shows a message and restarts the app.
 */
package com.dalvifen.fadi.easyaccounting.restdata

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.dalvifen.fadi.easyaccounting.AccountDetailActivity
import com.dalvifen.fadi.easyaccounting.CompletionListener
import com.dalvifen.fadi.easyaccounting.Content
import com.dalvifen.fadi.easyaccounting.DatabaseHelper
import com.dalvifen.fadi.easyaccounting.DbAsyncTask
import com.dalvifen.fadi.easyaccounting.Dui
import com.dalvifen.fadi.easyaccounting.TempStore
import com.dalvifen.fadi.easyaccounting.PM
import com.dalvifen.fadi.easyaccounting.PV
import com.dalvifen.fadi.easyaccounting.R
import com.dalvifen.fadi.easyaccounting.ResponseWrapper
import com.dalvifen.fadi.easyaccounting.changedb.DbChangeListener
import com.dalvifen.fadi.easyaccounting.changedb.DbDialog
import com.dalvifen.fadi.easyaccounting.changedb.DbName
import com.dalvifen.fadi.easyaccounting.checkpassword.DialogForgotPassword
import com.dalvifen.fadi.easyaccounting.startup
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import es.dmoral.toasty.Toasty
class ResetDataActivity : AppCompatActivity(), CompletionListener {

    /**
     * Every view field below is looked up once, on first access, with no locking, so it must only
     * be touched on the main thread after setContentView in onCreate. A missing id throws
     * IllegalArgumentException instead of returning null.
     */
    val passwordInput: EditText by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<EditText>(R.id.passwordUser)
            ?: throw IllegalArgumentException("View with id ${R.id.passwordUser} not found")
    }

    val resetButton: Button by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<Button>(R.id.btnResetShow)
            ?: throw IllegalArgumentException("View with id ${R.id.btnResetShow} not found")
    }
    val submitButton: Button by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<Button>(R.id.btnSubmitPassword)
            ?: throw IllegalArgumentException("View with id ${R.id.btnSubmitPassword} not found")
    }
    val allRadio: RadioButton by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<RadioButton>(R.id.all)
            ?: throw IllegalArgumentException("View with id ${R.id.all} not found")
    }
    val kaidRadio: RadioButton by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<RadioButton>(R.id.kaid)
            ?: throw IllegalArgumentException("View with id ${R.id.kaid} not found")
    }
    val matthumbRadio: RadioButton by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<RadioButton>(R.id.matthumb)
            ?: throw IllegalArgumentException("View with id ${R.id.matthumb} not found")
    }
    /**
     * Shown while the profile request is in flight and hidden by both Retrofit callbacks.
     */
    val progressView: View by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<View>(R.id.progress_overlay)
            ?: throw IllegalArgumentException("View with id ${R.id.progress_overlay} not found")
    }
    val bellRadio: RadioButton by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<RadioButton>(R.id.bell)
            ?: throw IllegalArgumentException("View with id ${R.id.bell} not found")
    }
    val salesRadio: RadioButton by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<RadioButton>(R.id.sales_only_Radio)
            ?: throw IllegalArgumentException("View with id ${R.id.sales_only_Radio} not found")
    }

    /**
     * Made visible only when the password step succeeds and source is "DATA".
     */
    val dataPanel: View by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<View>(R.id.dataPanel)
            ?: throw IllegalArgumentException("View with id ${R.id.dataPanel} not found")
    }

    val optionsLayout: ConstraintLayout by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<ConstraintLayout>(R.id.optionsLayout)
            ?: throw IllegalArgumentException("View with id ${R.id.optionsLayout} not found")
    }
    val forgotPasswordText: TextView by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<TextView>(R.id.textviewForgotPassword)
            ?: throw IllegalArgumentException("View with id ${R.id.textviewForgotPassword} not found")
    }
    /**
     * Replaced in onCreate by the value taken from TempStore. Only "DATA" and "DB" lead anywhere
     * in updateSourceView.
     */
    private var source = "DATA"
    /**
     * Rejects passwords shorter than 6 characters, then fills a Dui with the password, stored
     * account values and device details. It hands the Dui to sendResetRequest, which decides
     * whether the user moves past the password step.
     */
    private fun submitPassword() {


        // Length is counted on the raw text before digit conversion, so "12345" (5 chars) shows
        // the hint and returns without showing the overlay or sending anything.
        if (passwordInput.getText().toString().length < 6) {

            Toasty.normal(
                this,
                getString(com.dalvifen.fadi.easyaccounting.R.string.password_chars_suggestion),
                Toast.LENGTH_SHORT
            ).show()
            return
        }

        progressView.visibility = View.VISIBLE
        val dui = Dui()
        // Arabic-script digits are converted to Latin ones so the same password matches however it
        // was typed.
        dui.password = (PV.arabicDigitsToLatin(passwordInput.getText().toString()))
        dui.name = "a"
        dui.mobile =
            PM.getString(
                PM.names.us,
                this
            )

        dui.si = PV.getStoreKey(this)
        val storeName = PV.storeName

        dui.pi = (storeName)
        dui.deviceVersion =
            Build.VERSION.RELEASE

        dui.deviceName = (PV.capitalizeWords(Build.MODEL))
        dui.imei = (AccountDetailActivity.getDeviceId(this))
        dui.version = (PV.getVersionCode(this))
        dui.manufacturer = (PV.safeTrimOrZero(Build.MANUFACTURER))
        dui.fingerprint = (PV.safeTrimOrZero(Build.FINGERPRINT))
        dui.display =  PV.safeTrimOrZero(Build.DISPLAY)

        dui.radioversion = ("0")

        // PV.usageCount is set to 0 when the getter yields null, otherwise to the getter's value.
        PV.usageCount = if (PV.getOrDefaultUsage() == null) 0 else PV.getOrDefaultUsage()

        val uc = PM.getIntOrZero(
            PM.names.UCV,
            this
        )
        // Both counters are compared as ints. With a stored usage of 5 and a UCV of 8, s1 < s2, so
        // "8" is sent; on a tie the PV value is sent.
        val s1 = PV.getOrDefaultUsage().toInt()
        val s2 = uc.toInt()
        // Send the larger of the two counters
        val test = if (s1 < s2) uc else PV.getOrDefaultUsage()
        dui.uc = (test.toString())

        val notifySetting =
            PM.getString(
                PM.names.ni,
                this
            )
        // ni is left unset on the Dui when no value is stored.
        if (notifySetting != null) dui.ni =
            (notifySetting)

        sendResetRequest(dui, this)
    }

    /**
     * The overlay is hidden on every outcome. On failure the error is shown; on a null body
     * nothing else happens. Either way the user stays on the password step.
     */
    fun sendResetRequest(dui: Dui, context: Context) {
        // enqueue runs the request asynchronously; on Android, Retrofit delivers both callbacks on
        // the main thread, which is why they can touch views directly.
        val call = startup.apiService.postProfile(dui)
        val wrapper = ResponseWrapper()
        call.enqueue(object : Callback<Content?> {
            override fun onFailure(call: Call<Content?>, t: Throwable) {
                wrapper.code = 404
                progressView.visibility = View.GONE
                Toasty.normal(this@ResetDataActivity, t.localizedMessage ?: t.toString(), Toast.LENGTH_SHORT).show()
            }

            override fun onResponse(
                call: Call<Content?>,
                response: Response<Content?>
            ) {
                progressView.visibility = View.GONE
                val body = response.body()
                if (body != null) {
                    wrapper.code = body!!.code
                    wrapper.message = body.message
                    // Only an exact 200 with a non-null body unlocks the next step; any other code
                    // shows the server's message instead.
                    if (response.code() == 200) {
                        updateSourceView()
                    } else {
                        Toasty.normal(this@ResetDataActivity, wrapper.message, Toast.LENGTH_SHORT).show()
                    }
                }
            }
        })
    }

    /**
     * performReset runs only from the positive button; cancel just dismisses the dialog, leaving
     * the tables untouched.
     */
    fun showConfirmDialog() {
        AlertDialog.Builder(this)
            .setTitle(R.string.confirm_reset)
            .setPositiveButton(R.string.reset) { _, _ -> performReset() }
            .setNegativeButton(R.string.cancel) { _, _ -> }
            .show()
    }

    /**
     * Called through CompletionListener when a DbAsyncTask finishes; only the RepairGain tag, the
     * one performReset uses, triggers the message and restart.
     */
    override fun GetComplete(data: Any?, methods: PV.METHODS?) {
        if (methods == PV.METHODS.RepairGain) {
            Toasty.info(
                this,
                "تم الحذف يرجى اغلاق التطبيق بشكل كامل ثم اعادة فتحه",
                Toast.LENGTH_LONG
            ).show()
            AccountDetailActivity.restartAfterCompanyChange(this, 6)
        }
    }

    /**
     * The first checked radio in the order all, sales, kaid, bell, matthumb chooses the branch. If
     * none is checked, nothing is deleted, but the DbAsyncTask still runs, so the restart in
     * GetComplete still happens.
     */
    private fun performReset() {
        val sqlHelper = DatabaseHelper.getInstance(this).database

        // Wipes every data group. tbl_account keeps rows with id 1 to 9, and its sequence is not
        // reset, so new accounts keep numbering after the highest remaining id.
        if (allRadio.isChecked) {
            sqlHelper.executeSql("DELETE FROM tbl_mat")
            sqlHelper.executeSql("DELETE FROM tbl_units_detail")
            sqlHelper.executeSql("DELETE FROM tbl_kaid")
            sqlHelper.executeSql("DELETE FROM tbl_bell_extend")
            sqlHelper.executeSql("DELETE FROM tbl_offer_extend")
            sqlHelper.executeSql("DELETE FROM tbl_bellItem")
            sqlHelper.executeSql("DELETE FROM tbl_offer_items")
            sqlHelper.executeSql("DELETE FROM tbl_bell")
            sqlHelper.executeSql("DELETE FROM tbl_offer_bell")
            sqlHelper.executeSql("DELETE FROM tbl_offer_option")
            sqlHelper.executeSql("DELETE FROM tbl_account where id > 9")
            sqlHelper.executeSql("delete from tbl_account_contact")
            sqlHelper.executeSql("DELETE FROM  matthumb")

            // Setting an AUTOINCREMENT table's sqlite_sequence entry to 0 makes the next insert
            // into the emptied table get id 1 again.
            sqlHelper.executeSql("UPDATE `sqlite_sequence` SET `seq` = 0 WHERE `name` = 'tbl_bellItem';")
            sqlHelper.executeSql("UPDATE `sqlite_sequence` SET `seq` = 0 WHERE `name` = 'tbl_bell_extend';")
            sqlHelper.executeSql("UPDATE `sqlite_sequence` SET `seq` = 0 WHERE `name` = 'tbl_kaid';")
            sqlHelper.executeSql("UPDATE `sqlite_sequence` SET `seq` = 0 WHERE `name` = 'tbl_bell';")
            sqlHelper.executeSql("UPDATE `sqlite_sequence` SET `seq` = 0 WHERE `name` = 'tbl_offer_option';")
            sqlHelper.executeSql("UPDATE `sqlite_sequence` SET `seq` = 0 WHERE `name` = 'tbl_offer_bell';")
            sqlHelper.executeSql("UPDATE `sqlite_sequence` SET `seq` = 0 WHERE `name` = 'tbl_offer_items';")
            sqlHelper.executeSql("UPDATE `sqlite_sequence` SET `seq` = 0 WHERE `name` = 'tbl_offer_extend';")
            sqlHelper.executeSql("UPDATE `sqlite_sequence` SET `seq` = 0 WHERE `name` = 'tbl_units_detail';")
            sqlHelper.executeSql("UPDATE `sqlite_sequence` SET `seq` = 0 WHERE `name` = 'tbl_mat';")
            sqlHelper.executeSql("UPDATE `sqlite_sequence` SET `seq` = 0 WHERE `name` = 'tbl_account_contact';")
            // VACUUM rebuilds the database file so space freed by the deletes is returned; it runs
            // only here and in the matthumb branch.
            sqlHelper.executeSql("vacuum")
        } else if (salesRadio.isChecked) {

            sqlHelper.executeSql("DELETE FROM tbl_bellItem")
            sqlHelper.executeSql("DELETE FROM tbl_bell_extend")
            sqlHelper.executeSql("DELETE FROM tbl_kaid")
            sqlHelper.executeSql("DELETE FROM tbl_bell")
            sqlHelper.executeSql("DELETE FROM tbl_offer_option")
            sqlHelper.executeSql("DELETE FROM tbl_offer_bell")
            sqlHelper.executeSql("DELETE FROM tbl_offer_items")
            sqlHelper.executeSql("DELETE FROM tbl_offer_extend")

            sqlHelper.executeSql("UPDATE `sqlite_sequence` SET `seq` = 0 WHERE `name` = 'tbl_bellItem';")
            sqlHelper.executeSql("UPDATE `sqlite_sequence` SET `seq` = 0 WHERE `name` = 'tbl_bell_extend';")
            sqlHelper.executeSql("UPDATE `sqlite_sequence` SET `seq` = 0 WHERE `name` = 'tbl_kaid';")
            sqlHelper.executeSql("UPDATE `sqlite_sequence` SET `seq` = 0 WHERE `name` = 'tbl_bell';")
            sqlHelper.executeSql("UPDATE `sqlite_sequence` SET `seq` = 0 WHERE `name` = 'tbl_offer_option';")
            sqlHelper.executeSql("UPDATE `sqlite_sequence` SET `seq` = 0 WHERE `name` = 'tbl_offer_bell';")
            sqlHelper.executeSql("UPDATE `sqlite_sequence` SET `seq` = 0 WHERE `name` = 'tbl_offer_items';")
            sqlHelper.executeSql("UPDATE `sqlite_sequence` SET `seq` = 0 WHERE `name` = 'tbl_offer_extend';")
        } else if (kaidRadio.isChecked) {

            sqlHelper.executeSql("DELETE FROM tbl_kaid")
            sqlHelper.executeSql("UPDATE `sqlite_sequence` SET `seq` = 0 WHERE `name` = 'tbl_kaid';")
        } else if (bellRadio.isChecked) {
            sqlHelper.executeSql("DELETE FROM tbl_bellItem")
            sqlHelper.executeSql("DELETE FROM tbl_bell_extend")
            sqlHelper.executeSql("DELETE FROM tbl_bell")
            sqlHelper.executeSql("DELETE FROM tbl_offer_option")
            sqlHelper.executeSql("DELETE FROM tbl_offer_bell")
            sqlHelper.executeSql("DELETE FROM tbl_offer_items")
            sqlHelper.executeSql("DELETE FROM tbl_offer_extend")

            sqlHelper.executeSql("UPDATE `sqlite_sequence` SET `seq` = 0 WHERE `name` = 'tbl_bellItem';")
            sqlHelper.executeSql("UPDATE `sqlite_sequence` SET `seq` = 0 WHERE `name` = 'tbl_bell_extend';")
            sqlHelper.executeSql("UPDATE `sqlite_sequence` SET `seq` = 0 WHERE `name` = 'tbl_bell';")
            sqlHelper.executeSql("UPDATE `sqlite_sequence` SET `seq` = 0 WHERE `name` = 'tbl_offer_option';")
            sqlHelper.executeSql("UPDATE `sqlite_sequence` SET `seq` = 0 WHERE `name` = 'tbl_offer_bell';")
            sqlHelper.executeSql("UPDATE `sqlite_sequence` SET `seq` = 0 WHERE `name` = 'tbl_offer_items';")
            sqlHelper.executeSql("UPDATE `sqlite_sequence` SET `seq` = 0 WHERE `name` = 'tbl_offer_extend';")
        } else if (matthumbRadio.isChecked) {
            // Clears only matthumb, resets its counter and compacts the file.
            sqlHelper.executeSql("DELETE FROM  matthumb")
            sqlHelper.executeSql("UPDATE `sqlite_sequence` SET `seq` = 0 WHERE `name` = 'matthumb';")
            sqlHelper.executeSql("vacuum")
        }
        // Runs after the deletes; its completion comes back as GetComplete with
        // PV.METHODS.RepairGain.
        DbAsyncTask(this, false, PV.METHODS.RepairGain).execute()


    }


    /**
     * The listener ignores the choice, so picking a database in this dialog changes nothing in
     * this activity.
     */
    private fun showDbList() {
        val dialog = DbDialog.newInstance(true, NoOpDbListener())
        dialog.show(supportFragmentManager, null)
    }

    /**
     * Hides the options in every case; a source other than "DATA" or "DB" leaves only that effect.
     */
    private fun updateSourceView() {
        optionsLayout.visibility = View.GONE
        when (source) {
            "DATA" -> dataPanel.visibility = View.VISIBLE
            "DB" -> showDbList()
        }
    }

    /**
     * Each callback passes the dialog's data to PV.showAlertDialog with a different numeric code.
     */
    private fun showForgotPasswordDialog() {
        val dialog = DialogForgotPassword.create(
            { data ->
                PV.showAlertDialog(
                    data,
                    864,
                    this
                )
            },
            { data ->
                PV.showAlertDialog(
                    data,
                    866,
                    this
                )
            }
        )
        dialog.show(supportFragmentManager, null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reset_data)

        // toString() on a null result gives the text "null", which matches neither branch of
        // updateSourceView.
        source = TempStore.take("source").toString()
        // Listeners are set after setContentView because each lazy view lookup needs the inflated
        // layout.
        submitButton.setOnClickListener { submitPassword() }

        resetButton.setOnClickListener { showConfirmDialog() }
        forgotPasswordText.setOnClickListener { showForgotPasswordDialog() }
    }
    /**
     * DbChangeListener whose onDbChange does nothing, used by showDbList.
     */
    class NoOpDbListener : DbChangeListener {
        override fun onDbChange(dbName: DbName) {

        }
    }
}
