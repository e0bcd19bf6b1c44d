package com.dalvifen.fadi.easyaccounting.pdfreports.shared;

/**
 * Column ratios summing to 8.5; Name gets 5.5/8.5, about 65% of the row.
 */
public enum HeaderWeight$QuareVoWeight {
        No(1f),
        Name(5.5f),
        Bill(2f);

        private final float value;

        HeaderWeight$QuareVoWeight(float value) {
            this.value = value;
        }

        public float get() {
            return value;
        }
    }
