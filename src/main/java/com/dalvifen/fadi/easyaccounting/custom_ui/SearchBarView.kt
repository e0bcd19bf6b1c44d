/*
 * Compound search field that inflates search_bar_layout into itself and wires its EditText so the
 * cancel icon shows only while there is text and the search icon only while the field is empty.
 * Tapping cancel clears the text, which fires the same watcher and swaps the icons back. Callers
 * attach their own reaction through setOnTextChangedAction, which adds an extra watcher next to
 * the icon watcher instead of replacing it.
 */
package com.dalvifen.fadi.easyaccounting.custom_ui

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import com.dalvifen.fadi.easyaccounting.R

class SearchBarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    private val etSearch: EditText
    /**
     * Looked up lazily on first use; setupListeners reads them only after init has inflated the
     * layout, so the lookup finds them.
     */
    private val btnImgSearchCancel: ImageView by lazy { findViewById(R.id.btnImgSearchCancel) }
    private val btnImgSearch: ImageView by lazy { findViewById(R.id.btnImgSearch) }

    init {
        val inflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.search_bar_layout, this, true)
        // Assigned after inflate because findViewById needs the inflated children to exist.
        etSearch = findViewById(R.id.etSearch)
        setupListeners()
    }

    private fun setupListeners() {
        etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                btnImgSearchCancel.visibility =
                    if (s != null && s.isNotEmpty()) VISIBLE else GONE

                btnImgSearch.visibility =
                    if (s != null && s.isNotEmpty()) GONE else VISIBLE
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        btnImgSearchCancel.setOnClickListener {
            etSearch.setText("")
        }
    }

    /**
     * Every call adds another watcher instead of replacing the earlier one, so all actions
     * registered this way run on each text change.
     */
    fun setOnTextChangedAction(action: (CharSequence?, Int, Int, Int) -> Unit) {
        etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                action(s, start, before, count)
            }
            override fun afterTextChanged(s: Editable?) {}
        })
    }
}
