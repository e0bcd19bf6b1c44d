package app.report.matmovement

import model.BellItem2

/**
 * The movement report of one material as the movement screen shows it: the currency it is shown
 * in (the report's description), the start date, the material, the totals as displayed and the
 * movement rows.
 */
class MatMovementReportData(
    val description: String,
    val fromDate: String,
    val materialName: String,
    val qtyIn: String,
    val qtyOut: String,
    val inValue: String,
    val outValue: String,
    val balance: String,
    val gain: String,
    val movements: List<BellItem2>
)
