/*
 * One config entry. Every field is a nullable string, left null when absent.
 */
package com.welsatec.fz.http.bean

data class ConfigResult(
        val configInfo: String? = null,
        // 应用包名
        val remark: String? = null,
        // 安装包下载地址
        val configFields: String? = null,
        val picture: String? = null
)
