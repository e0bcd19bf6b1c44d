package model;

import android.content.Context;

import com.dalvifen.fadi.easyaccounting.bells.BellTaxInfo;

public class Bell {
    Context context;

    public Bell(Context context) {
        this.context = context;
    }

    public Bell(Bell src) {
    }

    public Integer id;
    public String type, num1, date, time, accountId, accountName, accountCashId, accountCashName,
            curId, curName, curOper, isCash, cashValue, addDiscount, addDiscountType, addDiscountValue,
            decs, note, reserved, reservedText, status;
    public Double total;
    public BellTaxInfo extend;
}
