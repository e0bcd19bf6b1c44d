package com.dalvifen.fadi.easyaccounting.fixData;

/**
 * A fix reports its item count at start, then the index of the item it has reached, then completion.
 */
public interface FixDataCallback {
    void onFixStarted(int totalItems);

    void onFixProgress(int index);

    void onFixFinished();
}
