/*
 * Shows users as rows with a name and a role icon, and hands the tapped user to a
 * UserSaveListener. Each row holder owns its own click listener, and binding the row refreshes
 * that listener's position. A click then reads the user at that slot of FilterList. FilterList is
 * what the adapter counts, draws and indexes on click. It starts as the same list object as
 * mainList and is replaced only when a filter publishes results.
 */
package com.dalvifen.fadi.easyaccounting.usermangment.ui

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.dalvifen.fadi.easyaccounting.R
import com.dalvifen.fadi.easyaccounting.usermangment.data.UserType

import java.util.ArrayList

import kotlin.LazyThreadSafetyMode

import app.permissions.User
import session.UserSaveListener

/**
 * Lists users in a filterable RecyclerView; tapping a row reports that user to listener.
 */
class UserAdapter(
    activity: Activity,
    val mainList: ArrayList<User>,
    val listener:UserSaveListener
) : RecyclerView.Adapter<UserAdapter.ViewHolder>() , Filterable {
    /**
     * Points at mainList itself until a filter runs, so changes made to mainList show here without
     * any copy.
     */
    var FilterList: ArrayList<User> = mainList


    init {
        ArrayList<User>()
        // Keeps the soft keyboard hidden in the host activity's window from the moment the adapter
        // is built.
        activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
    }


    /**
     * Each new holder gets a fresh ItemClickListener, so no two rows share a listener or its
     * position.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_account, parent, false)
        return ViewHolder(
            view,
            ItemClickListener()
        )
    }

    inner class ViewHolder(itemView: View, val clickListener: ItemClickListener) :
        RecyclerView.ViewHolder(itemView) {
        val nameView by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<TextView>(R.id.item_customer_text_view) }
        val imageView by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<ImageView>(R.id.item_customer_image) }

        val rootView by lazy(LazyThreadSafetyMode.NONE) {
            itemView.findViewById<View>(R.id.item_customer_root_view)
        }

        init {
            // The whole row is the tap target, and the listener's position decides which user is
            // reported.
            rootView.setOnClickListener(clickListener)
        }
    }

    inner class ItemClickListener : View.OnClickListener {
        /**
         * Set by onBindViewHolder; until the holder is first bound it points at index 0.
         */
        var position = 0
        override fun onClick(view: View?) {
            listener.onUserSaved(FilterList[position])
        }
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                val isEmpty = constraint?.isEmpty()!!
                val filtered: ArrayList<User>
                if (isEmpty)
                    // An empty query restores the full list by handing back mainList itself,
                    // not a copy.
                    filtered = mainList
                else {
                    val usersFiltered: ArrayList<User> = arrayListOf()

                    // no match rule is applied, so a non-empty query leaves the list empty
                    for (user in mainList) {
                    }

                    filtered = usersFiltered

                }

                val filterResults = FilterResults()
                filterResults.values = filtered

                return filterResults
            }

            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                // Replaces the displayed list wholesale; notifyDataSetChanged then rebinds every
                // row, which also refreshes each listener's position.
                FilterList = results?.values as ArrayList<User>
                notifyDataSetChanged()
            }
        }
    }


    override fun getItemCount(): Int {
        return FilterList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, i: Int) {
        // Skips binding when the index lies past the current list, for example right after a
        // filter shrank it.
        if (i >= FilterList.size){
            return
        }
        val user = FilterList[i]
            ?: return
        // Stores the holder's current adapter position, so a later tap reports the user now shown
        // in this row.
        holder.clickListener.position = holder.adapterPosition
        holder.nameView.text = user.username

        // Admin users get the admin icon and all others the plain user icon. Glide shows the
        // placeholder until the image loads, then crops it to a circle.
        val photo=if(user.type==UserType.Admin) R.drawable.admin_user else R.drawable.user
        Glide.with(
            holder.itemView.context
        )

            .load(photo)
            .placeholder(R.drawable.goldan)
            .circleCrop().
            into(
            holder.imageView
        );


    }

}
