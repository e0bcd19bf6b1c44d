/*
 * Pairs each error kind with a fixed user-facing message and a numeric code, read back through
 * message() and code().
 */
package com.dalvifen.fadi.easyaccounting.suggests.utils

enum class ErrorType(private val message: String, private val code: Int){
    Timeout("لا يوجد اتصال المخدم",404),
    ServerError(" يرجى عمل تسجيل خروج ثم دخول مرة اخرى ، مشكلة في المخدم",500);

    fun code(): Int = code

    fun message(): String = message
}
