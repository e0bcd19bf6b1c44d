/*
 * get() returns the sender's numeric id: COMPANY is 1, USER is 2.
 */
package com.dalvifen.fadi.easyaccounting.suggests.utils

enum class ResponseFrom(private val type: Int){
    COMPANY(1),
    USER(2);

    fun get(): Int = type
}
