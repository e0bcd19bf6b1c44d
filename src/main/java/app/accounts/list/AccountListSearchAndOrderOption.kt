/*
 * Turns an optional search text and a sort choice into SQL fragments for an account query that
 * joins tbl_account with tbl_contact. searchClause gives a condition to add after an existing
 * WHERE, and orderClause gives the ORDER BY terms.
 */
package app.accounts.list

import locale.LocaleResources

data class AccountListSearchAndOrderOption(
    val name: String? = null,
    val orderByType:OrderByType=OrderByType.Name(true)
) {
    /**
     * Each space-separated word must match the name, town or city. For example, "ali rome" gives
     * two OR groups joined by AND.
     */
    private fun buildWordFilter(input: String): String {

        val words = input.split(" ")
        val parts = mutableListOf<String>()
        for (word in words) {
            // single quotes are doubled so the word stays inside the SQL string literal
            val safeWord = word.replace("'", "''")
            parts.add(
                "(tbl_account.name LIKE '%${safeWord}%' OR tbl_contact.town LIKE '%${safeWord}%' OR tbl_contact.city LIKE '%${safeWord}%')"
            )
        }
        return parts.joinToString(" AND ")

    }
    val orderClause: String
        get() {

        val orderFilter: MutableList<String> = mutableListOf()
        when(orderByType){
            is OrderByType.Name -> {
                orderFilter.add("TRIM(tbl_account.Name) ${if (orderByType.ascending) "ASC" else "DESC"}")
            }
            is OrderByType.City -> {
                orderFilter.add("TRIM(tbl_contact.city) ${if (orderByType.ascending) "ASC" else "DESC"}")
            }
            is OrderByType.Town -> {
                // Town sorts by city first, then by town within each city.
                orderFilter.add("TRIM(tbl_contact.city) ${if (orderByType.ascending) "ASC" else "DESC"}")
                orderFilter.add("TRIM(tbl_contact.town) ${if (orderByType.ascending) "ASC" else "DESC"}")
            }
        }
        return orderFilter.joinToString(" , ")
    }

    val searchClause: String
        get() {
            val whereClause = mutableListOf<String>()
            if (name != null) whereClause.add(buildWordFilter(LocaleResources.normalize(name)))
            // Begins with " AND " so it extends a condition already in place. With no name it
            // returns an empty string.
            return if (!whereClause.isNullOrEmpty() && whereClause.any { it.isNotEmpty() }) " AND ${whereClause.filter { it.isNotEmpty() }.joinToString(" AND ")}" else ""
        }
}
