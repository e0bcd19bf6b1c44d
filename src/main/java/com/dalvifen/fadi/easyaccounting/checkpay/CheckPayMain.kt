/*
 * Activity that runs PV.applyLocale and then shows check_pay_activity; it keeps no state and sets
 * no listeners.
 */
package com.dalvifen.fadi.easyaccounting.checkpay

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.dalvifen.fadi.easyaccounting.PV
import com.dalvifen.fadi.easyaccounting.R

class CheckPayMain : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Placed before setContentView, so whatever it changes on this activity is already in
        // place when the layout inflates.
        PV.applyLocale(this)
        setContentView(R.layout.check_pay_activity)

    }
}
