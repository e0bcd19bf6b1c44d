package com.dalvifen.fadi.easyaccounting.pdfreports.shared;

/**
 * Column ratios for bill totals; each value column (3) is twice its quantity column (1.5).
 */
public enum HeaderWeight$BillTotal {
        No(1f),
        Name(4.5f),
        SumInValue(3f),
        SumInQty(1.5f),
        SumOutValue(3f),
        SumOutQty(1.5f);

        private final float value;

        HeaderWeight$BillTotal(float value) {
            this.value = value;
        }

        public float get() {
            return value;
        }
    }
