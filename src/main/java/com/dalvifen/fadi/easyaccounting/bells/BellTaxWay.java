/*
 * Two tax ways, stored by name; loading defaults to B2C.
 */
package com.dalvifen.fadi.easyaccounting.bells;

public enum BellTaxWay {
    B2B, B2C;
}
