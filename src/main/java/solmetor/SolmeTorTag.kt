/*
 * Builds the shared log tag once, when the file loads, with WorkManager's Logger prefix helper.
 */
package solmetor

import androidx.work.Logger

val TAG: String = Logger.tagWithPrefix("SolmeTorTracker")
