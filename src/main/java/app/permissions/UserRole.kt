package app.permissions

/**
 * All five role flags default to true; user and role may be null.
 */
data class UserRole(
    val id: Int=0,
    val user : User?=null,
     val role: Role?=null,
     var role_c: Boolean=true,
     var role_r: Boolean =true,
     var role_u: Boolean=true,
     var role_d: Boolean=true,
     var role_a: Boolean=true,
)
