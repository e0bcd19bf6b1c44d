/*
 * Declares the two label groupings, Bell and Bound, as enum constants.
 */
package com.dalvifen.fadi.easyaccounting.names

enum class LabelGrouped {
    Bell,
    Bound
}
