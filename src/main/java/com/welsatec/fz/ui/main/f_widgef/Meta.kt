/*
 * Describes one widget as a parcelable data record whose code packs a major type into the high
 * byte and a minor type into the low byte. The companion's create builds the sample record for a
 * known code, filling in its title, colors and a randomized timestamp. The major and minor getters
 * unpack that same code. Parcelling writes the nine fields in constructor order and MetaCreator
 * reads them back in that order, so the two lists must change together.
 */
package com.welsatec.fz.ui.main.f_widgef

import android.os.Parcel
import android.os.Parcelable
import kotlin.random.Random

/**
 * Every field is mutable and has a default, so create can build a record with Meta() and then set
 * fields inside apply.
 */
data class Meta(
    var id: Int = 0,
    var group: Int = 0,
    var code: Int = 0,
    var title: String = "",
    var picFile: String = "",
    var maskColor: String = "#ffff0099",
    var strokeColor: String = "#ff3399cc",
    var textColor: String = "#ee779933",
    var timeMillis: Long = 0
) : Parcelable {

    companion object {
        /**
         * Bit width of the minor part, shared by toCode and the major getter so that packing and
         * unpacking stay aligned.
         */
        const val BYTE_SIZE = 8

        @JvmField
        val CREATOR: Parcelable.Creator<Meta> = MetaCreator()

        private fun toCode(major: Int, minor: Int): Int {
            // Example: major 3 and minor 2 give (3 shl 8) + 2 = 0x0302. The split only round-trips
            // when minor lies in 0..255; a larger minor spills into the major bits.
            return (major shl BYTE_SIZE) + minor
        }

        /**
         * Builds a sample meta for the given major/minor type, or null for an unknown type.
         * The timestamp is offset randomly by up to 150 days (12960000000 ms).
         */
        fun create(major: Int, minor: Int): Meta? {
            val metaCode = toCode(major, minor)
            var meta: Meta? = null
            // A code with no matching branch leaves meta null, so callers must handle an unknown
            // type. In every branch Random.nextLong returns a value from 0 up to, but not
            // including, the bound.
            when (metaCode) {
                0x0101 -> meta = Meta().apply {
                    this.code = metaCode
                    title = "恋爱纪念日"
                    maskColor = "#00000000"
                    strokeColor = "#00000000"
                    textColor = "#FF000000"
                    timeMillis = System.currentTimeMillis() - Random.nextLong(12960000000L)
                }
                0x0102 -> meta = Meta().apply {
                    this.code = metaCode
                    title = "领养憨憨已经"
                    maskColor = "#00000000"
                    strokeColor = "#00000000"
                    textColor = "#FF000000"
                    timeMillis = System.currentTimeMillis() - Random.nextLong(12960000000L)
                }
                0x0103 -> meta = Meta().apply {
                    this.code = metaCode
                    title = "破产已经"
                    maskColor = "#00000000"
                    strokeColor = "#00000000"
                    textColor = "#FF000000"
                    timeMillis = System.currentTimeMillis() - Random.nextLong(12960000000L)
                }
                // The 0x02xx codes add the random offset, which gives a time in the future, while
                // every other branch subtracts it and gives a time in the past.
                0x0201 -> meta = Meta().apply {
                    this.code = metaCode
                    title = "距离周末还有"
                    maskColor = "#00000000"
                    strokeColor = "#00000000"
                    textColor = "#FF000000"
                    timeMillis = System.currentTimeMillis() + Random.nextLong(12960000000L)
                }
                0x0202 -> meta = Meta().apply {
                    this.code = metaCode
                    title = "距离过年还有"
                    maskColor = "#00000000"
                    strokeColor = "#00000000"
                    textColor = "#FF000000"
                    timeMillis = System.currentTimeMillis() + Random.nextLong(12960000000L)
                }
                0x0203 -> meta = Meta().apply {
                    this.code = metaCode
                    title = "破产还有"
                    maskColor = "#00000000"
                    strokeColor = "#00000000"
                    textColor = "#FF000000"
                    timeMillis = System.currentTimeMillis() + Random.nextLong(12960000000L)
                }
                0x0301 -> meta = Meta().apply {
                    this.code = metaCode
                    title = "时钟"
                    maskColor = "#00000000"
                    strokeColor = "#00000000"
                    textColor = "#FF000000"
                    timeMillis = System.currentTimeMillis() - Random.nextLong(12960000000L)
                }
                0x0302 -> meta = Meta().apply {
                    this.code = metaCode
                    title = "时钟"
                    maskColor = "#00000000"
                    strokeColor = "#00000000"
                    textColor = "#FF000000"
                    timeMillis = System.currentTimeMillis() - Random.nextLong(12960000000L)
                }
                0x0303 -> meta = Meta().apply {
                    this.code = metaCode
                    title = "时钟"
                    maskColor = "#00000000"
                    strokeColor = "#00000000"
                    textColor = "#FF000000"
                    timeMillis = System.currentTimeMillis() - Random.nextLong(12960000000L)
                }
                0x0401 -> meta = Meta().apply {
                    this.code = metaCode
                    title = "图片"
                    maskColor = "#00000000"
                    strokeColor = "#00000000"
                    textColor = "#FF000000"
                    timeMillis = System.currentTimeMillis() - Random.nextLong(12960000000L)
                }
                0x0402 -> meta = Meta().apply {
                    this.code = metaCode
                    title = "图片"
                    maskColor = "#00000000"
                    strokeColor = "#00000000"
                    textColor = "#FF000000"
                    timeMillis = System.currentTimeMillis() - Random.nextLong(12960000000L)
                }
                0x0403 -> meta = Meta().apply {
                    this.code = metaCode
                    title = "图片"
                    maskColor = "#00000000"
                    strokeColor = "#00000000"
                    textColor = "#FF000000"
                    timeMillis = System.currentTimeMillis() - Random.nextLong(12960000000L)
                }
            }
            return meta
        }
    }

    /**
     * Unpacks the high part of code, so 0x0203 gives 2 here and 3 from minor.
     */
    val major: Int
        get() = code shr BYTE_SIZE
    val minor: Int
        get() = code and 0xff

    /**
     * Returns 0 because the record holds only ints, strings and a long, and no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The order of these writes is the wire format, and MetaCreator reads the fields back in
     * exactly this order.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(id)
        out.writeInt(group)
        out.writeInt(code)
        out.writeString(title)
        out.writeString(picFile)
        out.writeString(maskColor)
        out.writeString(strokeColor)
        out.writeString(textColor)
        out.writeLong(timeMillis)
    }

    class MetaCreator : Parcelable.Creator<Meta> {
        /**
         * The !! reads throw if a null string was written. writeToParcel only writes non-null
         * String properties, so a parcel produced by it never trips them.
         */
        override fun createFromParcel(parcel: Parcel): Meta = Meta(
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readLong()
        )

        override fun newArray(size: Int): Array<Meta?> = arrayOfNulls(size)
    }

    /**
     * Replaces the data-class toString and shows only id and title, so log output leaves out the
     * colors, picture file and time.
     */
    override fun toString(): String {
        return "{id:$id, title:$title}  "
    }
}
