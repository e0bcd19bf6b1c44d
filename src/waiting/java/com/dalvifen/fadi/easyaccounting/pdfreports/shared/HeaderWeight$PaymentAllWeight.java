package com.dalvifen.fadi.easyaccounting.pdfreports.shared;

/**
 * With all seven columns the sum is 17.5; AccountName and Note each get 4/17.5, about 23%.
 */
public enum HeaderWeight$PaymentAllWeight {
        No(1f),
        Date(2f),
        AccountName(4f),
        KaidType(2f),
        KaidNum(1.5f),
        Value(3f),
        Note(4f);

        private final float value;

        HeaderWeight$PaymentAllWeight(float value) {
            this.value = value;
        }

        public float get() {
            return value;
        }
    }
