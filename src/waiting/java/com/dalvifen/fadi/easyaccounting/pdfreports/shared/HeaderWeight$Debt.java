package com.dalvifen.fadi.easyaccounting.pdfreports.shared;

/**
 * Column ratios summing to 10.5, so Name takes 5.5/10.5, about 52% of the row.
 */
public enum HeaderWeight$Debt {
        No(1f),
        Name(5.5f),
        Type(2f),
        Value(2f);

        private final float value;

        HeaderWeight$Debt(float value) {
            this.value = value;
        }

        public float get() {
            return value;
        }
    }
