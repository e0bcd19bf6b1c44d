/*
 * Passes the dual-entry dialog's completion on to the refreshCallback of the given EntryAdapter,
 * read at the moment onComplete runs.
 */
package com.dalvifen.fadi.easyaccounting.Apatpters;

 class DualKaidCallback implements com.dalvifen.fadi.easyaccounting.kaid.RefreshCallback {
    final EntryAdapter entryAdapter;

    DualKaidCallback(EntryAdapter entryAdapter) {
        this.entryAdapter = entryAdapter;
    }

    @Override
    public void onComplete() {
        entryAdapter.refreshCallback.onComplete();
    }
}
