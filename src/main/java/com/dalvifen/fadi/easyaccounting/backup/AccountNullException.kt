/*
 * Exception type that carries only a message and adds no behaviour.
 */
package com.dalvifen.fadi.easyaccounting.backup

class AccountNullException(message: String) : Exception(message)
