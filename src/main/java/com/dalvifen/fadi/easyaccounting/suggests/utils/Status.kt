/*
 * Three plain states, success, error and loading, without data.
 */
package com.dalvifen.fadi.easyaccounting.suggests.utils

enum class Status{
    SUCCESS,
    ERROR,
    LOADING
}
