/*
 * No-argument callback; MessageDialog runs onAction after OK has dismissed it.
 */
package com.dalvifen.fadi.easyaccounting;

public interface DialogCallback {
    void onAction();
}
