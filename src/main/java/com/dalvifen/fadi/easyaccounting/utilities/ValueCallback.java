/*
 * Callback interface with two methods: one takes a string, the other takes three int values.
 */
package com.dalvifen.fadi.easyaccounting.utilities;

public interface ValueCallback {
    void onText(String userName);
    void onValues(int minLength, int maxLength,int maxDecLength);
}
