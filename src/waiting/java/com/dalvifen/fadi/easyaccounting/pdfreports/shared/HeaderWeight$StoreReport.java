package com.dalvifen.fadi.easyaccounting.pdfreports.shared;

/**
 * With all eight columns the sum is 27; Name (5) gets about 18.5% of the row.
 */
public enum HeaderWeight$StoreReport {
        No(1.5f),
        ItemNum(4f),
        Name(5f),
        Qty(2.5f),
        Unit(2f),
        Price(3f),
        Total(4.5f),
        Image(4.5f);
        private final float value;

        HeaderWeight$StoreReport(float value) {
            this.value = value;
        }

        public float get() {
            return value;
        }
    }
