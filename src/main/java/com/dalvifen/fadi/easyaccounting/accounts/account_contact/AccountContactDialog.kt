/*
 * Shows an editable form for one account's contact details, prefilled from
 * AccountContactRepository, and writes it back on save. onViewCreated binds the views, then loads
 * the stored contact or, if there is none, only the account's address. It then fills two
 * horizontal chip rows from LocationRepository so that a tap copies a known city or town into its
 * field. Saving builds an AccountContact from the field text, hands it to the repository, reports
 * it through onFinish and closes the dialog; Close throws the edits away.
 */
package com.dalvifen.fadi.easyaccounting.accounts.account_contact

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvifen.fadi.easyaccounting.R
import com.dalvifen.fadi.easyaccounting.utilities.WidthRatioDialog

/**
 * accountId selects whose contact is read and written, and onFinish gets the contact only after it
 * has been saved.
 */
class AccountContactDialog(
    private val accountId: Int = 0,
    private val onFinish: (AccountContact) -> Unit = {}
) : WidthRatioDialog() {

    // These lateinit views are assigned in onViewCreated, so reading one before that, or after the
    // early dismiss on restore, throws.
    private lateinit var whatsappInput: EditText
    private lateinit var emailInput: EditText
    private lateinit var cityInput: EditText

    private lateinit var citiesRecycler: RecyclerView

    private lateinit var townInput: EditText
    private lateinit var townsRecycler: RecyclerView
    private lateinit var mapInput: EditText

    private lateinit var fullAddressInput: EditText

    private lateinit var saveButton: TextView

    private lateinit var closeButton: TextView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.account_contact_dialog, container, false)
        dialog?.setTitle("Account Contact Information")
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A dialog rebuilt by the system has lost its data and callback, so it closes.
        if (savedInstanceState != null) return dismiss()
        whatsappInput = view.findViewById(R.id.etWhatsapp)
        emailInput = view.findViewById(R.id.etEmail)
        cityInput = view.findViewById(R.id.etCity)
        citiesRecycler = view.findViewById(R.id.recyclerViewCities)
        townInput = view.findViewById(R.id.etTown)
        townsRecycler = view.findViewById(R.id.recyclerViewTowns)
        mapInput = view.findViewById(R.id.etMap)
        fullAddressInput = view.findViewById(R.id.etFullAddress)
        saveButton = view.findViewById(R.id.btnSave)
        closeButton = view.findViewById(R.id.btnClose)


        val repository = AccountContactRepository(requireContext(), accountId)
        // A null result means no contact row exists yet, which later makes the save insert a new
        // row instead of updating one.
        val existingContact = repository.loadContact()

        existingContact?.let {
            whatsappInput.setText(it.whatsapp)
            emailInput.setText(it.email)
            cityInput.setText(it.city)
            townInput.setText(it.town)
            mapInput.setText(it.map)
            fullAddressInput.setText(it.fullAddress)
        }
        // Without a contact row the address field is still filled, because the address is stored
        // on the account itself and not on the contact.
        if (existingContact == null){
            val fullAddress = repository.loadFullAddress()
            fullAddressInput.setText(fullAddress)
        }
        //  recyclerViews

        val locationRepo = LocationRepository(requireContext())
        val cities = locationRepo.getCities()
        val towns = locationRepo.getTowns()

        // Each chip tap overwrites the matching field, so the user can pick a city or town already
        // used by another contact instead of typing it.
        setUpRecyclerView(cities, citiesRecycler, cityInput)
        setUpRecyclerView(towns, townsRecycler, townInput)

        saveButton.setOnClickListener {
            // Field text is never null, so blank fields become empty strings. The id taken from
            // the loaded contact decides the write: null inserts, anything else updates that row.
            val contact = AccountContact(
                id = existingContact?.id,
                accountId = accountId,
                whatsapp = whatsappInput.text.toString(),
                email = emailInput.text.toString(),
                city = cityInput.text.toString(),
                town = townInput.text.toString(),
                map = mapInput.text.toString(),
                fullAddress = fullAddressInput.text.toString()
            )
            repository.saveContact(contact)
            // The callback runs after the write and before dismiss, so the caller receives exactly
            // the values that were saved.
            onFinish(contact)
            dismiss()
        }

        closeButton.setOnClickListener {
            dismiss()
        }
    }

    private fun setUpRecyclerView(
        items: List<String>,
        recyclerView: RecyclerView,
        editText: EditText
    ) {
        recyclerView.layoutManager = LinearLayoutManager(
            context,
            LinearLayoutManager.HORIZONTAL,
            false
        )
        recyclerView.adapter = ChipAdapter(items) { selectedItem ->
            editText.setText(selectedItem)
        }
    }
}
