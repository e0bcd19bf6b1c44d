package com.dalvifen.fadi.easyaccounting.gain;

import com.dalvifen.fadi.easyaccounting.ResultCallback;

import java.util.List;

/**
 * Recalculates and saves the gains of sold materials (all of them, or only those without a gain
 * yet), with results reported through the callback.
 */
public interface GainDataSource {

    List<String> repairGains(
            boolean recalculateAll,
            ResultCallback callback
    );

    void calculateGains(
            final List<String> matIds,
            final ResultCallback callback
    );
}
