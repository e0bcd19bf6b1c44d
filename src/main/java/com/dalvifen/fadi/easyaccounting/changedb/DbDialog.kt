/*
 * Shows a dialog that lists the data folders under the external root and lets the user choose one.
 * newInstance stores the listener in a companion field and sets editable. onViewCreated attaches a
 * linear layout manager and then calls populate, which rebuilds the list, shows the count in the
 * title and attaches a new adapter. When the adapter reports a choice, the stored listener is
 * called and the dialog dismisses itself.
 */
package com.dalvifen.fadi.easyaccounting.changedb

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvifen.fadi.easyaccounting.R
import com.dalvifen.fadi.easyaccounting.companysettings
import com.dalvifen.fadi.easyaccounting.startup
import com.dalvifen.fadi.easyaccounting.utilities.WidthRatioDialog

class DbDialog : WidthRatioDialog() {
    val titleView: TextView by bindView(R.id.text)
    val recyclerView: RecyclerView by bindView(R.id.recyclerView)
    private lateinit var layoutManager: LinearLayoutManager
    lateinit var adapter: DbNameAdapter
    private val dbNames: ArrayList<DbName> = arrayListOf()
    var editable = false

    /**
     * requireView throws if a bound view is read before the view exists, and the NONE mode caches
     * the first lookup without locking, so reads belong on the main thread.
     */
    private fun <V : View> bindView(res: Int): Lazy<V> = lazy(LazyThreadSafetyMode.NONE) {
        requireView().findViewById<V>(res)!!
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.dialog_alarm_list, container)
        dialog?.setTitle("")
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        layoutManager = LinearLayoutManager(context)
        recyclerView.layoutManager = layoutManager
        populate()
    }

    fun populate() {
        // Clearing first keeps repeated populate calls from duplicating entries.
        dbNames.clear()
        val dataFolders=companysettings.listDataFolders(startup.externalRoot)
        for(datafolder in dataFolders) {
            var folder=datafolder
            // The default "data" folder is shown under a readable label
            if (folder == "data") {
                folder = "قاعدة البيانات الأساسية"
            }
            // DbName keeps the raw folder name beside its label, and the two differ only for
            // "data".
            dbNames.add(DbName(datafolder, folder))
        }

        // With three folders, the title ends in ": 3".
        titleView.text="${getString(R.string.saved_dbs)} : ${dbNames.size}"

        try {
            // With no activity, the !! throws into the empty catch, so no new adapter is attached.
            adapter = activity?.let { DbNameAdapter(it, dbNames, editable,object:DbChangeListener{
                override fun onDbChange(dbName: DbName) {
                    sharedListener.onDbChange(dbName)
                    dismiss()
                }
            }) }!!

            recyclerView.adapter = adapter
            adapter.notifyDataSetChanged()
        } catch (e: Throwable) {
        }
    }


    companion object {
        /**
         * This field is shared by every instance, so a later newInstance call replaces the
         * listener for any dialog still open.
         */
        private lateinit var sharedListener: DbChangeListener
        fun newInstance(editable: Boolean,listener: DbChangeListener): DbDialog {
            sharedListener=listener
            val fragment = DbDialog()
            // Set before the view exists, because populate reads editable only once, when it
            // builds the adapter.
            fragment.editable = editable
            return fragment
        }
    }
}
