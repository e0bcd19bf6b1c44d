package com.dalvifen.fadi.easyaccounting.gain

/**
 * One row of the profit lists: a material, group, account or bill with its summed gain and cost.
 */
class GainRow(
    @JvmField var id: Int? = null,
    @JvmField var name: String? = null,
    @JvmField var gain: Double = 0.0,
    @JvmField var cost: Double = 0.0
)
