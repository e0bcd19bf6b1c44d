/*
 * Reads and writes role rows in tbl_roles through the shared DatabaseHelper instance. loadRoles
 * turns each row into a Role and parses the name and cat text into RoleNames and RoleCat
 * constants. toContentValues does the reverse mapping for both insert methods. insertRoleForUsers
 * writes the role row first, because its new id is needed for the link rows that
 * UserRoleController adds.
 */
package com.dalvifen.fadi.easyaccounting.usermangment.controllers

import android.content.ContentValues
import android.content.Context
import app.permissions.Role
import app.permissions.User
import com.dalvifen.fadi.easyaccounting.PV
import com.dalvifen.fadi.easyaccounting.DatabaseHelper
import com.dalvifen.fadi.easyaccounting.usermangment.data.RoleCat
import com.dalvifen.fadi.easyaccounting.usermangment.data.RoleNames

class RoleRepository(private val context: Context) {

    /**
     * Each column is aliased to its own name, so the name lookups in loadRoles find exactly these
     * nine keys.
     */
    private fun columnList(): String {
        return """
id AS id,
name AS name,
name_ar AS name_ar,
cat AS cat,
show_c AS show_c,
show_r AS show_r,
show_u AS show_u,
show_d AS show_d,
show_a AS show_a
""".trimIndent()
    }

    /**
     * Returns roles sorted by the cat column text, and an empty table gives an empty list. If a
     * step throws, for example RoleNames.valueOf meeting a name with no matching constant, the
     * error is logged and the roles read before that row are still returned.
     */
    fun loadRoles(): MutableList<Role> {
        val roles = mutableListOf<Role>()
        try {
            val query = """
          SELECT ${columnList()}
          FROM tbl_roles
          ORDER BY cat
          ;
                """.trimIndent()
            val db =
                DatabaseHelper.getInstance(context).database
            val cursor = db.rawQuery(query)

            // moveToFirst is false when the query returns no rows, so the loop body never runs on
            // an empty result.
            if (cursor.moveToFirst()) {
                do {
                    val id = cursor.getInt(cursor.getColumnIndexOrThrow("id"))
                    val nameStr = cursor.getString(cursor.getColumnIndexOrThrow("name"))
                    val nameEnum = RoleNames.valueOf(nameStr)
                    val nameAr = cursor.getString(cursor.getColumnIndexOrThrow("name_ar"))
                    val catStr = cursor.getString(cursor.getColumnIndexOrThrow("cat"))
                    val catEnum = RoleCat.valueOf(catStr)
                    val showC = cursor.getInt(cursor.getColumnIndexOrThrow("show_c"))
                    val showR = cursor.getInt(cursor.getColumnIndexOrThrow("show_r"))
                    val showU = cursor.getInt(cursor.getColumnIndexOrThrow("show_u"))
                    val showD = cursor.getInt(cursor.getColumnIndexOrThrow("show_d"))
                    val showA = cursor.getInt(cursor.getColumnIndexOrThrow("show_a"))

                    roles.add(
                        Role(
                            id,
                            nameEnum,
                            nameAr,
                            catEnum,
                            showC,
                            showR,
                            showU,
                            showD,
                            showA
                        )
                    )

                    // The loop moves to the next row first and stops once the cursor is past the
                    // last row, so each row is read exactly once.
                    cursor.moveToNext()
                } while (!cursor.isAfterLast)
            }
            cursor.close()
        } catch (e: Exception) {
            PV.logError(e.toString())
        }
        return roles
    }

    fun insertRole(role: Role) {
        val values = toContentValues(role)
        val db = DatabaseHelper.getInstance(context).database
        db.insertRow("tbl_roles", values)
    }

    /**
     * id is left out, so the database assigns it to the new row.
     */
    private fun toContentValues(role: Role): ContentValues {
        val values = ContentValues()
        values.put("name", role.name.name) // Assuming the enum name is stored as a string
        values.put("name_ar", role.nameAr)
        values.put("cat", role.cat.name) // Assuming the enum name is stored as a string
        values.put("show_c", role.showC)
        values.put("show_r", role.showR)
        values.put("show_u", role.showU)
        values.put("show_d", role.showD)
        values.put("show_a", role.showA)
        return values
    }

    fun insertRoleForUsers(role: Role, usersSelectedList: List<User>) {
        val values = toContentValues(role)
        val db = DatabaseHelper.getInstance(context).database
        // A value above zero is taken as the new role's id. Any other value means no link rows are
        // written for the selected users.
        val newRoleId = db.insertRow("tbl_roles", values)
        if (newRoleId > 0) {
            for (user in usersSelectedList) {
                // Each selected user gets one tbl_users_roles row whose role_id is newRoleId.
                UserRoleController(context).insertUserRole(user.id, newRoleId)
            }
        }
    }

    companion object
}
