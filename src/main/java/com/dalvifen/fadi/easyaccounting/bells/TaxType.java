/*
 * Tax modes; stored by name in tax_type and parsed with valueOf.
 */
package com.dalvifen.fadi.easyaccounting.bells;

public enum TaxType {
    none, normal, price_included;
}
