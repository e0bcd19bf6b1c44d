/*
 * Shows a dialog for a generated file, with its name and a message, and offers to open the file in
 * another app, share it or open a video link. The message, path and name arrive through the
 * constructor or create and live only in fields, so they are lost when the system recreates the
 * fragment, and onViewCreated closes such a copy. Every clickable view goes through the single
 * onClick, which dispatches by view id. Views are looked up lazily through requireView, so they
 * can only be reached after onCreateView has returned its view.
 */
package com.dalvifen.fadi.easyaccounting.utilities

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.FileProvider
import com.dalvifen.fadi.easyaccounting.R
import com.dalvifen.fadi.easyaccounting.premium.mvvm.utilities.FileShareHelper
import es.dmoral.toasty.Toasty
import java.io.File
import kotlin.LazyThreadSafetyMode

/**
 * Every parameter has a default, so Kotlin also generates the no-argument constructor that the
 * fragment manager uses on recreation; such an instance holds empty strings.
 */
class DialogOpenShareFile(private val message: String = "",private val filePath: String = "", private val fileName: String = "") : WidthRatioDialog(), View.OnClickListener {
    private val openFileIcon: ImageView by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById(R.id.openFileIcon) }
    private val videoLabel: TextView by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById(R.id.video) }
    private val openFileLabel: TextView by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById(R.id.openFile) }
    private val shareLabel: TextView by lazy(LazyThreadSafetyMode.NONE) {requireView().findViewById(R.id.share)}
    private val fileNameView: TextView  by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById(R.id.file_name) }
    private val messageView: TextView  by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById(R.id.message) }
    private val shareIcon: ImageView by lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById(R.id.shareIcon) }
    companion object {
        /**
         * Only forwards its arguments to the constructor.
         */
        fun create(message: String,filePath: String, fileName: String): DialogOpenShareFile {
            return DialogOpenShareFile(message,filePath, fileName)
        }
    }
    /**
     * Wraps filePath in a FileProvider content URI and sends it through a chooser. The read-URI
     * grant lets the receiving app open the file, and NO_HISTORY keeps that app's screen off the
     * back stack. If no app can handle the intent, an error toast is shown instead of a crash.
     */
    private fun openFile() {
        val intent = Intent(Intent.ACTION_VIEW)
        // Uses a content URI with an Excel MIME type, so the chooser lists apps registered for that
        // type.
        intent.setDataAndType(FileProvider.getUriForFile(requireContext(), "com.dalvifen.fadi.easyaccounting.provider", File(filePath)), "application/vnd.ms-excel")
        intent.flags = Intent.FLAG_ACTIVITY_NO_HISTORY
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

        val chooser = Intent.createChooser(intent, getString(R.string.msg_open_file))
        try {
            startActivity(chooser)
        } catch (e: ActivityNotFoundException) {
            Toasty.error(
                requireActivity(),
                "لا يوجد تطبيق مناسب لفتح الملف",
                Toast.LENGTH_LONG
            ).show()
        }
    }


    /**
     * Passes the raw path straight to FileShareHelper.
     */
    private fun shareFile() {
        val helper = FileShareHelper(requireContext())
        helper.shareFilePath(filePath)
    }

    /**
     * The icon and the label of each action share one branch; a null view or an unknown id does
     * nothing.
     */
    override fun onClick(view: View?) {
        when(view?.id){
            R.id.openFileIcon -> openFile()
            R.id.openFile -> openFile()
            R.id.shareIcon -> shareFile()
            R.id.share -> shareFile()
            // Opens a fixed web address with a plain view intent, with no chooser.
            R.id.video -> {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/shorts/mduCQxhC75A"))
                startActivity(intent)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val viewRoot = inflater.inflate(R.layout.dialog_share_file, container)
        dialog?.apply {
            setTitle("")
        }
        return viewRoot
    }
    /**
     * Listeners are attached only for a fresh dialog, because a recreated one is dismissed first.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A dialog rebuilt by the system has lost its file, so it closes.
        if (savedInstanceState != null) return dismiss()
        fileNameView.text = fileName
        messageView.text = message
        openFileIcon.setOnClickListener(this)
        openFileLabel.setOnClickListener(this)
        shareIcon.setOnClickListener(this)
        shareLabel.setOnClickListener(this)
        videoLabel.setOnClickListener(this)
    }
}
