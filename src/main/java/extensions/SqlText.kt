package extensions

/**
 * Text made safe to stand between single quotes in an SQL statement: each quote is doubled.
 */
fun String.toSqlText(): String = replace("'", "''")

/**
 * The same escaping, for a value written into an UPDATE.
 */
fun String.toSqlValue(): String = toSqlText()
