package com.dalvifen.fadi.easyaccounting.gain;

import com.dalvifen.fadi.easyaccounting.ResultCallback;

import java.util.List;

/**
 * Supplies gain rows, either returned directly or loaded into a list, with results reported
 * through the callback.
 */
public interface GainDataSource {

    List<String> repairGains(
            boolean filterByDate,
            ResultCallback callback
    );

    void calculateGains(
            final List<String> completeData,
            final ResultCallback callback
    );
}
