package com.dalvifen.fadi.easyaccounting.pdfreports.shared;

/**
 * Same scheme with tax columns; widths are ratios, so only proportions among the columns used
 * matter.
 */
public enum HeaderWeight$BellItemTax {
        No(1f),
        Name(3.5f),
        NameEng(3f),
        Qty(1.7f),
        Price(1.5f),
        PriceWithTax(1.5f),
        Total(1.8f),
        TotalWithTax(1.8f),
        Note(2.5f),
        NoteWithEngName(2f);

        private final float value;

        HeaderWeight$BellItemTax(float value) {
            this.value = value;
        }

        public float get() {
            return value;
        }
    }
