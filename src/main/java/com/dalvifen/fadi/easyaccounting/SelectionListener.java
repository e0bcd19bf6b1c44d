/*
 * Declares one callback that receives a single selected Material item.
 */
package com.dalvifen.fadi.easyaccounting;

import model.Material;

public interface SelectionListener {
    void onSelected(final Material item);
}
