/*
 * Single-method callback through which a ProcessResult is handed to a listener.
 */
package com.dalvifen.fadi.easyaccounting;

public interface ProcessResultListener {
    void onResult(ProcessResult result);
}
