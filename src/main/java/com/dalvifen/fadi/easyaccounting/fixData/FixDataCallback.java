package com.dalvifen.fadi.easyaccounting.fixData;

/**
 * A fix reports its item count at start, then progress as a percentage, then completion.
 */
public interface FixDataCallback {
    void onFixStarted(int totalItems);

    void onFixProgress(int percent);

    void onFixFinished();
}
