package com.dalvifen.fadi.easyaccounting.pdfreports.shared;

/**
 * With all seven columns the ratios sum to 15, so AccountName (5) takes a third.
 */
public enum HeaderWeight$MatMovement {
        No(1f),
        Date(2f),
        BillType(1.5f),
        BillNo(1.7f),
        AccountName(5f),
        Price(2f),
        Qty(1.8f);

        private final float value;

        HeaderWeight$MatMovement(float value) {
            this.value = value;
        }

        public float get() {
            return value;
        }
    }
