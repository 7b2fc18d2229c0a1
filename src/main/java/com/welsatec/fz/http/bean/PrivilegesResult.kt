/*
 * One membership privilege. tryoutTime is nullable, so a missing value stays distinct from zero.
 */
package com.welsatec.fz.http.bean

data class PrivilegesResult(
        // 17 试用 7/18 超级会员 19 终身/自动续费
        val privilegeSubType: Int = 0,
        val isEffective: Boolean = false,
        val isUsed: Boolean = false,
        val endTime: String? = null,
        val tryoutTime: Int? = null
)
