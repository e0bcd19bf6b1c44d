/*
 * Turns search and sort settings for the material list into SQL text. buildWhereClause gives extra
 * conditions that start with AND, so they can follow an existing WHERE. buildOrderClause gives the
 * ORDER BY expression. Both refer to tbl_mat columns and mat_qty.qty, so the caller's query must
 * expose those names.
 */
package app.matlist

import locale.LocaleResources

data class MatListSearchAndOrderOption(
    val storeId: Int? = null,
    val matName: String? = null,
    val orderByType: OrderByType = OrderByType.Name(true),
    val parentId: Int? = null
) {
    /**
     * Each space-separated word must match Name or NameEng. For example, "red bolt" gives two LIKE
     * groups joined by AND.
     */
    private fun buildNameFilter(searchString: String): String {
        return searchString
            .split(" ")
            // одинарные кавычки экранируются для SQL-литерала
            .map { it.replace("'", "''") }
            .map {  "(tbl_mat.Name LIKE '%$it%' OR tbl_mat.NameEng LIKE '%$it%')" }
            .joinToString(" AND ")
    }

    fun buildOrderClause(): String {
        // The direction is taken from the variant's isAscending flag. QuantityLowLimit sorts by
        // stock minus CountAsk.
        return when (orderByType) {
            is OrderByType.Name ->
                "TRIM(tbl_mat.Name) ${if (orderByType.isAscending) "ASC" else "DESC"}"
            is OrderByType.SecondName ->
                "TRIM(tbl_mat.PrintName) ${if (orderByType.isAscending) "ASC" else "DESC"}"
            is OrderByType.Quantity ->
                "mat_qty.qty ${if (orderByType.isAscending) "ASC" else "DESC"}"
            is OrderByType.QuantityLowLimit ->
                " (mat_qty.qty - tbl_mat.CountAsk) ${if (orderByType.isAscending) "ASC" else "DESC"}"

        }
    }

    /** Основное условие WHERE для списка материалов */
    fun buildWhereClause(): String {
        val conditions = mutableListOf<String>()

        // The name is normalized through LocaleResources before it is split into words.
        matName?.let {
            conditions.add(buildNameFilter(LocaleResources.normalize(it)))
        }

        // A parentId of 0 is treated like null, so no parent filter is added.
        if (parentId != null && parentId != 0) {
            conditions.add("tbl_mat.Parent = $parentId")
        }
        // Without conditions the result is empty. Otherwise the leading " AND " joins it onto the
        // caller's condition.
        val result = if (conditions.any { it.isNotEmpty() }) {
            " AND ${conditions.filter { it.isNotEmpty() }.joinToString(" AND ")}"
        } else ""

        return result
    }

    fun buildDefaultWhereClause(): String {
        val conditions = mutableListOf<String>()
        val result = if (conditions.any { it.isNotEmpty() }) {
            " AND ${conditions.filter { it.isNotEmpty() }.joinToString(" AND ")}"
        } else ""
        return result
    }



}
