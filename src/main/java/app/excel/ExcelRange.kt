package app.excel

/**
 * The number of rows written so far to the sheet at rowIndex (a sheet's index in its workbook).
 */
class ExcelRange(val rowIndex: Int, var count: Int)
