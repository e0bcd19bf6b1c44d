/*
 * Single-method callback that passes one double value to its listener.
 */
package com.dalvifen.fadi.easyaccounting.bells;

public interface ValueCallback {
    void onValueChanged(double value);
}
