/*
 * Shows the stored users in a list and lets new ones be added through an edit dialog. onCreate
 * sets the list's layout manager, loads users through getData, attaches the add button to
 * showAddUserDialog and starts a pass that inserts every defined role for all users. getData runs
 * in a lifecycleScope coroutine on the main thread, refills the shared users list and installs a
 * fresh adapter. Both the add dialog and the adapter's save callback call getData again, so every
 * save reloads the whole list.
 */
package com.dalvifen.fadi.easyaccounting.usermangment.ui

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvifen.fadi.easyaccounting.PV
import com.dalvifen.fadi.easyaccounting.R
import com.dalvifen.fadi.easyaccounting.usermangment.controllers.RoleRepository
import com.dalvifen.fadi.easyaccounting.usermangment.controllers.UserRepository
import session.UserSaveListener
import app.permissions.RoleDefinitions
import app.permissions.User
import es.dmoral.toasty.Toasty
import kotlin.LazyThreadSafetyMode
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class UserSettingActivity : AppCompatActivity() {
    /**
     * Replaced on every getData run and assigned only inside its coroutine, so reading it before
     * the first load finishes throws UninitializedPropertyAccessException.
     */
    lateinit var adapter: UserListAdapter

    /**
     * Resolved on first access, which must come after setContentView in onCreate; NONE skips
     * locking because only the main thread reads it.
     */
    private val addButton: ImageView by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<ImageView>(R.id.add_user)
            ?: throw IllegalArgumentException("View with id ${R.id.add_user} not found")
    }
    private val recyclerView: RecyclerView by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<RecyclerView>(R.id.userList)
            ?: throw IllegalArgumentException("View with id ${R.id.userList} not found")
    }

    /**
     * Handed to each adapter by reference; getData clears and refills this same instance rather
     * than replacing it.
     */
    val users = ArrayList<User>()

    /**
     * Opens the edit dialog in insert mode with no existing user; a successful save reloads the
     * list and then shows a success toast.
     */
    private fun showAddUserDialog() {
        val dialog = DialogUserEdit.newInstance(
            user = null,
            operationType = DialogUserEdit.OperationType.INSERT,
            userSaveListener = object : UserSaveListener {
                override fun onUserSaved(user: User) {
                    getData()
                    Toasty.normal(
                        this@UserSettingActivity,
                        "تمت الاضافة بنجاح",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        )
        dialog.show(supportFragmentManager, null)
    }

    /**
     * Fetches the user list once, then for each permission from RoleDefinitions inserts that role
     * for all of those users; it runs in its own coroutine, separate from the one started by
     * getData.
     */
    private fun insetRolesForAllUser() {
        lifecycleScope.launch(Dispatchers.Main) {
            val repoU = UserRepository(this@UserSettingActivity)
            val usres = repoU.getAllUsers()
            for (role in RoleDefinitions.getPermissions()) {
                val repoR = RoleRepository(this@UserSettingActivity)
                repoR.insertRoleForUsers(role, usres)
            }
        }
    }

    /**
     * The clicked view is passed in but not used.
     */
    private fun onAddClick(view: View) {
        showAddUserDialog()

    }


    private lateinit var layoutManager: LinearLayoutManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_settings)

        // Initialize layout manager
        layoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = layoutManager

        // Load data
        getData()

        // Set up add button
        addButton.setOnClickListener { onAddClick(it) }

        // Insert the roles for all users
        insetRolesForAllUser()
    }


    /**
     * Fetches all users, copies them into users, then builds a new adapter whose save callback
     * calls getData again. Any failure other than cancellation is logged and shown as an error
     * toast. CancellationException is rethrown so that cancellation still propagates when the
     * activity is destroyed.
     */
    fun getData() {
        lifecycleScope.launch(Dispatchers.Main) {
            try {
                val repo = UserRepository(this@UserSettingActivity)
                val fetchedUsers = repo.getAllUsers()
                users.clear()
                users.addAll(fetchedUsers)
                adapter = UserListAdapter(this@UserSettingActivity, users, object : UserSaveListener {
                    override fun onUserSaved(user: User) {
                        getData()
                    }
                })
                recyclerView.adapter = adapter
                adapter.notifyDataSetChanged()
            } catch (e: Throwable) {
                if (e is CancellationException) throw e
                PV.logError(e.toString())
                Toasty.error(this@UserSettingActivity, e.toString(), Toast.LENGTH_SHORT).show()
            }
        }
    }

}
