/*
 * Shows a diagnostic screen: the version, the server symbol joined to the device id, the stored
 * user, the Android SDK and device, the Google sign-in state, and the number of files ending in
 * PV.dbExtension. It also shows the storage path, a QR code for the device id and live server
 * reachability. onCreate fills all of these in one pass after bindViews, reading most values from
 * PM and startup. The reachability check runs as a coroutine through CheckConnection, and
 * onDestroy cancels its Job.
 */
package com.dalvifen.fadi.easyaccounting.systeminfo

import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.dalvifen.fadi.easyaccounting.PM
import com.dalvifen.fadi.easyaccounting.PV
import com.dalvifen.fadi.easyaccounting.R
import com.dalvifen.fadi.easyaccounting.companysettings
import com.dalvifen.fadi.easyaccounting.startup
import com.dalvifen.fadi.easyaccounting.utilities.QrCodeGenerator
import app.baseurl.BaseUrlCache
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class SystemInfoMini : AppCompatActivity() {
    private var versionText: TextView? = null
    private var serverIdText: TextView? = null
    private var userText: TextView? = null
    private var sdkText: TextView? = null
    private var accountText: TextView? = null
    private var fileCountText: TextView? = null
    private var pathText: TextView? = null
    private var deviceText: TextView? = null
    private var qrImage: ImageView? = null
    /**
     * Kept so that onDestroy can stop a check still in flight.
     */
    private var connectionJob: Job? = null

    /**
     * Launches the check on the main dispatcher; CheckConnection switches to IO by itself. Both
     * outcomes hide the progress bar and write a message into status_text.
     */
    private fun checkConnection() {

        try {
            val statusText: TextView? = findViewById(R.id.status_text)
            val progressBar: ProgressBar = findViewById(R.id.progress_bar)

            connectionJob = CoroutineScope(Dispatchers.Main).launch {
                try {
                    val connectionStatus = CheckConnection().check()
                    runOnUiThread {
                        progressBar.visibility = View.VISIBLE
                    }
                    Log.d("SystemInfoMini", "Connection check result: $connectionStatus")
                    runOnUiThread {
                        statusText?.text = connectionStatus
                        progressBar.visibility = View.GONE
                    }
                } catch (e: Exception) {
                    Log.e("SystemInfoMini", "Error checking connection", e)
                    runOnUiThread {
                        // If the exception has no message, calling toString() on the null value
                        // shows the text "null".
                        statusText?.text = e.message.toString()
                        progressBar.visibility = View.GONE
                    }
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }

    /**
     * Order matters here. The locale is applied before setContentView so the inflated layout uses
     * it, and bindViews must run before any !! access to the text fields.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PV.applyLocale(this)
        setContentView(R.layout.activity_system_info_mini)

        bindViews()

        // --- تعبئة البيانات ---
        versionText!!.text = "1.166"
        // With server symbol S and device id 42 this shows S-42; with no stored id it shows S-0.
        val serverSymbol = BaseUrlCache.getOrDefault().serverSymbol
        val deviceId = PM.getStringWithDefault(PM.names.id, this, "0")
        serverIdText!!.text = "$serverSymbol-$deviceId"
        userText!!.text = PM.getString(PM.names.us, this)
        sdkText!!.text = String.format("SDK: %d (%s)", Build.VERSION.SDK_INT, Build.VERSION.RELEASE)
        deviceText!!.text = String.format("%s-%s", Build.MANUFACTURER, Build.MODEL)
        PM.getIntWithDefault(PM.names.usertype, 0, this)
        PM.getStringWithDefault(PM.names.country, this, "ALL")
        // Everything below shares one try, so a failure in any step skips every later step,
        // including the QR code and the connection check.
        try {
            val account = GoogleSignIn.getLastSignedInAccount(this)
            if (account == null) {
                accountText!!.text = getString(R.string.not_connected_to_google)
            } else {
                accountText!!.text = getString(R.string.connected_to_google) +
                        "\n" +
                        account.email
            }

            val files = GetFilesList()
            fileCountText!!.text = files.size.toString()

            val path = startup.externalRoot
            // Strips the primary shared-storage prefix, so /storage/emulated/0/Books is shown as
            // Books.
            pathText!!.text = path.replace("/storage/emulated/0/", "")
            pathText!!.setOnClickListener { onPathClick(this@SystemInfoMini, it) }

            showQrCode()
            checkConnection()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    override fun onDestroy() {
        // Cancelling the job also cancels the suspended check, which makes CheckConnection cancel
        // the HTTP call.
        connectionJob?.cancel()
        connectionJob = null
        super.onDestroy()
    }

    private fun bindViews() {
        versionText = findViewById(R.id.txtVersion)
        serverIdText = findViewById(R.id.txtServerId)
        userText = findViewById(R.id.txtUser)
        sdkText = findViewById(R.id.txtSdk)
        accountText = findViewById(R.id.txtGoogleAccount)
        deviceText = findViewById(R.id.txtDevice)
        fileCountText = findViewById(R.id.txtFileCount)
        pathText = findViewById(R.id.txtPath)
        qrImage = findViewById(R.id.qrImage)
    }

    private fun onPathClick(activity: SystemInfoMini, it: View) {
        PV.openSamsungFileManager(startup.externalRoot, activity)
    }

    /**
     * Overwrites versionText with the version label, 1.166 and the device id, so id 42 gives a
     * text ending in 1.166.42. A QR code is drawn only when an id is stored, since "0" is the
     * default. The id is encoded by companysettings and placed in the URL query. The bitmap is set
     * only if the generator returns one, and any exception leaves the image empty.
     */
    private fun showQrCode() {
        val deviceId = PM.getStringWithDefault(PM.names.id, this, "0")
        versionText!!.text = String.format("%s %s.%s", getString(R.string.version), "1.166", deviceId)
        try {
            if (deviceId != "0") {
                val encoded = companysettings.encodeDeviceCode(deviceId)
                val url =
                    String.format("https://qr.example/app?d=%s", encoded)
                val qr = QrCodeGenerator().generateQrCode(url)
                qr?.let { qrImage!!.setImageBitmap(it) }
            }
        } catch (ex: Exception) {
        }
    }


    /**
     * Collects names ending with PV.dbExtension, but not a name equal to it. replace strips every
     * occurrence, not only the leading one. Returns an empty list if the directory is missing or
     * unreadable.
     */
    fun GetFilesList(): ArrayList<String> {
        val list = ArrayList<String>()
        try {
            val files = File(startup.externalRoot).listFiles()
            if (files == null) return list
            for (f in files) {
                // If PV.dbExtension were ".db", shop.db would be listed as shop and a file named
                // .db itself would be skipped.
                if (f.name.endsWith(PV.dbExtension) && f.name != PV.dbExtension) {
                    list.add(f.name.replace(PV.dbExtension, ""))
                }
            }
        } catch (ex: Exception) {
        }
        return list
    }
}
