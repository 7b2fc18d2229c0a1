/*
 * Holds the current user in a StateFlow, seeded on first access from the JSON saved in FzPref.
 * refreshUser fetches the user through UserRepo and, on success, updates both the flow and the
 * saved JSON. The two privilege checks and the login redirect read the flow's current value, so
 * their result can change after a refresh.
 */
package com.welsatec.fz.config

import android.content.Context
import android.content.Intent
import android.util.Log
import com.google.gson.Gson
import com.welsatec.fz.http.UserRepo
import com.welsatec.fz.http.bean.UserInfoResult
import com.welsatec.fz.ui.user.LoginActivity
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

object UserHolder {

    /**
     * For this object this is "UserHolder".
     */
    private val TAG = javaClass.simpleName

    // 用户信息（会刷新）
    private val userFlow = MutableStateFlow<UserInfoResult?>(null)

    init {
        // Gson returns null for a null or empty string, which leaves the user null; malformed JSON
        // throws here, and then UserHolder fails to initialize.
        userFlow.value = Gson().fromJson(FzPref.getUserInfo(), UserInfoResult::class.java)
    }

    fun getUser(): UserInfoResult? {
        return userFlow.value
    }

    fun getUserFlow(): StateFlow<UserInfoResult?> {
        return userFlow.asStateFlow()
    }

    /**
     * 是否拥有任一生效权益
     */
    fun hasEffectivePrivilege(): Boolean {
        // 防空：用户为空、权益列表为空，一律返回 false
        val privileges = getUser()?.userPrivileges ?: return false
        val members = privileges.members ?: return false
        // True if any member entry has one of the four subtypes and is effective; members [{18,
        // false}, {7, true}] gives true, while [{18, false}] gives false.
        return members.any { rights ->
            // 判断 privilegeSubType 为 17、7、19、18 之一且 isEffective=true
            (rights.privilegeSubType == 17 && rights.isEffective)
                    || (rights.privilegeSubType == 7 && rights.isEffective)
                    || (rights.privilegeSubType == 19 && rights.isEffective)
                    || (rights.privilegeSubType == 18 && rights.isEffective)
        }
    }

    /**
     * 是否拥有会员权益
     */
    fun hasMemberPrivilege(): Boolean {
        // 防空：用户为空、权益列表为空，一律返回 false
        val privileges = getUser()?.userPrivileges ?: return false
        val members = privileges.members ?: return false
        // Here only subtype 17 counts: members [{7, true}, {17, false}] gives false.
        return members.any { rights ->
            // 仅判断 privilegeSubType=17 且 isEffective=true
            rights.privilegeSubType == 17 && rights.isEffective
        }
    }

    /**
     * 未登录跳转登录页（复用逻辑）
     * @return 是否未登录（true=无用户信息或已跳转登录，false=已登录）
     */
    fun redirectToLoginIfNeeded(context: Context): Boolean {
        // With no user at all it returns true but starts no activity.
        val user = getUser() ?: return true
        return if (user.userType == 0) {
            val intent = Intent(context, LoginActivity::class.java)
            // With NO_HISTORY, LoginActivity is not kept in the back stack once the user leaves
            // it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY) // 无历史栈
            context.startActivity(intent)
            true
        } else {
            false
        }
    }

    fun refreshUser() {
        // launch runs the subscribe call on the main dispatcher, and the result arrives later
        // through the callbacks below.
        MainScope().launch {
            UserRepo.getUserInfo()
                .subscribe(
                    {
                            bean->
                        if (bean?.result != null) {
                            userFlow.value = bean.result
                            val json = Gson().toJson(bean.result)
                            FzPref.setUserInfo(json)
                        }
                    },
                    {
                            // On failure the error is only logged, and the user and the saved JSON
                            // stay unchanged.
                            e ->
                        Log.d(TAG,"获取用户信息失败: ${e.message}")
                    }
                )
        }
    }
}
