package com.dalvifen.fadi.easyaccounting.pdfreports.shared;

/**
 * With all seven columns the sum is 23.5; Type (5) gets about 21% of the row.
 */
public enum HeaderWeight$StatementNormalItem {
        No(1.5f),
        Date(3f),
        Type(5f),
        Debit(3f),
        Credit(3f),
        Balance(3.5f),
        Note(4.5f);

        private final float value;

        HeaderWeight$StatementNormalItem(float value) {
            this.value = value;
        }

        public float get() {
            return value;
        }
    }
