/*
 * Declares three role category constants: Public, Bell and Kaid.
 */
package com.dalvifen.fadi.easyaccounting.usermangment.data

enum class RoleCat {
    Public, Bell, Kaid
}
