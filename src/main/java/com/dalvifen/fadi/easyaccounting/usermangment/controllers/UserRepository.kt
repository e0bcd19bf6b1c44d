/*
 * Reads and writes rows of tbl_users through the shared DatabaseHelper database and maps them to
 * User objects. Every query selects the same aliased columns, and toUser turns the current cursor
 * row into a User, so both must name the same columns. Read methods log any error and return null
 * or the rows gathered so far; write methods build SQL text directly and let errors propagate.
 * addUser and deleteUser also keep the user's role links in step through RoleRepository and
 * UserRoleController.
 */
package com.dalvifen.fadi.easyaccounting.usermangment.controllers

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import com.dalvifen.fadi.easyaccounting.DatabaseHelper
import com.dalvifen.fadi.easyaccounting.PV
import com.dalvifen.fadi.easyaccounting.usermangment.data.UserType
import app.permissions.User

class UserRepository(private val context: Context) {

    /**
     * Each column is aliased to the exact name toUser looks up; renaming one side alone makes
     * getColumnIndexOrThrow throw.
     */
    private fun selectProjection(): String {
        return """
            id AS id,
            username AS username,
            password AS password,
            printed_name AS printed_name,
            type AS type,
            is_active AS is_active,
            restore_code AS restore_code,
            is_pos AS is_pos
        """.trimIndent()
    }

    /**
     * Reads the row the cursor currently points at. is_active and is_pos are true only for 1, so 0
     * and 2 both read as false; a type text other than exactly Admin or User makes valueOf throw,
     * which the callers catch.
     */
    private fun toUser(c: Cursor) = User(
        id = c.getInt(c.getColumnIndexOrThrow("id")),
        username = c.getString(c.getColumnIndexOrThrow("username")),
        password = c.getString(c.getColumnIndexOrThrow("password")),
        restoreCode = c.getString(c.getColumnIndexOrThrow("restore_code")),
        printedName = c.getString(c.getColumnIndexOrThrow("printed_name")),
        type = UserType.valueOf(c.getString(c.getColumnIndexOrThrow("type"))),
        isActive = c.getInt(c.getColumnIndexOrThrow("is_active")) == 1,
        isPos = c.getInt(c.getColumnIndexOrThrow("is_pos")) == 1
    )

    /**
     * Returns the single row flagged active, or null when none is flagged or the query fails.
     */
    fun getActiveUser(): User? {
        var user: User? = null
        try {
            val sql = """
          SELECT ${selectProjection()}
          FROM tbl_users
          WHERE is_active = 1
           LIMIT 1;
                """.trimIndent()
            val cursor = DatabaseHelper.getInstance(context).getDatabase().rawQuery(sql)
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast) {
                    user = toUser(cursor)
                    cursor.moveToNext()
                }
            }
            cursor.close()
        } catch (e: Exception) {
            PV.logError(e.toString())
        }
        return user
    }

    /**
     * Returns one row whose type text is Admin, or null when there is none or the query fails.
     */
    fun getAdminUser(): User? {
        var user: User? = null
        try {
            val sql = """
          SELECT ${selectProjection()}
          FROM tbl_users
          WHERE type = '${UserType.Admin.name}'
           LIMIT 1;
                """.trimIndent()
            val cursor = DatabaseHelper.getInstance(context).getDatabase().rawQuery(sql)
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast) {
                    user = toUser(cursor)
                    cursor.moveToNext()
                }
            }
            cursor.close()
        } catch (e: Exception) {
            PV.logError(e.toString())
        }
        return user
    }

    /**
     * Sorting by the type text puts Admin rows before User rows; on a failure the list still holds
     * the rows read before it.
     */
    fun getAllUsers(): List<User> {
        val users = mutableListOf<User>()
        try {
            val sql = """
          SELECT ${selectProjection()}
          FROM tbl_users
          ORDER BY type
          ;
                """.trimIndent()
            val cursor = DatabaseHelper.getInstance(context).getDatabase().rawQuery(sql)
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast) {
                    val user = toUser(cursor)
                    users.add(user)
                    cursor.moveToNext()
                }
            }
            cursor.close()
        } catch (e: Exception) {
            PV.logError(e.toString())
        }
        return users
    }

    /**
     * The row is stored as type User, inactive, with restore code 0, whatever type the passed
     * object holds.
     */
    fun addUser(user: User) {
        val cv = ContentValues().apply {
            put("username", user.username)
            put("password", user.password)
            put("printed_name", user.printedName)
            put("type", UserType.User.name)
            put("restore_code","0")
            put("is_active","0")
        }
        val id = DatabaseHelper.getInstance(context).getDatabase().insertRow("tbl_users", cv)
        // A positive returned id is written back into the passed object and the roles
        // RoleRepository loads are then assigned to it; otherwise no roles are assigned.
        if(id>0){
            user.id = id.toInt()
            val roles = RoleRepository(context).loadRoles()
            UserRoleController(context).assignRoles(user, roles)
        }

    }

    /**
     * Clears is_active on every row, then sets it on the row with this id, so afterwards at most
     * one user is active; an id with no row leaves none active.
     */
    fun setActiveUser(user: User) {
        val db = DatabaseHelper.getInstance(context).getDatabase()
        db.executeRaw(
            String.format(
            "UPDATE  tbl_users\nSET is_active = 0\n      "
        ))
        db.executeRaw(
            String.format(
            """
        UPDATE  tbl_users
        SET is_active = 1
              WHERE id = ${user.id};
              
          """.trimIndent()
        ))


    }

    /**
     * يوقف/يفعّل وضع إنترفيس الكاشير لكل المستخدمين عبر عمود is_pos في جدول tbl_users
     */
    fun setPosEnabled(enabled: Boolean) {
        val db = DatabaseHelper.getInstance(context).getDatabase()
        // The if-expression supplies the whole right side, so true gives UPDATE tbl_users SET
        // is_pos = 1.
        val sql = "UPDATE tbl_users SET is_pos = " + if (enabled) 1 else 0
        db.executeRaw(sql)
    }

    /**
     * Rewrites the editable fields of the row with user.id and leaves is_active and is_pos as
     * stored. Text passes through escape, so it's becomes it''s inside the quotes, and a null
     * field is written as the text null.
     */
    fun updateUser(user: User) {
        DatabaseHelper.getInstance(context).getDatabase().executeRaw(
                """
         UPDATE tbl_users
            SET username = '${escape(user.username)}',
                password = '${escape(user.password)}',
                printed_name = '${escape(user.printedName)}',
                type = '${user.type}',
                restore_code = '${escape(user.restoreCode)}'
          WHERE id = ${user.id};

          """.trimIndent()
            )

    }

    // Doubles single quotes so a value cannot leave its SQL string literal
    private fun escape(value: String?): String? = value?.replace("'", "''")

    /**
     * Removes the user's role links through UserRoleController before deleting the row itself.
     */
    fun deleteUser(user: User) {
        UserRoleController(context).deleteUserRoles(user.id)

        DatabaseHelper.getInstance(context).getDatabase().executeRaw(
            String.format(
                """
        DELETE FROM tbl_users
              WHERE id = ${user.id};
              
          """.trimIndent()
            ))

    }
}
