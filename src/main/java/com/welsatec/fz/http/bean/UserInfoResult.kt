/*
 * A user with a type and privileges. The members list sits under userPrivileges.members, and
 * either level may be null.
 */
package com.welsatec.fz.http.bean

data class UserInfoResult(
        val id: Int = 0,
        // 0 游客
        val userType: Int = 0,
        val userPrivileges: UserPrivileges? = null
) {
    data class UserPrivileges(
            val members: List<PrivilegesResult>? = null
    )
}
