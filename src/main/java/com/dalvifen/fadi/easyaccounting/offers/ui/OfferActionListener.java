/*
 * Callback that receives an offer record along with the database operation applied to it.
 */
package com.dalvifen.fadi.easyaccounting.offers.ui;

import offermodel.OfferRecord;

import com.dalvifen.fadi.easyaccounting.DbClass.DbOperationType;

public interface OfferActionListener {
    public abstract void onOfferAction(OfferRecord offer, DbOperationType operation);
}
