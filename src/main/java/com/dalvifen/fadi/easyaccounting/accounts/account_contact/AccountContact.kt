package com.dalvifen.fadi.easyaccounting.accounts.account_contact

data class AccountContact(
    val id: Int?, // null for a contact that is not stored yet
    val accountId: Int,
    val whatsapp: String?,
    val email: String?,
    val city: String?,
    val town: String?,
    val map: String?,
    val fullAddress: String?
)
