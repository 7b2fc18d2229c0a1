/*
 * Exercises PicRepo against StandIn's server: categories, paged and sorted lists, keyword and id
 * search, collecting, use reports and uploads. setUp resets the shared state before each test, and
 * the collect and upload tests log a WeChat user in first, since those calls need a token. Every
 * result is read synchronously with blockingFirst.
 */
package com.welsatec.fz.http

import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PicRepoTest {

    @Before
    fun setUp() {
        StandIn.setUp()
    }

    /**
     * Ids of one page of a category's list; the second argument is fixed at 1, and sort picks the
     * order (1 hot, 2 new, 3 custom in the tests below).
     */
    private fun ids(cateId: String, page: Int, size: Int, sort: Int) =
        PicRepo.getSourceList(cateId, 1, page, size, sort).blockingFirst().result!!.map { it.id }

    @Test
    fun categoriesAndListPagesSortAndEnd() {
        assertEquals(listOf("11", "12", "302", "303"), PicRepo.getNewCategories(1).blockingFirst().result!!.map { it.id })
        val first = PicRepo.getSourceList("11", 1, 1, 2, 1).blockingFirst()
        assertEquals(listOf("1002", "1004"), first.result!!.map { it.id }) // hot: most used first
        // Five items at two per page give three pages, 5 / 2 rounded up.
        assertEquals(3, first.totalPages)
        assertEquals(5, first.totalSize)
        // Page 3 holds only the fifth item, and page 4 lies past the end, which gives an empty
        // list rather than an error.
        assertEquals(listOf("1005"), ids("11", 3, 2, 1))
        assertEquals(emptyList<String>(), ids("11", 4, 2, 1))
        assertEquals("1005", ids("11", 1, 5, 2)[0]) // new
        assertEquals(listOf("1002", "1003", "1001"), ids("11", 1, 3, 3)) // custom order
        // Page 0 is refused with error code 1, so pages count from 1.
        assertEquals(1, PicRepo.getSourceList("11", 1, 0, 2, 1).blockingFirst().errorCode)
    }

    @Test
    fun searchByKeywordAndIds() {
        assertEquals(listOf("1004", "1005", "2002"), PicRepo.searchPic("夜景", 1, 10).blockingFirst().result!!.map { it.id })
        // A blank keyword finds nothing.
        assertTrue(PicRepo.searchPic(" ", 1, 10).blockingFirst().result!!.isEmpty())
        assertEquals(listOf("1003", "2001"), PicRepo.getWallpaperByIds("1003,2001", 1, 10).blockingFirst().result!!.map { it.id })
    }

    @Test
    fun collectThenCollectionsAndUseThenUsed() {
        // Without a logged-in user, collecting is refused with 401.
        assertEquals(401, PicRepo.collectPic(1, "1001", "11", true).blockingFirst().errorCode)
        StandIn.wechatUser("collector")
        assertEquals(0, PicRepo.collectPic(1, "1001", "11", true).blockingFirst().errorCode)
        val collected = PicRepo.getCollectionPic(1, 1, 10).blockingFirst().result!!
        assertEquals(listOf("1001"), collected.map { it.id })
        assertTrue(collected[0].isCollect)
        PicRepo.collectPic(1, "1001", "11", false).blockingFirst()
        assertTrue(PicRepo.getCollectionPic(1, 1, 10).blockingFirst().result!!.isEmpty())
        // An unknown picture id gives error code 2.
        assertEquals(2, PicRepo.collectPic(1, "nope", "11", true).blockingFirst().errorCode)

        assertEquals(0, PicRepo.wpUseReport(2, "2002", "21").blockingFirst().errorCode)
        assertEquals(listOf("2002"), PicRepo.getUsedPic(2, 1, 10).blockingFirst().result!!.map { it.id })
        assertEquals(0, PicRepo.dataReportNew("2002", 2).blockingFirst().errorCode)
    }

    @Test
    fun uploadThenMyWorks() {
        StandIn.wechatUser("uploader")
        val file = File.createTempFile("work", ".png").apply { writeBytes(byteArrayOf(1, 2, 3, 0, -1)) }
        var total = 0L
        val bean = PicRepo.uploadWallpaper("我的 作品", "1", "11", "qq", file) { length, _ -> total = length }.blockingFirst()
        assertEquals(0, bean.errorCode)
        // The progress callback's length is the file's five bytes.
        assertEquals(5L, total)
        val works = PicRepo.getProduction(1, 10).blockingFirst().result!!
        assertEquals(listOf("我的 作品"), works.map { it.title })
        assertTrue(works[0].thumbUrl!!.startsWith(StandIn.server.url + "/files/upload/"))
    }
}
