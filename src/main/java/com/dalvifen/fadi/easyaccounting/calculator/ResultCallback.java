/*
 * Callback that receives a single result as a string.
 */
package com.dalvifen.fadi.easyaccounting.calculator;

public interface ResultCallback {
    void onResult(String result);
}
