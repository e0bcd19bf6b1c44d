/*
 * Callback interface that delivers a SuggestResponse together with a ResponseAction, so the
 * implementer receives both values in one call.
 */
package com.dalvifen.fadi.easyaccounting.suggests.ui.main.adapter;

import com.dalvifen.fadi.easyaccounting.suggests.data.model.SuggestResponse;
import com.dalvifen.fadi.easyaccounting.suggests.utils.ResponseAction;

public interface SuggestResponseListener {
    void onSuggestResponse(SuggestResponse response, ResponseAction action);
}
