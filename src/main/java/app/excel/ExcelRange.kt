package app.excel

/**
 * The next free row of one sheet: rowIndex is the sheet's index, count the number of rows written
 * so far, which is also the row the next write goes to.
 */
data class ExcelRange(val rowIndex: Int, var count: Int)
