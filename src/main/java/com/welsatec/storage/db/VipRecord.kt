package com.welsatec.storage.db

//vip状态表结构
class VipRecord (
    val id: Long = 0,
    var dateTime: String//vip日期时间
)
