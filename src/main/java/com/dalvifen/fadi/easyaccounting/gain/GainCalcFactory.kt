/*
 * Chooses the gain calculator from the startup company setting, GainCalcOld or GainCalc, as a
 * GainDataSource; getInstance just calls create, so each call builds a new object.
 */
package com.dalvifen.fadi.easyaccounting.gain

import android.content.Context
import com.dalvifen.fadi.easyaccounting.gain_old.GainCalcOld
import com.dalvifen.fadi.easyaccounting.startup

class GainCalcFactory {
    companion object {
        @JvmStatic
        fun create(context: Context): GainDataSource {
            return if (startup.companyInfo.useOldGainCalc)
                GainCalcOld(context)
            else
                GainCalc(context)
        }

        @JvmStatic
        fun getInstance(context: Context): GainDataSource = create(context)
    }
}
