package com.welsatec.storage.db

// 视频缓存初始数据表结构
class VideoCacheEntry (
    val id: Long = 0,
    val data: String? = ""
)
