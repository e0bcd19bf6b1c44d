/*
 * Callback interface with a single no-argument method, onDone.
 */
package com.dalvifen.fadi.easyaccounting.utilities;

public interface SimpleCallback {
    void onDone();
}
