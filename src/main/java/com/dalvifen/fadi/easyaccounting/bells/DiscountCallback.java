/*
 * Reports a discount amount, its type, and whether it is a percentage.
 */
package com.dalvifen.fadi.easyaccounting.bells;

public interface DiscountCallback {
    void onDiscount(double amount, DiscountType discountType, boolean isPercent);
}
