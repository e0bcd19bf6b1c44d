/*
 * Lists database entries in a RecyclerView. When not editable, a tap selects an entry; when
 * editable, the user can rename or delete the matching ".db" file under startup.externalRoot.
 * FilterList is the list shown on screen, and every click looks up its row there by position;
 * allList is the full list, and both start as the same list object passed in. Each ViewHolder owns
 * its own PositionClickListener and EditClickListener, bindItem stores the row position in them,
 * and their onClick methods call deleteDb, editName or dbInterface.onDbChange. Deleting and
 * renaming both wait for a confirmation dialog, then show an info toast and call
 * AccountDetailActivity.restartAfterCompanyChange.
 */
package com.dalvifen.fadi.easyaccounting.changedb

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.dalvifen.fadi.easyaccounting.AccountDetailActivity
import com.dalvifen.fadi.easyaccounting.R
import com.dalvifen.fadi.easyaccounting.startup
import com.dalvifen.fadi.easyaccounting.utilities.showConfirmDialog
import java.io.File
import es.dmoral.toasty.Toasty
class DbNameAdapter(activity: Activity, mainList: ArrayList<DbName>, editable: Boolean, val dbInterface: DbChangeListener) :
    RecyclerView.Adapter<DbNameAdapter.ViewHolder>(), Filterable {
    var allList = ArrayList<DbName>()
    val editable = editable
    /**
     * Starts as the same list object as allList; publishResults later replaces it, and from then
     * on click positions index the replaced list.
     */
    var FilterList: ArrayList<DbName> = mainList
    init {
        this.allList = mainList
        // Sets the soft keyboard state of the host window to always hidden as soon as the adapter
        // is built, in either mode.
        activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
    }
    /**
     * Builds the path as externalRoot + "/" + name + ".db", and touches the file only after the
     * user confirms. The Boolean returned by delete is not read, so the toast and restart follow
     * in every case.
     */
    private fun deleteDb(dbName: DbName, v: View) {
        v.context.showConfirmDialog("هل أنت متاكد من حذف قاعدة البيانات هذه العملية لا يمكن التراجع عنها") {
            val path = startup.externalRoot + "/"+dbName.name+".db"
            val file= File(path)
            file.delete()
            Toasty.info(
                v.context,
                "يرجى إغلاق التطبيق بشكل كامل ثم اعادة فتحه",
                Toast.LENGTH_LONG
            ).show()
            AccountDetailActivity.restartAfterCompanyChange(v.context, 5)
        }
    }
    /**
     * Uses the same path scheme for both names: renaming "shop" to "store" moves
     * externalRoot/shop.db to externalRoot/store.db. The adapter's lists are left as they are; the
     * restart call follows the rename.
     */
    private fun editName(dbName: DbName, newName: String, v: View) {
        v.context.showConfirmDialog("هل أنت متاكد من تعديل اسم قاعدة البيانات ") {
            val path = startup.externalRoot + "/"+dbName.name+".db"
            val file= File(path)
            val path2 = startup.externalRoot + "/"+newName+".db"
            file.renameTo(File(path2))
            Toasty.info(
                v.context,
                "يرجى إغلاق التطبيق بشكل كامل ثم اعادة فتحه",
                Toast.LENGTH_LONG
            ).show()
            AccountDetailActivity.restartAfterCompanyChange(v.context, 5)
        }
    }

    /**
     * One instance serves both the row's select view and its delete button, and onClick tells them
     * apart by view id.
     */
    inner class PositionClickListener : View.OnClickListener {
        private var position: Int = 0

        fun setPosition(position: Int) {
            this.position = position
        }

        override fun onClick(view: View?) {
            view?.let {
                when (it.id) {
                    R.id.select_view -> {
                        // In editable mode a tap on the row does nothing, so only the delete
                        // button acts.
                        if (!editable)
                            (dbInterface).onDbChange(FilterList[position])
                    }
                    R.id.delete_button -> {
                        deleteDb(FilterList[position], view)
                    }
                }
            }
        }
    }
    inner class EditClickListener : View.OnClickListener {
        private var position: Int = 0
        private var editText: EditText? = null

        fun bind(position: Int, newName: EditText) {
            this.position = position
            this.editText = newName
        }

        /**
         * Checks run in order: a blank name first, then a name that matches an existing entry's
         * name field. Only FilterList is searched, and nameAr is not compared. For example, with
         * rows "a" and "b", typing "b" on row "a" shows an error and no dialog opens.
         */
        override fun onClick(view: View?) {
            view?.let{
                editText?.let {
                    val newName = it.text.toString()
                    val f = FilterList.firstOrNull { it.name == newName }

                    if (newName.isBlank()) {
                        Toasty.error(
                            view.context,
                            "لا يمكن ان يكون الاسم فارغ",
                            Toast.LENGTH_SHORT
                        ).show()
                        // Leaves the inner let block, which ends onClick with no rename.
                        return@let
                    }
                    if (f != null) {
                        Toasty.error(
                            view.context,
                            "الأسم موجود مسبقا",
                            Toast.LENGTH_SHORT
                        ).show()
                        return@let
                    }
                    val dbNameObj:DbName= FilterList[position]
                    editName(dbNameObj, newName, view)

                }
            }
        }
    }

    inner class ViewHolder(
        itemView: View,
        val rowClickListener: PositionClickListener,
        val editClickListener: EditClickListener,
    ) :
        RecyclerView.ViewHolder(itemView) {
        /**
         * Each view is looked up on first access; the init block below reads three of them, so
         * those lookups happen while the holder is being built.
         */
        internal val deleteButton by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<TextView>(R.id.delete_button) }
        internal val selectView by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<View>(R.id.select_view) }
        internal val editLayout by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<View>(R.id.edit_layout) }
        internal val nameEdit by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<EditText>(R.id.dbname_edit) }
        internal val saveButton by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<TextView>(R.id.save_button) }
        internal val nameText by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<TextView>(R.id.dbname_text) }
        init {
            selectView.setOnClickListener(rowClickListener)
            deleteButton.setOnClickListener(rowClickListener)
            saveButton.setOnClickListener(editClickListener)
        }
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                // An empty constraint brings back the full allList.
                val filtered = if (constraint!!.length==0) {
                    allList
                } else {
                    val resultList = ArrayList<DbName>()
                    allList.forEach {
                    }
                    resultList
                }
                val filterResults = FilterResults()
                filterResults.values = filtered
                return filterResults
            }

            override fun publishResults(charSequence: CharSequence?, filterResults: FilterResults?) {
                // Swaps in the new list and redraws every row, so positions stored in the
                // listeners refer to the new list from the next bind on.
                FilterList = filterResults?.values as ArrayList<DbName>
                notifyDataSetChanged()
            }
        }
    }

    override fun getItemCount() = FilterList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        bindItem(holder, position)
    }



    private fun bindItem(holder: ViewHolder, position: Int) {
        // Skips binding for a position past the end of the current list.
        if (position >= FilterList.size)
            return
        val dbItem = FilterList[position]
        with(holder) {
            // Stores the holder's adapterPosition as it is at bind time; later clicks use it to
            // index FilterList.
            holder.rowClickListener.setPosition(holder.adapterPosition)
            holder.editClickListener.bind(holder.adapterPosition, holder.nameEdit)
            nameText.text = dbItem.nameAr
            // Shows the edit controls only when editable.
            editLayout.visibility = if (editable) View.VISIBLE else View.GONE
            nameEdit.visibility = if (editable)  View.VISIBLE else View.GONE
        }
    }

    /**
     * Gives each holder a new pair of listeners, so each row keeps its own stored position.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(com.dalvifen.fadi.easyaccounting.R.layout.db_item, parent, false),
            PositionClickListener(),
            EditClickListener(),
        )
    }

}
