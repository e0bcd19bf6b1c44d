/*
 * Shows users as rows with a name, a role icon and edit, delete and role buttons, and routes each
 * tap by the id of the tapped view. One UserListItemClickListener per holder serves the row and
 * its three buttons, and its position, set on bind, picks the user from FilterList. Deleting goes
 * through a confirmation dialog and UserRepository, and editing through DialogUserEdit in update
 * mode. A plain User's roles open RoleListActivity after the user is placed in TempStore under
 * "selectedUser". Each completed delete or edit is passed on to listener.onUserSaved.
 */
package com.dalvifen.fadi.easyaccounting.usermangment.ui

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.dalvifen.fadi.easyaccounting.R
import com.dalvifen.fadi.easyaccounting.TempStore
import com.dalvifen.fadi.easyaccounting.usermangment.controllers.UserRepository
import com.dalvifen.fadi.easyaccounting.usermangment.data.UserType
import com.dalvifen.fadi.easyaccounting.utilities.showConfirmDialog

import java.util.ArrayList

import kotlin.LazyThreadSafetyMode

import app.permissions.User
import session.UserSaveListener

import es.dmoral.toasty.Toasty
/**
 * Lists users with edit, delete and role actions per row. Changes are reported back through
 * listener.
 */
class UserListAdapter(
    activity: Activity,
    val mainList: ArrayList<User>,
    val listener: UserSaveListener
) : RecyclerView.Adapter<UserListAdapter.ViewHolder>() , Filterable {
    /**
     * Starts as the same list object as mainList; only publishResults points it at another list.
     */
    var FilterList: ArrayList<User> = mainList
    

    init {
        ArrayList<User>()
        // Keeps the soft keyboard hidden in the host activity's window.
        activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
    }


    /**
     * Every holder gets its own listener instance, so binding one row never overwrites another
     * row's position.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_user, parent, false)
        return ViewHolder(
            view,
            UserListItemClickListener()
        )
    }

    inner class ViewHolder(itemView: View, val clickListener: UserListItemClickListener) :
        RecyclerView.ViewHolder(itemView) {
        val nameView by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<TextView>(R.id.item_customer_text_view) }
        val imageView by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<ImageView>(R.id.item_customer_image) }
        val rootView by lazy(LazyThreadSafetyMode.NONE) {
            itemView.findViewById<View>(R.id.item_customer_root_view)
        }
        val editButton by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<View>(R.id.item_customer_edit_button) }
        val deleteButton by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<View>(R.id.item_customer_delete_button) }
        val roleButton by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<View>(R.id.item_customer_role_button) }

        init {
            // All four views share one listener, which tells them apart by view id in onClick.
            rootView.setOnClickListener(clickListener)
            editButton.setOnClickListener(clickListener)
            deleteButton.setOnClickListener(clickListener)
            roleButton.setOnClickListener(clickListener)
        }

    }

    inner class UserListItemClickListener : View.OnClickListener {
        /**
         * Written by onBindViewHolder and read on each click; it stays 0 until the holder is first
         * bound.
         */
        var position = 0
        override fun onClick(v: View?) {
            // A null view has no id to route on, so the click is dropped.
            v ?: return
            when (v.id) {

                R.id.item_customer_delete_button -> this@UserListAdapter.deleteUser(FilterList[position], v)
                // For a plain User the role button opens the role screen, while any other type,
                // such as Admin, falls back to the edit dialog. The user reaches RoleListActivity
                // only through TempStore, as the Intent carries no extras.
                R.id.item_customer_role_button -> {
                if (FilterList[position]?.type == UserType.User) {
                    TempStore.put(FilterList[position], "selectedUser")
                    v.context.startActivity(Intent(v.context, RoleListActivity::class.java))
                } else {
                    this@UserListAdapter.showEditDialog(FilterList[position], v)
                }
            }
                // A tap on the row body behaves exactly like the role button.
                R.id.item_customer_root_view -> {
                if (FilterList[position]?.type == UserType.User) {
                    TempStore.put(FilterList[position], "selectedUser")
                    v.context.startActivity(Intent(v.context, RoleListActivity::class.java))
                } else {
                    this@UserListAdapter.showEditDialog(FilterList[position], v)
                }
            }
                R.id.item_customer_edit_button -> this@UserListAdapter.showEditDialog(FilterList[position], v)

        }}
    }

    /**
     * Nothing happens until the confirmation is accepted. Then the record is deleted through a new
     * UserRepository, the deleted user is reported to listener and a short toast is shown.
     */
    private fun deleteUser(user: User, v: View) {
        v.context.showConfirmDialog("هل أنت متاكد من حذف المستخدم"
        ) {
            UserRepository(v.context).deleteUser(user)
            listener.onUserSaved(user)
            Toasty.normal(v.context, "تمت العملية بنجاح", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The clicked view's context must be a FragmentActivity, because the dialog is shown through
     * its support fragment manager; any other context fails the cast.
     */
    private fun showEditDialog(user: User, c: View) {
        val dialog = DialogUserEdit.newInstance(
            user,
            DialogUserEdit.OperationType.UPDATE,
            object : UserSaveListener {
                override fun onUserSaved(user: User) {
                    listener.onUserSaved(user)
                    Toasty.normal(c.context, "تمت العملية بنجاح", Toast.LENGTH_SHORT).show()
                }
            }
        )
        dialog.show(
            (c.context as FragmentActivity).supportFragmentManager,
            null
        )
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                val isEmpty = constraint?.isEmpty()!!
                val filtered: ArrayList<User>
                if (isEmpty)
                    // An empty query hands back mainList itself, which restores every user.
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
                // Swaps in the filtered list and redraws every row, which also rebinds each
                // listener's position.
                FilterList = results?.values as ArrayList<User>
                notifyDataSetChanged()
            }
        }
    }


    override fun getItemCount(): Int {
        return FilterList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, i: Int) {
        // Guards against an index beyond the current list, for example right after a filter shrank
        // it.
        if (i >= FilterList.size){
            return
        }
        val user = FilterList[i]
            ?: return
        // Records where this holder sits now, so a later tap acts on the user shown in it.
        holder.clickListener.position = holder.adapterPosition
        // Admin rows hide the delete and role buttons with INVISIBLE rather than GONE, so the
        // buttons keep their space and the row layout does not shift.
        holder.deleteButton.visibility = if(user.type==UserType.Admin) View.INVISIBLE else View.VISIBLE
        holder.roleButton.visibility =  if(user.type==UserType.Admin) View.INVISIBLE else View.VISIBLE
        holder.nameView.text = user.username

        // Uses the admin icon for Admin and the user icon otherwise, cropped to a circle, with a
        // placeholder shown while loading.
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
