/*
 * Callback told which DbName changed.
 */
package com.dalvifen.fadi.easyaccounting.changedb;

public interface DbChangeListener {
    void onDbChange(DbName db);

}
