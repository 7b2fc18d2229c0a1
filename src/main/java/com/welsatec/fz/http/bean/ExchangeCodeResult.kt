package com.welsatec.fz.http.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * 兑换码; travels in dialog arguments, so it is Parcelable.
 */
data class ExchangeCodeResult(
        val code: String? = null,
        val courseUrl: String? = null
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(code)
        dest.writeString(courseUrl)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<ExchangeCodeResult> {
        override fun createFromParcel(source: Parcel): ExchangeCodeResult =
                ExchangeCodeResult(source.readString(), source.readString())

        override fun newArray(size: Int): Array<ExchangeCodeResult?> = arrayOfNulls(size)
    }
}
