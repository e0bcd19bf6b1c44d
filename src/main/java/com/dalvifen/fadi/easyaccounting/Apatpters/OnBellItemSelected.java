/*
 * Callback for a selected BellItem, with its position and a Boolean flag.
 */
package com.dalvifen.fadi.easyaccounting.Apatpters;

import com.dalvifen.fadi.easyaccounting.DbClass.BellItem;

public interface OnBellItemSelected {
    void onItemSelected(BellItem billItem, Integer position, Boolean val);
}
