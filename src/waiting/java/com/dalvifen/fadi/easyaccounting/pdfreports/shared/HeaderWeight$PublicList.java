package com.dalvifen.fadi.easyaccounting.pdfreports.shared;

/**
 * Column ratios summing to 8, so Name (5) takes 62.5% of the row.
 */
public enum HeaderWeight$PublicList {
        No(1f),
        Name(5f),
        Value(2f);

        private final float value;

        HeaderWeight$PublicList(float value) {
            this.value = value;
        }

        public float get() {
            return value;
        }
    }
