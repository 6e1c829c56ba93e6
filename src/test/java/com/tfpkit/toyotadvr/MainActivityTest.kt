/*
 * Drives MainActivity's method handler with calls that carry a method name and an argument map,
 * each answered on a fresh Reply. After each call the test checks both the reply and the Android
 * state that the call changed. Robolectric shadows provide the Wi-Fi suggestions, connectivity and
 * broadcasts, and the main looper must be idled before receivers run. The calls cover an unknown
 * method, connectWifi, setMetadata and bindNetwork.
 */
package com.tfpkit.toyotadvr

import android.content.Intent
import android.graphics.Bitmap
import android.media.ExifInterface
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.net.wifi.WifiNetworkSuggestion
import android.os.Looper
import channels.MethodInvocation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities
import replies.ChannelReply
import java.io.File

// Records what one call is answered: a success's value, an error's code, or "notImplemented".
class Reply : ChannelReply {
    val got = mutableListOf<Any?>()
    override fun success(result: Any?) { got += result }
    override fun error(code: String, message: String?, details: Any?) { got += code }
    override fun notImplemented() { got += "notImplemented" }
}

// The start: Robolectric starts MainActivity and the test plays the Dart side of the channel.
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * setup() runs the activity lifecycle through onCreate, so methodHandler is set before any
     * call.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    /**
     * Robolectric's shadow of this service lets tests set capabilities and read the network the
     * process is bound to.
     */
    private val connectivity = activity.getSystemService(ConnectivityManager::class.java)!!

    /**
     * A new Reply for each call keeps each call's answers apart.
     */
    private fun call(method: String, arguments: Any? = null) =
        Reply().also { activity.methodHandler.onMethodCall(MethodInvocation(method, arguments), it) }

    private fun broadcastRssi() {
        activity.sendBroadcast(Intent(WifiManager.RSSI_CHANGED_ACTION))
        // The broadcast is delivered only once the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun setTransports(vararg transports: Int) {
        // Capabilities with exactly the given transports, or none when the function is called with
        // no arguments.
        val capabilities = ShadowNetworkCapabilities.newInstance()
        transports.forEach { shadowOf(capabilities).addTransportType(it) }
        // Applies them to the current active network, whose transports decide what bindNetwork
        // does.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
    }

    @Test
    fun unknownMethodIsNotImplemented() {
        // A method name the handler doesn't know is answered with notImplemented.
        assertEquals(listOf("notImplemented"), call("startRecording").got)
    }

    @Test
    fun connectWifiSuggestsThreeSecuritiesAndRepliesOnceOnRssiChange() {
        val reply = call("connectWifi", mapOf("ssid" to "DVR", "password" to "secret123"))
        val builder = { WifiNetworkSuggestion.Builder().setSsid("DVR") }
        // Three suggestions for one SSID, in this order: open, WPA2 and WPA3, with both secured
        // ones using the same password.
        assertEquals(
            listOf(builder().build(), builder().setWpa2Passphrase("secret123").build(), builder().setWpa3Passphrase("secret123").build()),
            activity.getSystemService(WifiManager::class.java)!!.networkSuggestions
        )
        // There is no reply until the signal strength changes.
        assertEquals(listOf<Any?>(), reply.got)
        broadcastRssi()
        // A second broadcast must not add another reply.
        broadcastRssi()
        assertEquals(listOf<Any?>(true), reply.got)
    }

    @Test
    fun setMetadataDatesAJpegAndRejectsMissingAndNonImageFiles() {
        val jpeg = File.createTempFile("clip", ".jpg")
        // A real 8×8 JPEG, so ExifInterface can save attributes into it.
        jpeg.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        val timestamp = 1_700_000_000_000L
        assertEquals(listOf<Any?>(true), call("setMetadata", mapOf("filePath" to jpeg.path, "timestamp" to timestamp)).got)
        // The expected string uses the default time zone, as the activity's formatter does.
        val expected = java.text.SimpleDateFormat("yyyy:MM:dd HH:mm:ss").format(java.util.Date(timestamp))
        assertEquals(expected, ExifInterface(jpeg.path).getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL))
        // The file's modification time is set to the same timestamp.
        assertEquals(timestamp, jpeg.lastModified())

        // A path that doesn't exist fails with FILE_NOT_FOUND.
        assertEquals(listOf("FILE_NOT_FOUND"), call("setMetadata", mapOf("filePath" to jpeg.path + ".gone", "timestamp" to 0L)).got)
        val text = File.createTempFile("notes", ".txt").apply { writeText("not an image") }
        // The text file exists, but ExifInterface can't save to it, so the call fails with
        // SET_METADATA_FAILED.
        assertEquals(listOf("SET_METADATA_FAILED"), call("setMetadata", mapOf("filePath" to text.path, "timestamp" to 0L)).got)
    }

    @Test
    fun bindNetworkClearsTheBindingOnCellularAndBindsOnWifi() {
        setTransports(NetworkCapabilities.TRANSPORT_CELLULAR)
        // Binds the process to another network first, so that clearing the binding can be seen.
        connectivity.bindProcessToNetwork(ShadowNetwork.newInstance(9))
        assertEquals(listOf<Any?>(true), call("bindNetwork").got)
        // On cellular, the binding is cleared and the reply is still true.
        assertNull(connectivity.boundNetworkForProcess)

        setTransports(NetworkCapabilities.TRANSPORT_WIFI)
        assertEquals(listOf<Any?>(true), call("bindNetwork").got)
        // On Wi-Fi, the process is bound to the active network.
        assertEquals(connectivity.activeNetwork, connectivity.boundNetworkForProcess)
    }

    @Test
    fun bindNetworkWithNeitherRequestsWifiAndRepliesOnceItIsAvailable() {
        // No transports, so the network is neither Wi-Fi nor cellular.
        setTransports()
        val reply = call("bindNetwork")
        // There is no reply yet; a network request is registered instead.
        assertEquals(listOf<Any?>(), reply.got)
        // Exactly one network callback must have been registered.
        val callback = shadowOf(connectivity).networkCallbacks.single()
        val wifi = ShadowNetwork.newInstance(7)
        callback.onAvailable(wifi)
        // When the network is reported twice, the process is bound again but the call is answered
        // only once.
        callback.onAvailable(wifi)
        assertEquals(listOf<Any?>(true), reply.got)
        // The process is bound to the network that became available.
        assertEquals(wifi, connectivity.boundNetworkForProcess)
    }
}
