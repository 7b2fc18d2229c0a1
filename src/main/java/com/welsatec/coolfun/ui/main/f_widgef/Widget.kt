/*
 * Holds one row tying an app widget id to a widget meta id, and makes it Parcelable by writing and
 * reading the three ints in a fixed order.
 */
package com.welsatec.coolfun.ui.main.f_widgef

import android.os.Parcel
import android.os.Parcelable

data class Widget(
    var rowId: Int = 0,

    var appWidgetId: Int = 0,

    var widgetMetaId: Int = 0
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Widget> = object : Parcelable.Creator<Widget> {
            override fun createFromParcel(parcel: Parcel): Widget {
                // Reads rowId, appWidgetId, widgetMetaId in the same order writeToParcel writes
                // them; changing either order swaps the fields.
                return Widget(parcel.readInt(), parcel.readInt(), parcel.readInt())
            }

            override fun newArray(size: Int): Array<Widget?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun toString(): String {
        // Prints appWidgetId and widgetMetaId only; rowId is left out.
        return "{appWidgetId:$appWidgetId, widgetMetaId:$widgetMetaId}  "
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(rowId)
        out.writeInt(appWidgetId)
        out.writeInt(widgetMetaId)
    }

}
