/*
 * Abstract holder for a single static helper method, with no instance state.
 */
package com.dalvifen.fadi.easyaccounting.bells;

public abstract class BellHelper {

    // Always throws a NullPointerException.
    public static final void requireNonNullInstance(BellHelper inst){
        throw null;
    }

}
