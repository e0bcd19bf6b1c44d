/*
 * Declares three constants, NONE, ADD and DIS, with no other members.
 */
package com.dalvifen.fadi.easyaccounting.bells

enum class DiscountType {
    NONE, ADD, DIS
}
