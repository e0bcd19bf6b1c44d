/*
 * Declares the two user kinds, whose names UserRepository matches against the type column.
 */
package com.dalvifen.fadi.easyaccounting.usermangment.data

enum class UserType { Admin, User }
