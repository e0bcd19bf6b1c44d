/*
 * Records when each TaskName was last done, as epoch milliseconds keyed by the enum name, and
 * answers whether that was within a given number of hours. One shared instance is built from the
 * application context.
 */
package com.dalvifen.fadi.easyaccounting.utilities

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.core.content.edit

class TaskManager private constructor(context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences(
        "task_preferences",
        Context.MODE_PRIVATE
    )

    fun isWithinHours(taskName: TaskName, hours: Int): Boolean {
        val lastDoneTime = prefs.getLong(taskName.name, -1L)

        // A task never marked done counts as outside any window.
        if (lastDoneTime == -1L) {
            return false
        }

        val currentTime = System.currentTimeMillis()
        // Elapsed time is counted in whole hours, truncated: 2 h 59 min gives 2, so hours = 2
        // stays true until 3 full hours pass.
        val elapsedHours = (currentTime - lastDoneTime) / (1000 * 60 * 60)
        Log.d("TaskManager", "Hours elapsed since $taskName was last done: $elapsedHours")

        return elapsedHours <= hours
    }


    fun markDone(taskName: TaskName) {
        val currentTime = System.currentTimeMillis()
        prefs.edit {
            putLong(taskName.name, currentTime)
        }
    }
    companion object {
        var instance: TaskManager? = null
            private set

        fun getInstance(context: Context): TaskManager {
            if (instance == null) {
                instance = TaskManager(context.applicationContext)
            }
            return instance!!
        }
    }
}
