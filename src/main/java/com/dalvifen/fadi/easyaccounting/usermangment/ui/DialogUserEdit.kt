/*
 * A dialog fragment that either adds a new user or edits an existing one, depending on the
 * operation type passed to newInstance. refreshContent fills the fields from the given user, and
 * tapping the title view acts as the save action. Insert validates the PIN and username, then adds
 * the user. Update checks the username; for an admin it first launches ForgetPinActivity to
 * collect a restore code, and the result callback then calls applyUpdate. Both paths write through
 * UserRepository, call the listener and dismiss. operationType is set only by newInstance, and
 * reading it unset throws.
 */
package com.dalvifen.fadi.easyaccounting.usermangment.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.dalvifen.fadi.easyaccounting.PM
import com.dalvifen.fadi.easyaccounting.PV
import com.dalvifen.fadi.easyaccounting.R
import com.dalvifen.fadi.easyaccounting.usermangment.controllers.UserRepository
import com.dalvifen.fadi.easyaccounting.usermangment.data.UserType
import com.dalvifen.fadi.easyaccounting.utilities.WidthRatioDialog
import java.util.Locale
import session.UserSaveListener
import app.permissions.User
import es.dmoral.toasty.Toasty
class DialogUserEdit : WidthRatioDialog(), UserSaveListener {

    companion object {
        fun newInstance(
            user: User?,
            operationType: OperationType,
            userSaveListener: UserSaveListener
        ): DialogUserEdit {
            val frag = DialogUserEdit()
            // These values live in plain fields, not in fragment arguments, so a system-recreated
            // dialog has none of them; onViewCreated closes such a dialog.
            frag.listener = userSaveListener
            frag.operationType = operationType
            frag.user = user
            return frag
        }
    }


    /**
     * The update paths dereference this with !!, so UPDATE needs a non-null user; INSERT ignores
     * it and builds a new one.
     */
    var user: User? = null

    /**
     * Held per instance, so each dialog reports to the listener given to its own newInstance call.
     */
    private lateinit var listener: UserSaveListener

    /**
     * Each lookup runs on first access through requireView, so touching these before onCreateView
     * has returned a view throws. The found view is then cached.
     */
    val pinField: EditText by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<EditText>(R.id.pin) }
    val pinLabel: TextView by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<TextView>(R.id.pinpre) }
    val contactField: EditText by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<EditText>(R.id.phone) }
    val usernameField: EditText by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<EditText>(R.id.username_add) }
    val titleView: TextView by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<TextView>(R.id.title) }
    val messageView: TextView by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<TextView>(R.id.message) }


    private val items = ArrayList<Any?>()


    private var launcher: ActivityResultLauncher<Intent>? = null


    // Enum for operation type
    enum class OperationType {
        UPDATE, INSERT
    }

    // Field for operation type
    lateinit var operationType: OperationType

    // Helper method for binding/refreshing dialog content
    private fun refreshContent() {
        titleView.text =
            if (operationType == OperationType.INSERT) "اضافة" else "تعديل"
        messageView.text =
            if (operationType == OperationType.INSERT) "يرجى ادخال بيانات المستخدم" else "يمكنك تعديل بيانات المستخدم"

        // With a null user, usually on insert, the fields stay blank and only the title and
        // message change.
        user?.let {
            usernameField.setText(it.username)
            contactField.setText(it.printedName)

            // For an admin, this hides the username field and the PIN label, but not the PIN field
            // itself.
            if (it.type == UserType.Admin) {
                usernameField.visibility = View.GONE
                pinLabel.visibility = View.GONE
            }

            // warning to admin password
            if (it.password == "0") {
                // This runs after the message set above, so it replaces that text.
                messageView.text = "يرجى تعيين رمز سري للمدير"
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val v = inflater.inflate(R.layout.dialog_add_user, container)

        // Hide dialog title
        dialog?.setTitle("")

        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A dialog rebuilt by the system has lost its data and callback, so it closes.
        if (savedInstanceState != null) return dismiss()


        refreshContent()

        // The title view is the only control wired to saving here.
        titleView.setOnClickListener { onSaveClicked(it) }

        // The launcher is registered after the early return, so a dismissed recreated dialog never
        // registers one. Registering in onViewCreated happens before the fragment is started, as
        // AndroidX requires.
        launcher =
            registerForActivityResult<Intent, ActivityResult>(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
                onPinResult(
                    result
                )
            }
    }

    private fun onSaveClicked(v: View) {
        if (operationType == OperationType.INSERT) {
            insertUser()
        } else {
            confirmUpdate()
        }
    }

    private fun onPinResult(result: ActivityResult) {
        // Only result code 103 with a non-null "code" extra proceeds to applyUpdate. A cancelled
        // or other result leaves the dialog open and unsaved.
        if (result.resultCode == 103) {
            val intent = result.data
            val bundle = intent?.extras
            val pin = bundle?.getString("code")

            if (pin != null) {
                user?.restoreCode = pin
                applyUpdate()
            }
        }
    }

    private fun confirmUpdate() {
        if (!validateName()) return
        // A null user makes the save a no-op. Admins always go through the restore-code screen;
        // other users are saved directly.
        user?.let {
            if (it.type == UserType.Admin) {
                val intent = Intent(context, ForgetPinActivity::class.java)
                intent.putExtra(
                    "msg",
                    " يرجى تحديد رمز الاستعادة لاستخدامها في حال نسيان الرمز السري"
                )
                launcher!!.launch(intent)
            } else {
                applyUpdate()
            }
        }
    }

    private fun applyUpdate() {

        if (user?.type == UserType.Admin) {
            // The restore code must be at least 3 characters: "12" shows a toast and returns
            // without saving, while "123" passes.
            if (user!!.restoreCode.length < 3) {
                context?.let { c ->
                    Toasty.normal(c, "يرجى تحديد رمز الاستعادة لاستخدامها في حال نسيان الرمز السري", 1)
                        .show()
                }
                return
            }
        }

        var pwd = pinField.text.toString()

        // The username and the printed name are both lowercased with the default locale before
        // saving.
        user!!.username = usernameField.text.toString().lowercase(Locale.getDefault())

        user!!.printedName = contactField.text.toString().lowercase(Locale.getDefault())

        // An empty PIN field keeps the stored password, so an edit does not force a new PIN.
        user!!.password = if (pwd.isEmpty()) user!!.password else pwd

        // The stored ResetTryCount is reset to 0 on every successful update.
        PM.putInt(
            PM.names.ResetTryCount,
            0,
            context
        )

        // When the edited user is the one in the current session, the in-memory password is
        // updated too.
        if (PV.currentUser.id == user!!.id) PV.currentUser.password = user!!.password

        // Without a context nothing is written, yet the listener is still called and the dialog
        // dismissed.
        context?.let { context ->
            val userRepository = UserRepository(context)
            userRepository.updateUser(user!!)
        }

        if (::listener.isInitialized) listener.onUserSaved(user!!)
        dismiss()
    }

    private fun validateInsert(): Boolean {
        // Only the length is checked: "123" and "12345" fail, and any 4 characters pass.
        if (pinField.text.toString().length != 4) {
            context?.let { c ->
                Toasty.normal(c, "الرمز السري يجيب ان يكون 4 ارقام")
                    .show()
            }
            return false
        }

        // The username needs at least 3 characters, so "ab" is rejected; validateName repeats this
        // same rule for updates.
        if (usernameField.text.toString().length < 3) {
            context?.let { c ->
                Toasty.normal(
                    c,
                    "اسم المتستخدم يجب ان يكون 3 محارف على الاقل"
                ).show()
            }
            return false
        }
        return true
    }

    private fun validateName(): Boolean {
        if (usernameField.text.toString().length < 3) {
            context?.let { c ->
                Toasty.normal(c, "اسم المتستخدم يجب ان يكون 3 محارف على الاقل")
                    .show()
            }
            return false
        }
        return true
    }

    private fun insertUser() {
        if (!validateInsert()) return

        // id 0 is passed for the new user. Unlike applyUpdate, this path does not lowercase
        // printedName.
        val user = User(
            id = 0,
            username = usernameField.text.toString().lowercase(Locale.getDefault()),
            password = pinField.text.toString(),
            isPos = false,
            printedName = contactField.text.toString(),
        )

        context?.let { context ->
            UserRepository(context).addUser(user)
        }

        if (::listener.isInitialized) listener.onUserSaved(user)
        dismiss()
    }

    /**
     * This is the dialog's own UserSaveListener implementation, and it does nothing; saves are
     * reported only to the listener passed to newInstance.
     */
    override fun onUserSaved(user: User) {
    }

}
