package com.android.billingclient.api;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Part of the stand-in for Google Play Billing (see {@link BillingClient}): the store's record of
 * what this device's account has bought. It starts empty and nothing in the program or the
 * stand-in adds to it, so the store answers unpaid. Only tests may put a purchase here (built with
 * {@code new Purchase(json, signature)}) to try the program's paid path.
 */
public final class PlayStore {

    public static final List<Purchase> purchases = new CopyOnWriteArrayList<>();

    private PlayStore() {
    }
}
