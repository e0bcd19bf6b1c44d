package com.dalvifen.fadi.easyaccounting

/**
 * The kinds of Excel import; MAT matches CoEngine.importMaterials.
 */
enum class ExcelImportType {
    BELL,
    MAT,
    PRICE
}
