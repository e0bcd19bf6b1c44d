package com.dalvifen.fadi.easyaccounting;

/**
 * Receives an untyped result together with the PV.METHODS event that produced it.
 */
public interface ResultCallback {
    void GetComplete(Object result, PV.METHODS event);
}
