package com.welsatec.fz.config

/**
 * 协议链接
 */
object ProtocolUrls {
    /**
     * 会员协议
     */
    const val MEMBER_PROTOCOL_URL =
        "http://legal.example/statics/app/member_protocol.html"

    /**
     * 隐私政策
     */
    const val PRIVACY_POLICY_URL =
        "http://legal.example/statics/app/privacy_policy.html"

    /**
     * VIP协议
     */
    const val VIP_PROTOCOL_URL =
        "http://legal.example/statics/app/vip_protocol.html"

    /**
     * 会员上传协议
     */
    const val MEMBER_UPLOAD_PROTOCOL_URL =
        "http://legal.example/statics/app/member_upload_protocol.html"

    /**
     * 第三方SDK清单
     */
    const val THIRD_PARTY_SDK_URL =
        "http://legal.example/statics/app/third_party_sdk.html"

    /**
     * 个人信息收集清单
     */
    const val COLLECT_PERSON_INFO_URL =
        "http://legal.example/statics/app/collect_person_info.html"
}
