/*
 * A function object that throws NullPointerException when isNeedRestart is true and otherwise does
 * nothing.
 */
package com.dalvifen.fadi.easyaccounting.utilities

class RunAndRestartAction (private val isNeedRestart:Boolean,private val owner:EmptyBase) :
    () -> Unit {
    override fun invoke() {
        if (isNeedRestart) {
            throw NullPointerException()
        }
    }
}
