package com.welsatec.storage.db

//视频表结构
class VideoRecord(
    val id: Long = 0,
    val categoryId: String? = "",//分类id
    val picId: String? = "",//预览图id
    val thumbUrl: String? = "",//预览图路径
    var coverUrl: String? = "",//高清图路径
    var thumbVideoUrl: String? = "",//模糊预览视频路径
    var videoUrl: String? = "",//视频播放路径
    var isLock: Int = 0,//是否锁定
    var time: Int = 1,//各种状态标识
    var dateTime: String,//查询时间
    var count: Int = 0
)
