/*
 * Manages tbl_users_roles, the link table that ties a user to a role and stores five flags per
 * link: role_c, role_r, role_u, role_d and role_a. Links are created by insertUserRole, one at a
 * time, for a list in assignRoles, or for every user and role in repairRoles. deleteUserRoles,
 * selectAll, deselectAll and update then change them. loadUserRoles joins the links with tbl_roles
 * and tbl_users to rebuild UserRole objects. selectAll, deselectAll, update and repairRoles launch
 * their work on Dispatchers.IO and return at once, so a read made right after them may still see
 * the old rows.
 */
package com.dalvifen.fadi.easyaccounting.usermangment.controllers

import android.content.ContentValues
import android.content.Context
import app.permissions.Role
import app.permissions.RoleDefinitions
import app.permissions.User
import app.permissions.UserRole
import com.dalvifen.fadi.easyaccounting.PV
import com.dalvifen.fadi.easyaccounting.DatabaseHelper
import com.dalvifen.fadi.easyaccounting.usermangment.data.RoleCat
import com.dalvifen.fadi.easyaccounting.usermangment.data.RoleNames
import com.dalvifen.fadi.easyaccounting.usermangment.data.UserType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class UserRoleController( val context: Context) {
    /**
     * Writes one link per role in list order, all for the same user id; an empty list writes
     * nothing.
     */
    fun assignRoles(user: User, roles: List<Role>) {
        for (role in roles) {
            insertUserRole(user.id, role.id)
        }
    }

    /**
     * Removes every link of this user in one statement, so the user has no role flags until links
     * are inserted again.
     */
    fun deleteUserRoles(userId: Int) {
        val db = DatabaseHelper.getInstance(context).database
        val sql = String.format(
            """
        DELETE FROM tbl_users_roles
              WHERE user_id = $userId;
              
          """.trimIndent()
        )

       db.executeRaw(sql)
    }

    /**
     * Clears all five flags on every link of the user; once the update has run, loadUserRoles
     * reports each of them as false.
     */
    fun deselectAll(user: User) {
        GlobalScope.launch(Dispatchers.IO) {
            val sql = """
            UPDATE tbl_users_roles
               SET role_c = 0,
                   role_r = 0,
                   role_u = 0,
                   role_d = 0,
                   role_a = 0
             WHERE user_id = ${user.id};
                """.trimIndent()
            DatabaseHelper.getInstance(context).database.executeRaw(sql)
        }
    }

    /**
     * Only role_id and user_id are set, so the flag columns take whatever the table gives them.
     * When they are NULL, loadUserRoles reads them as 1.
     */
    fun insertUserRole(userId: Int, roleId: Int) {
        val db = DatabaseHelper.getInstance(context).database
        val sql = String.format(
            """
    INSERT INTO tbl_users_roles (
                                role_id,
                                user_id
                            )
                            values
                            ('$roleId'
                             ,'$userId'
                            )
              
          """.trimIndent()
        )
        db.executeRaw(sql)

    }

    /**
     * Runs in one coroutine in a fixed order. It first inserts each role from
     * RoleDefinitions.getPermissions(), then loads all roles so the new ones are included, and
     * finally links every loaded role to every user. For example, 3 users and 10 roles give 30
     * link rows.
     */
    fun repairRoles() {
        GlobalScope.launch(Dispatchers.IO) {
            // ✅ تحديث الصلاحيات الجديدة
            RoleDefinitions.getPermissions().forEach {
                RoleRepository(context)?.insertRole(it)
            }

            val roles = RoleRepository(context)?.loadRoles()
            val users = UserRepository(context).getAllUsers()

            for (user in users) {
                roles?.let { UserRoleController(context).assignRoles(user, it) }
            }
        }
    }

    /**
     * Mirror of deselectAll: sets all five flags to 1 on every link of the user.
     */
    fun selectAll(user: User) {
        GlobalScope.launch(Dispatchers.IO) {
            val sql = """
            UPDATE tbl_users_roles
               SET role_c = 1,
                   role_r = 1,
                   role_u = 1,
                   role_d = 1,
                   role_a = 1
             WHERE user_id = ${user.id};
                """.trimIndent()
            DatabaseHelper.getInstance(context).database.executeRaw(sql)
        }
    }

    /**
     * Turns each boolean flag into 1 or 0, and writes null for user_id or role_id when the
     * UserRole has no user or role.
     */
    private fun toContentValues(userRole: UserRole): ContentValues {
        val values = ContentValues()
        values.put("user_id", userRole.user?.id)
        values.put("role_id", userRole.role?.id)
        values.put("role_c", if (userRole.roleC) 1 else 0)
        values.put("role_r", if (userRole.roleR) 1 else 0)
        values.put("role_u", if (userRole.roleU) 1 else 0)
        values.put("role_d", if (userRole.roleD) 1 else 0)
        values.put("role_a", if (userRole.roleA) 1 else 0)
        return values
    }


     fun update(userRole: UserRole) {
         GlobalScope.launch(Dispatchers.IO) {
             val db = DatabaseHelper.getInstance(context).database
             // The id is passed to updateRow as a string, together with the seven values built by
             // toContentValues.
             db.updateRow("tbl_users_roles", toContentValues(userRole), userRole.id.toString())
         }
     }

    /**
     * Returns one UserRole per link of the given user, and an unknown user id gives an empty list.
     * The inner joins drop any link whose role or user row is missing, so a user with three links,
     * one of them to a removed role, gets two entries.
     */
    fun loadUserRoles(userId: Int): MutableList<UserRole> {
        val userRoles = mutableListOf<UserRole>()
        try {
            // ifnull makes a NULL flag read as 1 and a NULL show value read as 0, and a missing
            // name_ar becomes an empty string.
            val query = """
            SELECT tmain.id AS mainid,
                   tuser.id AS user_id,
                   trole.id AS role_id,
                   trole.cat AS cat,
                   tuser.username AS username,
                   tuser.printed_name AS printed_name,
                   tuser.type as usertype,
                   tuser.is_pos as is_pos,
                   trole.name AS role_name,
                   ifnull(trole.name_ar, '') AS name_ar,
                   ifnull(tmain.role_c, 1) AS role_c,
                   ifnull(tmain.role_r, 1) AS role_r,
                   ifnull(tmain.role_u, 1) AS role_u,
                   ifnull(tmain.role_d, 1) AS role_d,
                   ifnull(tmain.role_a, 1) AS role_a,
                   ifnull(trole.show_c, 0) AS show_c,
                   ifnull(trole.show_r, 0) AS show_r,
                   ifnull(trole.show_u, 0) AS show_u,
                   ifnull(trole.show_d, 0) AS show_d,
                   ifnull(trole.show_a, 0) AS show_a
              FROM tbl_users_roles AS tmain
                   INNER JOIN
                   tbl_roles AS trole ON trole.id = tmain.role_id
                   INNER JOIN
                   tbl_users AS tuser ON tuser.id = tmain.user_id
             WHERE tuser.id = $userId;


                """.trimIndent()

            val db =
                DatabaseHelper.getInstance(context).database
            // الحصول على موجه القراءة


            val cursor = db.rawQuery(query)
            // The finally block closes the cursor even when an enum parse throws partway through
            // the loop. The outer catch then logs the error, and the links read so far are
            // returned.
            try {

            if (cursor.moveToFirst()) {
                do {
                    val roleId = cursor.getInt(cursor.getColumnIndexOrThrow("role_id"))
                    val roleNameStr = cursor.getString(cursor.getColumnIndexOrThrow("role_name"))
                    val roleName = RoleNames.valueOf(roleNameStr)
                    val nameSecond = cursor.getString(cursor.getColumnIndexOrThrow("name_ar"))
                    val catStr = cursor.getString(cursor.getColumnIndexOrThrow("cat"))
                    val roleCat = RoleCat.valueOf(catStr)
                    val showC = cursor.getInt(cursor.getColumnIndexOrThrow("show_c"))
                    val showR = cursor.getInt(cursor.getColumnIndexOrThrow("show_r"))
                    val showU = cursor.getInt(cursor.getColumnIndexOrThrow("show_u"))
                    val showD = cursor.getInt(cursor.getColumnIndexOrThrow("show_d"))
                    val showA = cursor.getInt(cursor.getColumnIndexOrThrow("show_a"))

                    val role = Role(
                        roleId,
                        roleName,
                        nameSecond,
                        roleCat,
                        showC,
                        showR,
                        showU,
                        showD,
                        showA
                    )
                    val userId = cursor.getInt(cursor.getColumnIndexOrThrow("user_id"))
                    val userName = cursor.getString(cursor.getColumnIndexOrThrow("username"))
                    val printedName = cursor.getString(cursor.getColumnIndexOrThrow("printed_name"))
                    val userType = cursor.getString(cursor.getColumnIndexOrThrow("usertype"))
                    val type = UserType.valueOf(userType)
                    // Only the exact value 1 counts as true; 0 or any other number, such as 2,
                    // gives false.
                    val is_pos = cursor.getInt(cursor.getColumnIndexOrThrow("is_pos")) == 1

                    val user = User(
                       id=userId, username=userName, type=type, isPos = is_pos, printedName = printedName
                    )
                    // mainid is the link row's own id, separate from the user and role ids.
                    val userRoleId = cursor.getInt(cursor.getColumnIndexOrThrow("mainid"))
                    // The flags follow the same rule as is_pos, so after the ifnull defaults a
                    // NULL column ends up true and a stored 0 ends up false.
                    val flagC = cursor.getInt(cursor.getColumnIndexOrThrow("role_c")) == 1
                    val flagR = cursor.getInt(cursor.getColumnIndexOrThrow("role_r")) == 1
                    val flagU = cursor.getInt(cursor.getColumnIndexOrThrow("role_u")) == 1
                    val flagD = cursor.getInt(cursor.getColumnIndexOrThrow("role_d")) == 1
                    val flagA = cursor.getInt(cursor.getColumnIndexOrThrow("role_a")) == 1

                    userRoles.add(
                        UserRole(
                            userRoleId,
                            user,
                            role,
                            flagC,
                            flagR,
                            flagU,
                            flagD,
                            flagA
                        )
                    )

                    cursor.moveToNext()
                } while (!cursor.isAfterLast)
            }
            } finally {
                cursor.close()
            }
        } catch (e: Exception) {
            PV.logError(e.toString())
        }
        return userRoles
    }

    companion object
}
