/*
 * get() returns the explicit code, not the ordinal: PROBLEM 2, SUGGEST 1.
 */
package com.dalvifen.fadi.easyaccounting.suggests.utils

enum class SuggestType(private val type:Int){
    PROBLEM(2),
    SUGGEST(1);

    fun get(): Int = type
}
