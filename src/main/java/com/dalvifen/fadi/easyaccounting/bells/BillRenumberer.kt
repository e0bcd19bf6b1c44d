/*
 * Rewrites Num1 so that the bills of each Type are numbered 1, 2, 3 and so on in ascending ID
 * order. The new numbers go into a temporary table first, then an UPDATE copies them back. Any
 * exception gives false.
 */
package com.dalvifen.fadi.easyaccounting.bells

import android.content.Context
import com.dalvifen.fadi.easyaccounting.DatabaseHelper
import com.dalvifen.fadi.easyaccounting.Database

class BillRenumberer(private val context: Context) {

    private val database: Database = DatabaseHelper.getInstance(context).database

    fun renumberBills(): Boolean {
        // Renumbers Num1 within each bill Type in ID order
        try {
            // Each row's number is the count of same-Type rows whose ID is at or below its own.
            // For example, IDs 3, 7 and 9 of one Type become 1, 2 and 3. Storing these first lets
            // the UPDATE read fixed values while tbl_bell changes.
            val sql = """            
DROP TABLE IF EXISTS temp_tbl;

CREATE TEMP TABLE temp_tbl AS SELECT ID,
                                     (
                                         SELECT COUNT( * ) 
                                           FROM tbl_bell AS b
                                          WHERE b.Type = tbl_bell.Type AND 
                                                b.ID <= tbl_bell.ID
                                     )
                                     AS new_num1
                                FROM tbl_bell;

UPDATE tbl_bell
   SET Num1 = (
           SELECT new_num1
             FROM temp_tbl
            WHERE temp_tbl.ID = tbl_bell.ID
       );

DROP TABLE IF EXISTS temp_tbl;


        """
            return database.isSqlSuccessful(sql)
        } catch (e: Exception) {
            return false
        }

    }
}
