package com.dalvifen.fadi.easyaccounting.pdfreports.shared;

/**
 * Relative column widths for item rows; Name (4.5) gets 4.5 times the width of No (1).
 */
public enum HeaderWeight$BellItem {
        No(1f),
        Name(4.5f),
        NameEng(3f),
        Qty(1.5f),
        Unit(1.2f),
        Price(1.5f),
        Total(2f),
        Note(4f),
        Image(3f),
        NoteWithEngName(2f);

        private final float value;

        HeaderWeight$BellItem(float value) {
            this.value = value;
        }

        public float get() {
            return value;
        }
    }
