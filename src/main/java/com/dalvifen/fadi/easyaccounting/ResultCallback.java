/*
 * Delivers either a string result with its request code, or a raw item list.
 */
package com.dalvifen.fadi.easyaccounting;

import java.util.ArrayList;

public interface ResultCallback {
    void onResult(String data, int requestCode);

    void onItems(ArrayList items);
}
