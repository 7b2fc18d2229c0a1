package com.welsatec.fz.push.bean

import java.io.Serializable

/**
 * The extra fields of a push message: what it opens ("1" the media screen, "2" the main screen)
 * and the picture or video it carries. Handed to MultiMediaPushActivity as the "miPushExtra" extra.
 */
class MiPushExtra : Serializable {
    var type: String? = null
    var categoryId: String? = null
    var picId: String? = null
    /** "picture" or "video". */
    var mediaType: String? = null
    var thumbUrl: String? = null
    var detailUrl: String? = null
    var oriImage: String? = null
    var coverUrl: String? = null
    var thumbVideoUrl: String? = null
    var videoUrl: String? = null
}
