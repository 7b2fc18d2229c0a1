/*
 * writeToParcel and createFromParcel both use the order popupImage, guideImage, jumpType, jumpUrl,
 * miniproId; changing one side alone shifts every later field. jumpUrl is non-null, so a null read
 * back from the parcel becomes an empty string. The other strings may come back null.
 */
package com.welsatec.fz.http.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * 引流弹窗 (drainage pop); travels in dialog arguments, so it is Parcelable.
 */
data class HomePop(
        var popupImage: String? = "",
        var guideImage: String? = "",
        // 1 小程序 3 浏览器 4 应用内页面 5 网页
        var jumpType: Int = 0,
        var jumpUrl: String = "",
        var miniproId: String? = ""
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(popupImage)
        dest.writeString(guideImage)
        dest.writeInt(jumpType)
        dest.writeString(jumpUrl)
        dest.writeString(miniproId)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<HomePop> {
        override fun createFromParcel(source: Parcel): HomePop =
                HomePop(source.readString(), source.readString(), source.readInt(), source.readString() ?: "", source.readString())

        override fun newArray(size: Int): Array<HomePop?> = arrayOfNulls(size)
    }
}
