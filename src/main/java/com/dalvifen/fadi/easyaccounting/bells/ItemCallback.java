/*
 * Reports a selected bell item together with an integer quantity.
 */
package com.dalvifen.fadi.easyaccounting.bells;

import com.dalvifen.fadi.easyaccounting.DbClass.BellItem;

public interface ItemCallback {
    void onItemSelected(int qty, BellItem item);
}
