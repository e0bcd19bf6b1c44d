/*
 * Outcome passed to a listener's onResult; CoEngine only ever sends SUCCESS.
 */
package com.dalvifen.fadi.easyaccounting

enum class ProcessResult {
    SUCCESS,
    FAILED
}
