/*
 * No-argument completion callback; the fragments pass it to dialogs and relay it to their own
 * listener.
 */
package com.dalvifen.fadi.easyaccounting.kaid;

public interface RefreshCallback {
        void onComplete();
    }
