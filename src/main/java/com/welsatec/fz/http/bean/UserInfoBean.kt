/*
 * The reply of getUserInfo. result stays null when the answer lacks it.
 */
package com.welsatec.fz.http.bean

data class UserInfoBean(
        val result: UserInfoResult? = null
)
