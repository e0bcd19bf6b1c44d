package controller

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Pages through a list: each load reads the next [pageSize] rows that match the current [option]
 * off the main thread and hands them to [onItems] on it, with the flag the load was called with.
 */
abstract class PagedLoader<T, O>(
    protected val activity: FragmentActivity,
    private val pageSize: Int,
    protected var option: O,
    private val onItems: (items: List<T>, flag: Boolean) -> Unit
) {
    private var offset = 0
    private var endReached = false
    private var loading = false
    private var generation = 0

    fun reset() {
        offset = 0
        endReached = false
        loading = false
        generation++
    }

    fun load(flag: Boolean = false) {
        if (loading || endReached) return
        loading = true
        val requested = generation
        val from = offset
        val current = option
        activity.lifecycleScope.launch {
            val page = withContext(Dispatchers.IO) { readPage(current, from, pageSize) }
            // A reset or a new option while this page was read makes it stale.
            if (requested != generation) return@launch
            loading = false
            offset = from + page.size
            if (page.size < pageSize) endReached = true
            onItems(page, flag)
        }
    }

    /** Rows from..from+count of the list for this option, in its order. */
    protected abstract fun readPage(option: O, from: Int, count: Int): List<T>
}
