/*
 * A Parcelable value that carries three int ids, so a widget record can travel in an Intent or
 * Bundle. writeToParcel writes moduleId, appWidgetId and widgetMetaId in that order, and CREATOR
 * reads them back in the same order into the constructor. equals and hashCode use all three
 * fields.
 */
package com.welsatec.fz.ui.main.f_widgef

import android.os.Parcel
import android.os.Parcelable

data class Widget(
     var moduleId :Int = 0,
     var appWidgetId:Int = 0,
     var widgetMetaId:Int = 0,
) : Parcelable {

    /**
     * moduleId is left out, so two unequal widgets can print the same text.
     */
    override fun toString(): String {
        return "{appWidgetId:$appWidgetId, widgetMetaId:$widgetMetaId}  "
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Widget) return false

        if (moduleId != other.moduleId) return false
        if (appWidgetId != other.appWidgetId) return false
        if (widgetMetaId != other.widgetMetaId) return false

        return true
    }

    /**
     * Example: moduleId 1, appWidgetId 2, widgetMetaId 3 gives (1*31+2)*31+3 = 1026.
     */
    override fun hashCode(): Int {
        var result = moduleId
        result = 31 * result + appWidgetId
        result = 31 * result + widgetMetaId
        return result
    }

    /**
     * This write order must match the positional reads in createFromParcel.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(moduleId)
        out.writeInt(appWidgetId)
        out.writeInt(widgetMetaId)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Widget> {
            override fun createFromParcel(parcel: Parcel): Widget {
                // Each readInt fills the next constructor parameter: moduleId, then appWidgetId,
                // then widgetMetaId.
                return Widget(
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                )
            }

            override fun newArray(size: Int): Array<Widget?> {
                return arrayOfNulls(size)
            }
        }
    }
}
