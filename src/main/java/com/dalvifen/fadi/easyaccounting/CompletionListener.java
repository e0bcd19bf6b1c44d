/*
 * Callback that delivers a result object with its PV.METHODS event.
 */
package com.dalvifen.fadi.easyaccounting;

public interface CompletionListener {
    void GetComplete(Object result, PV.METHODS event);
}
