/*
 * Loads and stores the offer options of a bill in tbl_offer_option. It maps OfferData fields to
 * columns with different names, for example intro to offerHeader and salutation to accountString.
 * findByBillId returns the lowest-id row for a bill, or null. save inserts when the id is 0 and
 * updates that row otherwise. Both pass exceptions to PV.reportError instead of throwing them.
 */
package app.offer

import android.content.ContentValues
import android.content.Context
import com.dalvifen.fadi.easyaccounting.DatabaseHelper
import com.dalvifen.fadi.easyaccounting.PV
import offerdata.OfferData

class OfferOptionDao(private val context: Context) {

    companion object

    private val db = DatabaseHelper.getInstance(context).getDatabase()
    /**
     * The id is not put into the values, so an update never rewrites it. The two flags are stored
     * as the strings "1" and "0", and findByBillId reads them back with getInt(...) == 1.
     */
    private fun OfferData.toContentValues(): ContentValues {
        return ContentValues().apply {
            put("bill_id", billId)
            put("offerFooter", footer)
            put("offerCondition", note)
            put("offerHeader", intro)
            put("accountString", salutation)
            put("expire" , date)
            put("showAccountAddressMobile", if (showInPrefs) "1" else "0")
            put("show_vat", if (isChecked) "1" else "0")

        }
    }
    fun findByBillId(bill_id: Int): OfferData? {
        var bell: OfferData? = null

        try {
            // bill_id is placed straight into the SQL text. ORDER BY id ASC with LIMIT 1 picks the
            // earliest row when a bill has more than one.
            val sql = """
SELECT id as id ,
       expire as expire ,
       bill_id as bill_id,
       accountString as accountString ,
       offerHeader as offerHeader ,
       offerCondition as  offerCondition,
       offerFooter as  offerFooter,
       show_vat as  show_vat,
       showAccountAddressMobile as showAccountAddressMobile
  FROM tbl_offer_option
  WHERE bill_id = $bill_id
   ORDER BY id ASC
  LIMIT 1

                """.trimIndent()

            val cursor = db.rawQuery(sql)
            if (cursor.moveToFirst()) {
                // Because of LIMIT 1 this loop runs at most once, so bell ends up holding either
                // that single row or null.
                while (!cursor.isAfterLast) {
                    val id = cursor.getInt(cursor.getColumnIndexOrThrow("id"))
                    val billId = cursor.getInt(cursor.getColumnIndexOrThrow("bill_id"))

                    val paytime = cursor.getString(cursor.getColumnIndexOrThrow("expire"))
                    val accountString = cursor.getString(cursor.getColumnIndexOrThrow("accountString"))
                    val offerHeader = cursor.getString(cursor.getColumnIndexOrThrow("offerHeader"))
                    val offerCondition = cursor.getString(cursor.getColumnIndexOrThrow("offerCondition"))
                    val offerFooter = cursor.getString(cursor.getColumnIndexOrThrow("offerFooter"))
                    // Any stored value other than 1, such as 0 or 2, reads as false.
                    val showAccountAddressMobile =cursor.getInt(cursor.getColumnIndexOrThrow("showAccountAddressMobile")) == 1
                    val show_vat =cursor.getInt(cursor.getColumnIndexOrThrow("show_vat")) == 1

                    bell = OfferData(
                        id = id,
                        billId = billId,
                        date = paytime,
                        salutation=accountString,
                        intro = offerHeader,
                        note=offerCondition,
                        footer=offerFooter,

                        showInPrefs=showAccountAddressMobile,
                        isChecked = show_vat

                    )

                    cursor.moveToNext()
                }
            }

            cursor.close()
        } catch (e: Exception) {
            PV.reportError(e.toString())
        }
        return bell
    }

    /**
     * Returns whatever insertRow or updateRowById returns. It returns 0 when either of them
     * throws.
     */
    fun save(offerOption: OfferData):Int {
        val values = offerOption.toContentValues()
var  resultId=0
        try {
             resultId = if (offerOption.id == 0) {
                db.insertRow("tbl_offer_option", values)

            } else {
                db.updateRowById("tbl_offer_option", values, offerOption.id)
            }
        }
        catch ( e:Exception){
            PV.reportError(e.toString())
        }

        return resultId
    }




}
