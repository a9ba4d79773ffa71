/*
 * Runs the safebox plug-in and SDK against a local SecurityGateway that is started before each
 * test and stopped after it. Setup sends the base config with the gateway's URL and waits until
 * the gateway has issued a key for user u1. The tests save numbers and look them up masked, bind
 * privacy numbers and check the error replies. They also check the key the SDK holds and its retry
 * after a bad key.
 */
package com.mibetra.nxj.app

import com.quanonor.safebox.app.SafeBoxSDK
import com.quanonor.safebox.app.core.AssetType
import com.quanonor.safebox.app.core.SafeBoxBean
import gateway.SecurityGateway
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SafeboxTest {
    private val gateway = SecurityGateway(0)
    private val messenger = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        .flutterEngine.dartExecutor.binaryMessenger

    private fun call(method: String, arguments: Map<String, String>? = null, millis: Long = 3000) =
        messenger.call("mijuFlutterSafebox", method, arguments, millis)

    @Before
    fun setupBaseConfig() {
        // start() returns the port that the config URL below points to.
        val port = gateway.start()
        val config = mapOf("uid" to "u1", "domain" to "nxj", "application" to "nxj-android", "isDebug" to false, "url" to "http://127.0.0.1:$port/")
        // setupBaseConfig replies null at once; the key is fetched later, hence the wait on
        // gateway.keys below.
        val reply = messenger.call("mijuFlutterSafebox", "setupBaseConfig", config, millis = 0)
        assertTrue(reply.replied && reply.value == null)
        assertTrue(runUntil { gateway.keys.containsKey("u1") })
        // Idles a further 200 ms so work that follows the key's issue settles before the test
        // starts.
        runUntil(200) { false }
    }

    @After
    fun stopGateway() = gateway.stop()

    @Test
    fun saveThenFindAndBindPrivacyNumbers() {
        // body of a save reply is the new asset id, which the later lookups pass back.
        val first = call("securitySave", mapOf("securitySave_Value" to "13800138000", "securitySave_AssetKey" to "PN")).value as Map<*, *>
        val second = call("securitySave", mapOf("securitySave_Value" to "13900139000", "securitySave_AssetKey" to "PN")).value as Map<*, *>
        // The stored number comes back masked, keeping the first three and last four digits:
        // 13800138000 gives 138****8000.
        assertEquals(mapOf("body" to "138****8000"), call("securityFindId", mapOf("securityFindId_AssetId" to "${first["body"]}")).value)

        val single = call("securityGetPrivacySingle", mapOf("securityGetPrivacySingle_AssetId" to "${first["body"]}")).value as Map<*, *>
        // The bound number must be eleven digits beginning with 170.
        assertTrue("${single["body"]}".matches(Regex("170\\d{8}")))
        val double = call("securityGetPrivacyDouble", mapOf("securityGetPrivacyDouble_AssetId" to "${first["body"]}",
            "securityGetPrivacyDouble_TargetAssetId" to "${second["body"]}")).value as Map<*, *>
        assertTrue("${double["body"]}".matches(Regex("170\\d{8}")))
    }

    @Test
    fun errorsCarryTheGatewayCodeAndMissingArgumentsGetNoReply() {
        // A gateway error still comes as a reply, a map with an error entry that ends with the
        // gateway's code.
        assertEquals(mapOf("error" to "请稍后再试:${SecurityGateway.UNKNOWN_ASSET}"),
            call("securityFindId", mapOf("securityFindId_AssetId" to "404")).value)
        assertEquals(mapOf("error" to "请稍后再试:${SecurityGateway.UNKNOWN_ASSET}"),
            call("securityGetPrivacyDouble", mapOf("securityGetPrivacyDouble_AssetId" to "404", "securityGetPrivacyDouble_TargetAssetId" to "405")).value)
        // A call missing a required argument never replies, so each waits only 300 ms and expects
        // replied false.
        assertFalse(call("securitySave", mapOf("securitySave_AssetKey" to "PN"), millis = 300).replied)
        assertFalse(call("securityGetPrivacyDouble", mapOf("securityGetPrivacyDouble_AssetId" to "1"), millis = 300).replied)
        assertFalse(call("securityFindId", millis = 300).replied)
    }

    @Test
    fun secretKeyIsTheOneTheGatewayIssued() {
        // The cipher returned is exactly the key the gateway issued for u1.
        assertEquals(gateway.keys["u1"], call("securityGetCipher").value)
    }

    @Test
    fun sdkSavesAndRetriesOnceWithANewKey() {
        assertTrue(SafeBoxSDK.getPhoneAssetId("13800138000").getBoolean("success"))
        assertTrue(SafeBoxSDK.getAssetId("a@b.cn", AssetType.EM).getBoolean("success"))

        // A key that the gateway never issued, then one too short to use: the first save fails,
        // the retry fetches a new key and saves under it.
        for (badKey in listOf("K".repeat(32), "K".repeat(8))) {
            // Puts the bad key in the SDK's controller for u1, so the save below starts with it
            // instead of the gateway's key.
            SafeBoxSDK.getController().initController(SafeBoxBean().apply {
                setUid("u1")
                setSecretKey(badKey)
                setGetSecretKeyTime(System.currentTimeMillis())
                setBackTime(Int.MAX_VALUE)
            })
            val saved = SafeBoxSDK.getAssetId("13800138000", "PN")
            // The save succeeds despite the bad key: success is true and data is a numeric asset
            // id.
            assertTrue(saved.getBoolean("success") && saved.getString("data").matches(Regex("\\d+")))
            assertEquals(gateway.keys["u1"], SafeBoxSDK.getSecretKey())
        }
    }
}
