/*
 * Callback through which a selected OfferData item is passed to its listener.
 */
package com.dalvifen.fadi.easyaccounting.offers.ui;

import offerdata.OfferData;

public interface OfferSelectListener {
    public abstract void onOfferSelected(OfferData offer);
}
