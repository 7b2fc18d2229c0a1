/*
 * Round-trips records through four database helpers built on the Robolectric application. For
 * pictures, videos and the VIP date, each test reads a stored record, changes it, saves it with
 * the matching update call and reads it again. The checks are that the change sticks, that other
 * rows stay as they were, that an id never inserted gives null, and that list reads return rows in
 * the order they were inserted.
 */
package com.welsatec.storage.db

import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rewarded-video unlock progress of pictures and videos, the VIP date and the video list cache. */
@RunWith(RobolectricTestRunner::class)
class UnlockRecordsTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun pictureUnlockProgressIsKeptPerPicture() {
        val db = PictureDbHelper(context)
        db.insertPicture("c1", "p1", "t", "d", "o", 1, "2026-12-15", 0)
        db.insertPicture("c1", "p2", "t", "d", "o", 1, "2026-12-15", 0)
        val record = db.getPicture("p1")!!
        record.count = 2
        record.isLock = 0
        db.updatePicture(record)

        val again = db.getPicture("p1")!!
        assertEquals(2, again.count)
        assertEquals(0, again.isLock)
        // p2 still has isLock 1, so updating p1 changed only p1's own row.
        assertEquals(1, db.getPicture("p2")!!.isLock)
        assertNull(db.getPicture("unknown"))
        assertEquals(listOf("p1", "p2"), db.getAllPictures().map { it.picId })
    }

    @Test
    fun videoUnlockProgressIsKeptPerVideo() {
        val db = VideoDb(context)
        db.insertVideo("c2", "v1", "t", "cover", "tv", "video.mp4", 1, "2026-12-15", 0)
        val record = db.findByPicId("v1")!!
        assertEquals(1, record.time)
        record.count = 1
        db.updateVideo(record)

        assertEquals(1, db.findByPicId("v1")!!.count)
        assertEquals("video.mp4", db.getAllVideos().single().videoUrl)
        assertNull(db.findByPicId("v2"))
    }

    @Test
    fun vipDateIsReplacedInPlace() {
        val db = VipDb(context)
        // Null before any insert: this check relies on the database starting empty in this test.
        assertNull(db.getVip())
        db.insertVip("2026-12-01")
        val vip = db.getVip()!!
        vip.dateTime = "2026-12-15"
        db.updateVip(vip)
        assertEquals("2026-12-15", db.getVip()!!.dateTime)
    }

    @Test
    fun videoListCacheKeepsEveryEntryInOrder() {
        val db = VideoCacheDb(context)
        assertEquals(0, db.getAllEntries().size)
        db.insert("[1]")
        db.insert("[2]")
        assertEquals(listOf("[1]", "[2]"), db.getAllEntries().map { it.data })
    }
}
