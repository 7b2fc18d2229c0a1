/*
 * Carries an exchange code, its course link and its deadline. writeToParcel writes the three
 * strings in declaration order, and createFromParcel reads them back in that same order into the
 * constructor. A new field must therefore take the same position on both sides, or every later
 * value shifts.
 */
package com.welsatec.fz.http.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * 兑换码; travels in dialog arguments, so it is Parcelable.
 */
data class ExchangeCodeResult(
        val code: String? = null,
        val courseUrl: String? = null,
        // 兑换截止日期 (shown as 请在…前兑换)
        val effectiveTo: String? = null
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(code)
        dest.writeString(courseUrl)
        dest.writeString(effectiveTo)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<ExchangeCodeResult> {
        override fun createFromParcel(source: Parcel): ExchangeCodeResult =
                ExchangeCodeResult(source.readString(), source.readString(), source.readString())

        override fun newArray(size: Int): Array<ExchangeCodeResult?> = arrayOfNulls(size)
    }
}
