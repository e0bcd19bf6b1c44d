package com.dalvifen.fadi.easyaccounting.pdfreports.shared;

/**
 * Relative column widths of the PDF tables, one nested enum per table.
 */
public class HeaderWeight {

    /**
     * Relative column widths for item rows; Name (4.5) gets 4.5 times the width of No (1).
     */
    public enum BellItem {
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

            BellItem(float value) {
                this.value = value;
            }

            public float get() {
                return value;
            }
        }

    /**
     * Same scheme with tax columns; widths are ratios, so only proportions among the columns used
     * matter.
     */
    public enum BellItemTax {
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

            BellItemTax(float value) {
                this.value = value;
            }

            public float get() {
                return value;
            }
        }

    /**
     * Column ratios for bill totals; each value column (3) is twice its quantity column (1.5).
     */
    public enum BillTotal {
            No(1f),
            Name(4.5f),
            SumInValue(3f),
            SumInQty(1.5f),
            SumOutValue(3f),
            SumOutQty(1.5f);

            private final float value;

            BillTotal(float value) {
                this.value = value;
            }

            public float get() {
                return value;
            }
        }

    /**
     * Column ratios summing to 10.5, so Name takes 5.5/10.5, about 52% of the row.
     */
    public enum Debt {
            No(1f),
            Name(5.5f),
            Type(2f),
            Value(2f);

            private final float value;

            Debt(float value) {
                this.value = value;
            }

            public float get() {
                return value;
            }
        }

    /**
     * With all seven columns the ratios sum to 15, so AccountName (5) takes a third.
     */
    public enum MatMovement {
            No(1f),
            Date(2f),
            BillType(1.5f),
            BillNo(1.7f),
            AccountName(5f),
            Price(2f),
            Qty(1.8f);

            private final float value;

            MatMovement(float value) {
                this.value = value;
            }

            public float get() {
                return value;
            }
        }

    /**
     * With all seven columns the sum is 17.5; AccountName and Note each get 4/17.5, about 23%.
     */
    public enum PaymentAllWeight {
            No(1f),
            Date(2f),
            AccountName(4f),
            KaidType(2f),
            KaidNum(1.5f),
            Value(3f),
            Note(4f);

            private final float value;

            PaymentAllWeight(float value) {
                this.value = value;
            }

            public float get() {
                return value;
            }
        }

    /**
     * Column ratios summing to 8, so Name (5) takes 62.5% of the row.
     */
    public enum PublicList {
            No(1f),
            Name(5f),
            Value(2f);

            private final float value;

            PublicList(float value) {
                this.value = value;
            }

            public float get() {
                return value;
            }
        }

    /**
     * Column ratios summing to 8.5; Name gets 5.5/8.5, about 65% of the row.
     */
    public enum QuareVoWeight {
            No(1f),
            Name(5.5f),
            Bill(2f);

            private final float value;

            QuareVoWeight(float value) {
                this.value = value;
            }

            public float get() {
                return value;
            }
        }

    /**
     * With all seven columns the sum is 23.5; Type (5) gets about 21% of the row.
     */
    public enum StatementNormalItem {
            No(1.5f),
            Date(3f),
            Type(5f),
            Debit(3f),
            Credit(3f),
            Balance(3.5f),
            Note(4.5f);

            private final float value;

            StatementNormalItem(float value) {
                this.value = value;
            }

            public float get() {
                return value;
            }
        }

    /**
     * With all eight columns the sum is 27; Name (5) gets about 18.5% of the row.
     */
    public enum StoreReport {
            No(1.5f),
            ItemNum(4f),
            Name(5f),
            Qty(2.5f),
            Unit(2f),
            Price(3f),
            Total(4.5f),
            Image(4.5f);
            private final float value;

            StoreReport(float value) {
                this.value = value;
            }

            public float get() {
                return value;
            }
        }

}
