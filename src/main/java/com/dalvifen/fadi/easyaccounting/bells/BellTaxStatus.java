/*
 * Two states a bill's tax record can hold, stored by name in tax_status.
 */
package com.dalvifen.fadi.easyaccounting.bells;

public enum BellTaxStatus {
    saved/*محفوظة*/, taxed/*مضرابة*/;

}
