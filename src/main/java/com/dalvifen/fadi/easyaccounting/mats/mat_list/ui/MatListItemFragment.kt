/*
 * Shows a paged, searchable list of materials that can be narrowed by a horizontal strip of
 * material groups. onViewCreated sets up the header, the item adapter, the controller, the first
 * load, the group strip and the scroll listener, in that order. The controller's callback appends
 * each loaded page to the adapter's list. Picking a group, or calling search, passes the current
 * parentId to the controller and reloads the list from the start. Rows can open a material flow
 * screen, open a notes list, or hand the item to onSelectOne.
 */
package com.dalvifen.fadi.easyaccounting.mats.mat_list.ui

import accountlist.AccountListController
import app.matlist.MatListItem
import app.matlist.MatListSearchAndOrderOption
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvifen.fadi.easyaccounting.R
import com.dalvifen.fadi.easyaccounting.TempStore
import com.dalvifen.fadi.easyaccounting.mat_flow_search
import com.dalvifen.fadi.easyaccounting.notes.NoteListLauncher
import com.dalvifen.fadi.easyaccounting.notes.RelatedTable
import com.dalvifen.fadi.easyaccounting.pos.PosParentAdapter
import com.dalvifen.fadi.easyaccounting.premium.upgrade_class.ObjectKey
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import model.Material
import model.MaterialGroup

class MatListItemFragment(
    private val options: MatListItemFragmentOption = MatListItemFragmentOption(),
    private val onFragmentReady: () -> Unit = {},
    val onSelectOne: (MatListItem) -> Unit = {},
    private val onSelectMany: (List<MatListItem>) -> Unit = {}
) : Fragment() {
    // These getters look the view up on every access through requireView, so they work only while
    // the fragment's view exists.
    private val actionView: TextView get() = requireView().findViewById(R.id.action_view)
    private val itemsRecycler: RecyclerView get() = requireView().findViewById(R.id.items_recycler)
    private val titleView: TextView get() = requireView().findViewById(R.id.title_view)
    private val parentsRecycler: RecyclerView get() = requireView().findViewById(R.id.parents_recycler)

    private lateinit var layoutManager: LinearLayoutManager

    private lateinit var matListController: AccountListController

    private lateinit var matListItemAdapter: MatListItemAdapter
    private var searchJob: Job? = null

    private lateinit var adapterParent: PosParentAdapter
    private lateinit var parents: List<MaterialGroup>
    // Stays 0 until a group is picked, and is copied into every search option.
    private var parentId = 0

    // The adapter is cleared first because the controller callback appends to adapter.items;
    // without the clear, a reload would add its rows after the old ones.
    private fun resetAndLoad() {
        matListItemAdapter.items = emptyList()
        matListController.reset()
        matListController.load(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_mat_search_list, container, false)
    }

    private fun setupHeader() {
        if (!options.showSubmitButton) {
            actionView.visibility = View.GONE
        } else {
            actionView.setOnClickListener(::onActionClick)
        }

        options.header?.let {
            titleView.text = it
        } ?: run {
            titleView.visibility = View.GONE
        }
    }

    private fun onActionClick(view: View) {}

    private fun loadMore() {
        matListController.load()
    }

    private fun setupParents() {
        val context = requireContext()
        parents = MaterialGroup(context).loadAllWithAll()
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        parentsRecycler.layoutManager = layoutManager
        adapterParent = PosParentAdapter(parents) { parent ->
            parentId = parent.parentId.toInt()
            // The list is reloaded right away, then search reloads it again with the new group.
            resetAndLoad()
            search()
        }
        parentsRecycler.adapter = adapterParent
        adapterParent.notifyDataSetChanged()
    }

    private fun setupController() {

        matListController =
            AccountListController(requireActivity()) { items, isReset ->
                val start = matListItemAdapter.items.size
                val updateList = matListItemAdapter.items.toMutableList()
                updateList.addAll(items)
                matListItemAdapter.items = updateList

                // When isReset is true the whole list is refreshed, because the old rows may have
                // been replaced.
                if (isReset) {
                    matListItemAdapter.notifyDataSetChanged()
                } else {
                    matListItemAdapter.notifyItemRangeInserted(
                        start,
                        items.size
                    )
                }
            }
    }

    private fun setupScrollListener() {
        itemsRecycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                val visibleItemCount = layoutManager.getChildCount()
                val totalItemCount = layoutManager.getItemCount()
                val pastVisiblesItems = layoutManager.findFirstVisibleItemPosition()


                // Fires once the last row is on screen: with the first visible row at 15, 5 rows
                // visible and 20 in total, 15 + 5 >= 20 triggers a load. The >= 0 check skips the
                // -1 that is returned when no row is visible.
                if (visibleItemCount + pastVisiblesItems >= totalItemCount && pastVisiblesItems >= 0) {
                    // Posting runs the load after the scroll callback returns, not during it.
                    recyclerView.post {
                        loadMore()
                    }
                }
            }
        })
    }

    private fun setupRecyclerView() {
        itemsRecycler.layoutManager = layoutManager

        matListItemAdapter = MatListItemAdapter(
            emptyList(),
            options,
            { _, item -> openItemFromList(item) },
            { _, item ->
                val note = NoteListLauncher(
                    requireContext(),
                    RelatedTable.MATERIAL,
                    item.displayName,
                    item.id,
                    item.displayName
                )
                note.launch()
            },
            { _, item -> onSelectOne(item) }
        )

        itemsRecycler.adapter = matListItemAdapter
    }

    private fun openItemFromList(item: MatListItem) {
        val material = Material(requireContext())
        material.id = item.id
        material.name = item.displayName
        // The material is stored under the getMat key name before the activity is started.
        TempStore.put(material, ObjectKey.getMat.name)

        startActivity(
            Intent(
                requireContext(),
                mat_flow_search::class.java
            )
        )
    }

    fun search(
        searchOption: MatListSearchAndOrderOption = MatListSearchAndOrderOption(),
        isWithDebounce: Boolean = false
    ) {
        // Cancelling the previous job means only the latest request runs; with debounce, each new
        // call within 1500 ms restarts the wait.
        searchJob?.cancel()
        searchJob = MainScope().launch {
            if (isWithDebounce) delay(1500)
            // copy replaces any parentId in the given option with the fragment's current group.
            matListController.search(searchOption.copy(parentId = parentId))
            resetAndLoad()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // Created here because setupRecyclerView and setupScrollListener both use this instance.
        layoutManager = LinearLayoutManager(requireActivity())

        setupHeader()
        setupRecyclerView()
        onFragmentReady()
        // The controller must exist before resetAndLoad; the adapter, created earlier, must exist
        // before the controller's callback runs.
        setupController()
        resetAndLoad()
        setupParents()
        setupScrollListener()
    }

    override fun onDestroyView() {
        // MainScope is not tied to the fragment's lifecycle, so a pending search is cancelled here
        // to keep it from running after the view is gone.
        searchJob?.cancel()
        searchJob = null
        super.onDestroyView()
    }
}
