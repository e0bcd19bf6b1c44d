/*
 * Shows SuggestResponse items as conversation rows. Each row is styled either as a company message
 * or as one from the other side, and only company rows can show a tappable link. Each
 * DataViewHolder gets its own ResponseClickListener, and bind stores the holder's adapter position
 * in it. A tap on the link container then reports the item at that position to
 * SuggestResponseListener with ResponseAction.LINK. The adapter mutates the ArrayList it was
 * given, so the caller's list and the shown rows are the same data.
 */
package com.dalvifen.fadi.easyaccounting.suggests.ui.main.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dalvifen.fadi.easyaccounting.R
import com.dalvifen.fadi.easyaccounting.suggests.data.model.SuggestResponse
import com.dalvifen.fadi.easyaccounting.suggests.utils.LinkType
import com.dalvifen.fadi.easyaccounting.suggests.utils.ResponseAction
import com.dalvifen.fadi.easyaccounting.suggests.utils.ResponseFrom
import kotlin.LazyThreadSafetyMode

class ResponseAdapter (
    private val mainData: ArrayList<SuggestResponse>,
    private val sendData: SuggestResponseListener
) :
    RecyclerView.Adapter<ResponseAdapter.DataViewHolder>() {

    // type 1 replaces the current items instead of appending to them
    fun replaceData(mainData: List<SuggestResponse>, type: Int) {
        // Any other type value appends, so type 0 with 3 new items on a 5-item list gives 8 rows.
        // Only the backing list changes here, and rows redraw only after a separate notify call.
        if (type == 1) this.mainData.clear()
        this.mainData.addAll(mainData)
    }

    /**
     * It is inner so it can read mainData, and each instance remembers the row its holder last
     * bound.
     */
    inner class ResponseClickListener : View.OnClickListener {

        override fun onClick(v: View?) {
            if (v != null) {
                // Only linkContainer is wired to this listener, and any other id is ignored.
                when (v.id) {
                    R.id.linkContainer -> {
                        sendData.onSuggestResponse(mainData[position], ResponseAction.LINK)
                    }
                    else -> return
                }
            }
        }


        /**
         * This stays 0 until the first bind, and a click before that would report the item at
         * index 0.
         */
        private var position = 0
        fun setPosition(b: Int) {
            position = b

        }

    }

    class DataViewHolder(itemView: View, private val clickListener: ResponseClickListener) :
        RecyclerView.ViewHolder(itemView) {
        /**
         * LazyThreadSafetyMode.NONE skips locking, and each findViewById runs once, on first
         * access.
         */
        private val messageText: TextView by lazy(LazyThreadSafetyMode.NONE) {
            itemView.findViewById(R.id.message)
        }
        private val otherIcon: ImageView by lazy(LazyThreadSafetyMode.NONE) {
            itemView.findViewById(R.id.other_icon)
        }
        private val companyIcon: ImageView by lazy(LazyThreadSafetyMode.NONE) {
            itemView.findViewById(R.id.company_icon)
        }
        private val bubble: View by lazy(LazyThreadSafetyMode.NONE) {
            itemView.findViewById(R.id.bubble)
        }
        private val companyLayout: View by lazy(LazyThreadSafetyMode.NONE) {
            itemView.findViewById(R.id.company_layout)
        }
        private val otherLayout: View by lazy(LazyThreadSafetyMode.NONE) {
            itemView.findViewById(R.id.other_layout)
        }
        private val linkText: TextView by lazy(LazyThreadSafetyMode.NONE) {
            itemView.findViewById(R.id.linkMessage)
        }
        private val linkImage: ImageView by lazy(LazyThreadSafetyMode.NONE) {
            itemView.findViewById(R.id.linkImage)
        }
        private val linkContainer: View by lazy(LazyThreadSafetyMode.NONE) {
            itemView.findViewById(R.id.linkContainer)
        }

        init {
            // Touching linkContainer here forces its lookup, so the listener is attached at
            // construction, before any bind.
            linkContainer.setOnClickListener(clickListener)
        }

        /**
         * The string is upper-cased and matched to a LinkType constant name. A string with no
         * match, such as "foo", makes valueOf throw, so ic_link is kept.
         */
        private fun resolveLinkIcon(linkType: String): Int {
            var icon = R.drawable.ic_link
            try {
                icon = LinkType.valueOf(linkType.uppercase()).resources()
            } catch (e: Exception) {
            }
            return icon
        }
        fun bind(item: SuggestResponse) {
            messageText.text = item.response
            // This points the holder's listener at the row now shown, so a later tap reports this
            // item.
            clickListener.setPosition(adapterPosition)
            // Every value other than the company one, null included, gets the received styling.
            when (item.response_from) {
                ResponseFrom.COMPANY.get() -> {
                    otherIcon.visibility = View.GONE
                    companyIcon.visibility = View.VISIBLE
                    companyLayout.visibility = View.VISIBLE
                    otherLayout.visibility = View.GONE
                    bubble.setBackgroundResource(R.drawable.out_going)
                }
                else -> {
                    otherIcon.visibility = View.VISIBLE
                    companyIcon.visibility = View.GONE
                    companyLayout.visibility = View.GONE
                    otherLayout.visibility = View.VISIBLE
                    bubble.setBackgroundResource(R.drawable.received)
                }

            }
            linkText.text = item.link_message
            // A link shows only on company rows whose link_type differs from LinkType.NONE. Rows
            // from the other side never show one, whatever their link_type.
            if (item.response_from == ResponseFrom.COMPANY.get() && item.link_type != LinkType.NONE.type()) {
                linkContainer.visibility = View.VISIBLE
                Glide.with(itemView.context).load(resolveLinkIcon(item.link_type)).into(linkImage)
            } else {
                linkContainer.visibility = View.GONE
            }

        }

    }

    /**
     * A fresh listener per holder keeps each holder's stored position separate.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ) = DataViewHolder(
        LayoutInflater.from(parent.context).inflate(
            R.layout.row_response, parent, false
        ),ResponseClickListener()
    )

    override fun getItemCount(): Int = mainData.size

    override fun onBindViewHolder(holder: DataViewHolder, position: Int) =
        holder.bind(mainData[position])


}
