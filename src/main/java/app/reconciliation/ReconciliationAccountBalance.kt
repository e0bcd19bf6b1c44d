/*
 * Holds one account's balance as a value object whose equals and hashCode both cover accountId and
 * balance, so two instances with the same account and balance compare equal.
 */
package app.reconciliation

class ReconciliationAccountBalance(
    val accountId: Int,
    val balance: Double
) {


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ReconciliationAccountBalance) return false

        if (accountId != other.accountId) return false
        // compareTo gives a total order on doubles in which NaN equals itself, which keeps equals
        // consistent with Double.hashCode below.
        if (balance.compareTo(other.balance) != 0) return false

        return true
    }

    override fun hashCode(): Int {
        var result = accountId
        result = 31 * result + balance.hashCode()
        return result
    }

    override fun toString(): String {
        return "ReconciliationAccountBalanceItem(accountId=$accountId, balance=$balance)"
    }
}
