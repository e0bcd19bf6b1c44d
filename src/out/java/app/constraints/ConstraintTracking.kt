package app.constraints

import androidx.work.Logger
import androidx.work.impl.utils.futures.a_2
import androidx.work.k_2

val tag: String = Logger.tagWithPrefix("ConstraintTrkngWrkr")

/**
 * Both entry points return whatever p reports; they differ only in which k_2.a_2 value they pass.
 */
fun isFirstConstraintMet(controller: a_2<k_2.a_2>): Boolean {
    return checkFirstConstraint(controller)
}

fun isSecondConstraintMet(controller: a_2<k_2.a_2>): Boolean {
    return checkSecondConstraint(controller)
}

// Passes the first result value to the future
private fun checkFirstConstraint(controller: a_2<k_2.a_2>): Boolean {
    return controller.p(k_2.a_2.a())
}

// Passes the second result value to the future
private fun checkSecondConstraint(controller: a_2<k_2.a_2>): Boolean {
    return controller.p(k_2.a_2.b())
}
