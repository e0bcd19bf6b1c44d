/*
 * Shows one user's role permissions in a RecyclerView and offers two buttons that grant or revoke
 * all of them. onCreate takes the user from TempStore, starts the first load through getData and
 * wires the buttons. Each button runs a bulk UserRoleController call and then reloads through
 * getData. getData builds a new RoleListAdapter whose RoleChangeListener sends single checkbox
 * changes back through the controller.
 */
package com.dalvifen.fadi.easyaccounting.usermangment.ui

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvifen.fadi.easyaccounting.PV
import com.dalvifen.fadi.easyaccounting.R
import com.dalvifen.fadi.easyaccounting.TempStore
import com.dalvifen.fadi.easyaccounting.usermangment.controllers.UserRoleController
import app.permissions.User
import app.permissions.UserRole
import es.dmoral.toasty.Toasty
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class RoleListActivity : AppCompatActivity() {
    lateinit var adapter: RoleListAdapter
    private lateinit var layoutManager: LinearLayoutManager
    /**
     * Each view is looked up once, on first access after setContentView; a missing id throws
     * IllegalArgumentException rather than leaving a null view.
     */
    val recyclerView: RecyclerView by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<RecyclerView>(R.id.recyclerView)
            ?: throw IllegalArgumentException("View with id ${R.id.recyclerView} not found")
    }
    val grantAllButton: Button by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<Button>(R.id.removeButton)
            ?: throw IllegalArgumentException("View with id ${R.id.removeButton} not found")
    }
    val revokeAllButton: Button by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<Button>(R.id.addButton)
            ?: throw IllegalArgumentException("View with id ${R.id.addButton} not found")
    }
    /**
     * Mirrors the last loaded roles; the adapter is given the loaded list itself, not this one.
     */
    val roles= ArrayList<UserRole>()

    private fun onGrantAllClick(selectedUser: Any?, view: View?) {
        // A rebuilt screen has no user any more (TempStore gave it once), so the buttons do nothing.
        if (selectedUser !is User) return
        val userRoleController = UserRoleController(this@RoleListActivity)
        // Reloading after the bulk change makes every row show the new checkbox states.
        userRoleController.selectAll(selectedUser)
        getData(selectedUser)
    }
    private fun onRevokeAllClick(selectedUser: Any?, view: View?) {
        if (selectedUser !is User) return
        val userRoleController = UserRoleController(this@RoleListActivity)
        userRoleController.deselectAll(selectedUser)
        getData(selectedUser)
    }
    /**
     * The coroutine runs on the main thread in lifecycleScope, so it is cancelled when the
     * activity is destroyed.
     */
    fun getData(selectedUser: User) {
        lifecycleScope.launch(Dispatchers.Main) {
            try {
                val userRoles = UserRoleController(this@RoleListActivity).loadUserRoles(selectedUser.id)
                roles.clear()
                roles.addAll(userRoles)
                // The cast expects loadUserRoles to return an ArrayList; any other list type
                // throws ClassCastException, which the catch below turns into a toast.
                adapter = RoleListAdapter(
                    this@RoleListActivity,
                    userRoles as ArrayList<UserRole>,
                    RoleChangeListener(this@RoleListActivity)
                )
                // Each load installs a fresh adapter, so any filter applied to the old one is
                // dropped.
                recyclerView.adapter = adapter
                adapter.notifyDataSetChanged()
            }
            // a loading error is logged and shown, and the list stays as it was
            catch (e: Throwable){
                // Cancellation is rethrown so a closing screen ends the coroutine quietly instead
                // of showing an error.
                if (e is CancellationException) throw e
                PV.logError(e.toString())
                Toasty.error(this@RoleListActivity, e.toString(), Toast.LENGTH_SHORT).show()
            }
        }


    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_role_list)
        layoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = layoutManager

        // When no user is stored, nothing is loaded and the list stays empty.
        val selectedUser = TempStore.take("selectedUser")
        if (selectedUser != null) {
            getData(selectedUser as User)
        }
        // Both listeners capture selectedUser even when it is null; the click handlers make that
        // check.
        grantAllButton.setOnClickListener(View.OnClickListener { v -> this.onGrantAllClick(selectedUser, v) })
        revokeAllButton.setOnClickListener(View.OnClickListener { v -> this.onRevokeAllClick(selectedUser, v) })
    }
}
