/*
 * Binder that carries one LedgerRow, fixed at construction, so a client holding this binder can
 * fetch it through getService.
 */
package com.dalvifen.fadi.easyaccounting.utilities;

import android.os.Binder;

import model.LedgerRow;

public class ServiceBinder extends Binder {

    private final LedgerRow service;

    public ServiceBinder(LedgerRow service) {
        this.service = service;
    }

    public LedgerRow getService() {
        return this.service;
    }
}
