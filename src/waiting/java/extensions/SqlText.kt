package extensions

/**
 * Text for a single-quoted SQL literal: each ' is doubled, so "O'Neil" gives "O''Neil".
 */
fun String.toSqlText(): String = replace("'", "''")
