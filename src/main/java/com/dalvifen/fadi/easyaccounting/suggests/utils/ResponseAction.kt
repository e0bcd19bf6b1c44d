/*
 * Two plain constants, LINK and NONE, carrying no data.
 */
package com.dalvifen.fadi.easyaccounting.suggests.utils

enum class ResponseAction {
    LINK,  NONE
}
