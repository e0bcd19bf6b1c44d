package com.dalvifen.fadi.easyaccounting.gain;

import com.dalvifen.fadi.easyaccounting.ResultCallback;

import java.util.List;

/**
 * Supplies gain rows, either returned directly or loaded into a list, with results reported
 * through the callback.
 */
public interface GainDataSource {

    List fetchGainRows(
            boolean filterByDate,
            ResultCallback callback
    );

    void loadGainRows(
            final List completeData,
            final ResultCallback callback
    );
}
