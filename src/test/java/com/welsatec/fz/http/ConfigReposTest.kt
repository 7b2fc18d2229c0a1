/*
 * Runs the config and device repositories against the server StandIn starts, and StandIn.setUp
 * clears earlier tests' preferences, user and broadcast state before each test. The Rx
 * repositories are read with blockingFirst, while repo_mao's suspend calls run inside runBlocking.
 * Each test checks a known answer and also the empty or error answer for an unknown key.
 */
package com.welsatec.fz.http

import com.welsatec.fz.http.bean.DeviceParamDto
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConfigReposTest {

    @Before
    fun setUp() {
        StandIn.setUp()
    }

    @Test
    fun drainagePopsAndCommonConfigs() {
        // Category 202 yields one pop with jump type 1 and a guide image served from the test
        // server, while 999 yields an empty list rather than an error.
        val pops = CommonRepo.getDrainageConfigs("202").blockingFirst().result!!
        assertEquals(listOf(1), pops.map { it.jumpType })
        assertTrue(pops[0].guideImage!!.startsWith(StandIn.server.url))
        assertTrue(CommonRepo.getDrainageConfigs("999").blockingFirst().result!!.isEmpty())
        assertEquals(listOf("风景", "夜景", "动态"), CommonRepo.getCommonConfigs("197", "205").blockingFirst().result!!.map { it.configInfo })
        assertEquals("1001,1002,2001", CommonRepo.getCommonConfigs("197", "206").blockingFirst().result!![0].configInfo)
    }

    @Test
    fun deviceUidIsStablePerDevice() {
        // Builds a request for the given oaid with an empty androidId, so the oaid alone tells the
        // devices apart.
        val dto = { oaid: String -> DeviceParamDto().apply { this.oaid = oaid; androidId = "" } }
        val uid = DeviceRepo.getUid(dto("oaid-1")).blockingFirst()
        assertEquals(0, uid.code)
        assertEquals(uid.data.unionId, DeviceRepo.getUid(dto("oaid-1")).blockingFirst().data.unionId)
        assertNotEquals(uid.data.unionId, DeviceRepo.getUid(dto("oaid-2")).blockingFirst().data.unionId)
        // An empty oaid with an empty androidId gets code 1, and reporting device info gets code 1
        // too until a unionId is kept in the preferences.
        assertEquals(1, DeviceRepo.getUid(dto("")).blockingFirst().code)

        assertEquals(1, DeviceRepo.reportDeviceInfo().blockingFirst().code)
        StandIn.prefs(unionId = uid.data.unionId)
        assertEquals(0, DeviceRepo.reportDeviceInfo().blockingFirst().code)
    }

    @Test
    fun switchesAdConfigsAndBaseConfigs() = runBlocking {
        val switches = repo_mao.getCommonSwitch("xk_general_switch|xk_main_cp_switch|xk_unknown").apkList!!
        assertEquals(listOf(1, 0, 0), switches.map { it.status })
        val ad = repo_mao.getAdsSwitch("xk_kp_splash_code1")
        assertEquals(200, ad.status)
        assertEquals("5000001", ad.detail!!.commonSwitch!![0].appId)
        assertEquals(404, repo_mao.getAdsSwitch("xk_none").status)
        assertNull(repo_mao.getAdsSwitch("xk_none").detail)
        assertEquals(3f, repo_mao.getBaseConfigValue("激励视频次数-炫酷美化大全", "次数").apkList!![0].configValue)
        assertTrue(repo_mao.getBaseConfigValue("x", "y").apkList!!.isEmpty())
    }
}
