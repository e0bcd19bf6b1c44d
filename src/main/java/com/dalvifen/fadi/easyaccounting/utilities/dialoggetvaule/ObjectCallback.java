/*
 * Callback interface whose get method accepts any Object, leaving the concrete type to the caller.
 */
package com.dalvifen.fadi.easyaccounting.utilities.dialoggetvaule;

public interface ObjectCallback {
    void get(Object object);
}
