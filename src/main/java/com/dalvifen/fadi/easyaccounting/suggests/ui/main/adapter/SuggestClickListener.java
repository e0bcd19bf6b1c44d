/*
 * Callback interface that passes one Suggest to its implementer through onSuggestClick.
 */
package com.dalvifen.fadi.easyaccounting.suggests.ui.main.adapter;

import com.dalvifen.fadi.easyaccounting.suggests.data.model.Suggest;

public interface SuggestClickListener {
    void onSuggestClick(Suggest suggest);
}
