/*
 * Plain mutable holder of a key with value, unit and note strings.
 */
package com.dalvifen.fadi.easyaccounting;

public class KeyValueRecord {
    public String key;

    public String value;
    public String unit;
    public String note;
}
