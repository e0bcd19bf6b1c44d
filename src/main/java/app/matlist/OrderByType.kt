/*
 * Chooses the material list's sort column and direction. Each variant maps to one ORDER BY
 * expression.
 */
package app.matlist

sealed class OrderByType {
    data class Name(val isAscending: Boolean) : OrderByType()
    data class SecondName(val isAscending: Boolean) : OrderByType()
    data class Quantity(val isAscending: Boolean) : OrderByType()
    data class QuantityLowLimit(val isAscending: Boolean) : OrderByType()
}
