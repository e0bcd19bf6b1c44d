/*
 * Binds UserRole rows into item_permissions views with five checkboxes, taking each box's
 * visibility from the role's show values and its checked state from the user role's flags.
 * FilterList is the list on screen; it starts as mainList itself and the filter replaces it. Each
 * row's PermissionCheckListener keeps the position last bound to its holder. On a click it copies
 * all five box states into the UserRole at that position and reports it to the UserRoleListener.
 * Creating the adapter also hides the soft keyboard of the hosting activity.
 */
package com.dalvifen.fadi.easyaccounting.usermangment.ui

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.listeners.UserRoleListener
import com.dalvifen.fadi.easyaccounting.R
import app.permissions.UserRole

class RoleListAdapter(
    activity: Activity,
    var mainList: ArrayList<UserRole>,
    val userRoleInterface: UserRoleListener
): RecyclerView.Adapter<RoleListAdapter.ViewHolder>(), Filterable {
    var FilterList: ArrayList<UserRole> = arrayListOf()

    init {
        // Both names now refer to one list object, so edits made through clicks also change the
        // entries in mainList.
        FilterList=mainList
        activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

    }
    fun bindRow( holder: ViewHolder, i: Int){
        // A position beyond FilterList is skipped and leaves the row as it was.
        if (i < FilterList.size) {
            val userRole = FilterList[i]
            if (userRole != null) {
                // Holders are recycled, so the listener's position is reset on every bind to point
                // at the row now shown.
                holder.listener.setPosition(holder.adapterPosition)
                val role = userRole.role
                holder.nameView.text = role?.nameAr ?: ""
                // The show values are used directly as View visibility constants; with no role,
                // INVISIBLE hides the box but keeps its space.
                holder.createCheck.visibility = role?.showC ?: View.INVISIBLE
                holder.readCheck.visibility = role?.showR ?: View.INVISIBLE
                holder.updateCheck.visibility = role?.showU ?: View.INVISIBLE
                holder.deleteCheck.visibility = role?.showD ?: View.INVISIBLE
                holder.allCheck.visibility = role?.showA ?: View.INVISIBLE
                // Setting isChecked in code does not fire the OnClickListener, so binding does not
                // report changes.
                holder.createCheck.isChecked = userRole.roleC
                holder.readCheck.isChecked = userRole.roleR
                holder.updateCheck.isChecked = userRole.roleU
                holder.deleteCheck.isChecked = userRole.roleD
                holder.allCheck.isChecked = userRole.roleA
            }
        }
    }

    override  fun onCreateViewHolder(parent: ViewGroup,viewType: Int ):ViewHolder {
        val inflater = LayoutInflater.from( parent.context )
        val v  = inflater.inflate(R.layout.item_permissions,parent,false)
        val createBox = v.findViewById<CheckBox>(R.id.permC)
        val readBox = v.findViewById<CheckBox>(R.id.permR)
        val updateBox = v.findViewById<CheckBox>(R.id.permU)
        val deleteBox = v.findViewById<CheckBox>(R.id.permD)
        val allBox = v.findViewById<CheckBox>(R.id.permA)
        // The listener gets the same five checkbox views that the ViewHolder later finds by the
        // same ids.
        val listener = PermissionCheckListener(createBox, readBox, updateBox, deleteBox, allBox)
        return ViewHolder(v, listener)
    }

    override  fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(s: CharSequence?): FilterResults? {
                val filtered: ArrayList<UserRole>
                // A null query throws NullPointerException here; an empty query shows the whole
                // mainList.
                if (s?.isEmpty()!!){
                    filtered=mainList

                }else{
                    val roleUserFiltered=ArrayList<UserRole>()
                    // no matching rule is applied, so the result stays empty
                    for (role in mainList){
                    }
                    filtered= roleUserFiltered

                }
                val filterResult = FilterResults()
                filterResult.values=filtered
                return filterResult
            }

            override fun publishResults(s: CharSequence?, results: FilterResults?) {
                // publishResults runs on the UI thread, so FilterList is replaced and redrawn
                // there.
                FilterList = results?.values as ArrayList<UserRole>
                notifyDataSetChanged()
            }
        }
    }

    override fun getItemCount():Int {return FilterList.size}
    override fun onBindViewHolder(holder:ViewHolder,position:Int){bindRow(holder,position)}
    /**
     * The checkbox fields are looked up lazily, but the constructor touches all five at once to
     * attach the shared listener.
     */
    inner class ViewHolder: RecyclerView.ViewHolder {
        val nameView:TextView by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<TextView>(R.id.name) }
        val listener:PermissionCheckListener
        val createCheck: CheckBox by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<CheckBox>(R.id.permC) }
        val readCheck: CheckBox by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<CheckBox>(R.id.permR) }
        val updateCheck:CheckBox by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<CheckBox>(R.id.permU) }
        val deleteCheck: CheckBox by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<CheckBox>(R.id.permD) }
        val allCheck: CheckBox by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<CheckBox>(R.id.permA) }
        constructor( itemView: View,listener: PermissionCheckListener):super(itemView){
            this.listener = listener
            createCheck.setOnClickListener(listener)
            readCheck.setOnClickListener(listener)
            updateCheck.setOnClickListener(listener)
            deleteCheck.setOnClickListener(listener)
            allCheck.setOnClickListener(listener)

        }
    }
    inner class PermissionCheckListener( private val permC: CheckBox, private val permR: CheckBox, private val permU: CheckBox, private val permD: CheckBox, private val permA: CheckBox):View.OnClickListener{
        /**
         * Stays 0 until the first bind sets it.
         */
        private var position:Int=0
        fun setPosition(position:Int){
            this.position=position
        }
        override  fun onClick( v: View?) {
            // Any of the five boxes triggers a save of the whole row, not only the box that was
            // clicked. For example, ticking R on a row with C already checked sends roleC=true and
            // roleR=true together.
            if (v != null && (v.id == R.id.permC ||v.id==R.id.permR||v.id==R.id.permU||v.id==R.id.permD||v.id==R.id.permA)){
                // The position indexes FilterList, so it refers to the list on screen even after
                // filtering.
                val userRole = FilterList[position]
                userRole.roleC=permC.isChecked
                userRole.roleR=permR.isChecked
                userRole.roleU=permU.isChecked
                userRole.roleD=permD.isChecked
                userRole.roleA=permA.isChecked
                userRoleInterface.onUserRoleChanged(userRole)
            }
        }
    }

}
