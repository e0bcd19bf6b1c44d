/*
 * Picks the account list's sort key, each with its own ascending flag.
 */
package app.accounts.list

sealed class OrderByType{
    data class Name(val ascending:Boolean): OrderByType()
    data class City(val ascending:Boolean): OrderByType()
    data class Town(val ascending:Boolean): OrderByType()
}
