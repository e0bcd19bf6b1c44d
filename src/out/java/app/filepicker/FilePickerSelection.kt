/*
 * Keeps process-wide file picker settings and the current selection of image and document URIs in
 * a singleton. The settings have public getters and private setters, and within this object only
 * reset changes one of them. addSelection and addSelections fill the two lists, subject to
 * canAddMore. The remove methods, clearSelections and reset empty those lists, and
 * getSelectionCount sums them. initDocumentTypes fills an insertion-ordered set, and
 * getDocumentTypes returns a copy of it.
 */
package app.filepicker

import android.net.Uri
import app.media.model.FileFilter
import droidninja.filepicker.FilePickerConst.SPAN_TYPE
import droidninja.filepicker.models.sort.SortingTypes

object FilePickerSelection {
    var maxCount: Int = -1
        private set

    var maxImageCount: Int = Int.MAX_VALUE
        private set
    var showFolderView: Boolean = true
        private set
    var showDetailView: Boolean = true
        private set
    var allowMultiple: Boolean = true
        private set
    var requestCode: Int = -1
        private set
    var spanCount: Int = DatabaseHelper.defaultSpanCount
        private set
    var sortingType: SortingTypes = SortingTypes.NONE
        private set
    var spanTypeMap: Map<SPAN_TYPE, Int> = mapOf(
        SPAN_TYPE.FOLDER_SPAN to 2,
        SPAN_TYPE.DETAIL_SPAN to 3
    )
        private set
    var showCamera: Boolean = true
        private set
    var pickerType: Int = Analytics.defaultPickerType
        private set
    var maxDocCount: Int = Int.MAX_VALUE
        private set

    var multiSelect: Boolean = false
        private set
    private var unlimitedAllowed: Boolean = false
    var showGallery: Boolean = false
        private set
    var title: String? = null
        private set
    val selectedImages: ArrayList<Uri> = ArrayList()
    val selectedDocs: ArrayList<Uri> = ArrayList()
    private val documentTypes: MutableSet<FileFilter> = LinkedHashSet()

    // type 1 goes to selectedImages, type 2 to selectedDocs
    fun addSelection(file: Uri?, type: Int) {
        // A null URI is ignored, a URI already in the target list is not added again, and a type
        // other than 1 or 2 adds nothing.
        if (file==null) return
        if (canAddMore()) {
            if (!selectedImages.contains(file) && type == 1) {
                selectedImages.add(file)
            } else if (!selectedDocs.contains(file) && type == 2) {
                selectedDocs.add(file)
            }
        }
    }

    fun addSelections(files: List<Uri>, type: Int) {
        for (file in files) {
            addSelection(file, type)
        }
    }

    fun initDocumentTypes() {
        val PDF = "pdf"
        val TXT = "txt"

        documentTypes.add(FileFilter("PDF", arrayOf(PDF), DatabaseHelper.pdfIcon))
        documentTypes.add(FileFilter("DOC", arrayOf("doc", "docx", "dot", "dotx"), DatabaseHelper.docIcon))
        documentTypes.add(FileFilter("PPT", arrayOf("ppt", "pptx"), DatabaseHelper.pptIcon))
        documentTypes.add(FileFilter("XLS", arrayOf("xls", "xlsx"), DatabaseHelper.xlsIcon))
        documentTypes.add(FileFilter("TXT", arrayOf(TXT), DatabaseHelper.txtIcon))
    }

    /** Clears the selected images and documents */
    fun clearSelections() {
        selectedDocs.clear()
        selectedImages.clear()
    }

    /**
     * Only selectedImages is searched; document URIs in files remain selected.
     */
    fun removeSelections(files: List<Uri>) {
        selectedImages.removeAll(files)
    }

    /**
     * Returns the total selection count
     */
    fun getSelectionCount(): Int {
        return selectedDocs.size + selectedImages.size
    }

    fun getDocumentTypes(): ArrayList<FileFilter> {
        // Returns a new list on each call, in insertion order, so a caller that changes it does
        // not alter documentTypes.
        return ArrayList(documentTypes)
    }

    fun isUnlimited(): Boolean {
        return maxCount == -1 && unlimitedAllowed
    }

    fun canAddMore(): Boolean {
        // A maxCount of -1 means no cap. With maxCount 3 and two images plus one document
        // selected, 3 < 3 is false, so addSelection drops further URIs without any signal.
        return maxCount == -1 || getSelectionCount() < maxCount
    }

    fun removeSelection(file: Uri?, type: Int) {
        if (type == 1 && selectedImages.contains(file)) {
            selectedImages.remove(file)
        }
        if (type == 2) {
            // No contains check is needed here, because removing an absent URI leaves the list
            // unchanged.
            selectedDocs.remove(file)
        }
    }

    /**
     * Clears both selections and the document types and sets maxCount back to -1; all other
     * settings keep their values.
     */
    fun reset() {
        selectedDocs.clear()
        selectedImages.clear()
        documentTypes.clear()
        maxCount = -1
    }
}
