/*
 * Shows every stored user in a list inside a dialog and reports the chosen one. newInstance stores
 * the caller's listener, onViewCreated gives the RecyclerView a linear layout and calls loadData,
 * and loadData refills the shared users list from UserRepository. It then builds a UserAdapter
 * whose callback forwards the chosen user to that listener and dismisses the dialog.
 */
package com.dalvifen.fadi.easyaccounting.usermangment.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvifen.fadi.easyaccounting.R
import com.dalvifen.fadi.easyaccounting.usermangment.controllers.UserRepository
import com.dalvifen.fadi.easyaccounting.utilities.WidthRatioDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import session.UserSaveListener
import app.permissions.User

internal class DialogChoseUser : WidthRatioDialog() {
    /**
     * Looked up lazily because the view exists only after onCreateView; reading it earlier makes
     * requireView throw.
     */
    private val recyclerView: RecyclerView by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById(R.id.buyRec) }
    private lateinit var layoutManager: LinearLayoutManager

    /**
     * The adapter is handed this same list, so loadData clears and refills it rather than
     * replacing it.
     */
    val users = ArrayList<User>()
    lateinit var adapter: UserAdapter

    /**
     * Held per instance, so each dialog reports to the listener given to its own newInstance call.
     */
    private lateinit var listener: UserSaveListener

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        
        val view = inflater.inflate(
            R.layout.dialog_chose_user,
            container
        )

        getDialog()?.setTitle("")
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        layoutManager = LinearLayoutManager(getContext())

        recyclerView.setLayoutManager(layoutManager)

        loadData()
    }

    fun loadData() {
        // Runs on the main dispatcher, so the user query also runs on the main thread.
        lifecycleScope.launch(Dispatchers.Main) {
            try {
                users.clear()
                getContext()?.let {
                    UserRepository(it)
                        .getAllUsers().let {
                        it.let { it1 -> users.addAll(it1) }
                    }
                }


                // With no attached activity the !! throws, and the catch below ends loading with
                // no new adapter set.
                adapter =
                    getActivity()?.let {
                        UserAdapter(it, users, object : UserSaveListener {
                            override fun onUserSaved(user: User) {
                                // A dialog not built through newInstance has no listener, so a
                                // choice there only dismisses it.
                                if (::listener.isInitialized) listener.onUserSaved(user)

                                dismiss()

                            }

                        })
                    }!!
                recyclerView.setAdapter(adapter)
                adapter.notifyDataSetChanged()

            } catch (e: Throwable) {
                // loading failures leave the list as it is
            }
        }
    }

    companion object {
        fun newInstance(userSaveListener: UserSaveListener): DialogChoseUser {
            val d = DialogChoseUser()
            d.listener = userSaveListener

            return d
        }
    }

}
