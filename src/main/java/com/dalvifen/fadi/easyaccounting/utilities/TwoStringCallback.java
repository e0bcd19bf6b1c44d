/*
 * Callback interface whose single method receives two strings in one call.
 */
package com.dalvifen.fadi.easyaccounting.utilities;

public interface TwoStringCallback {
    void onStrings(String item1, String item2);
}
