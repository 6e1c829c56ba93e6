/*
 * Adapts many single-method callback interfaces (view tests, Sentry scope and hint hooks, task
 * listeners, codec scoring, buffer recycling, a platform method-call handler) onto one class, with
 * two fields chosen at construction. Most methods cast target to the one type they need and
 * forward to it, so an instance works only for the callbacks that match the target it was built
 * with; a mismatched call fails with a ClassCastException. Methods shared by several interface
 * uses branch on kind and send every other kind to a default branch. Results go back through the
 * target: channel replies, pending key events, location handlers or buffer owners.
 */
package app.adapters

import android.content.Context
import android.content.IntentFilter
import android.graphics.Bitmap
import android.location.Location
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.wifi.WifiManager
import android.net.wifi.WifiNetworkSuggestion
import android.util.Log
import android.util.SparseArray
import android.util.SparseBooleanArray
import android.view.View

import analytics.EventCollector
import analytics.TimedEvent
import channels.CallHandler
import channels.CallResult
import channels.MethodInvocation
import channels.ReplyCallback
import codec.CodecInfo
import codec.CodecQueryException
import codec.ScoreFunction
import decoder.BufferedDecoder
import decoder.DecodeBuffer
import extractor.StreamInfo
import extractor.TimestampConverter
import functions.Transformer
import geolocation.LocationServiceCheck
import keyevents.PendingKeyEvent
import locsettings.SettingsResponse
import maps.ChannelError
import maps.SnapshotResult
import mediacore.EventFlags
import mediacore.FlagsCallback
import mediacore.Numbers
import network.WifiNetworkCallback
import network.WifiSuggestions
import positioning.LocationHandler
import receivers.RssiChangeReceiver
import replies.ChannelReply
import settings.StatusReporter
import sources.SourceEntry
import subtitles.BufferPool
import subtitles.SubtitleBuffer
import tasks.CompletionListener
import tasks.FailureListener
import tasks.SuccessListener
import tasks.TaskResult
import views.ViewPredicate

import com.tfpkit.toyotadvr.MainActivity

import io.sentry.Hint
import io.sentry.ILogger
import io.sentry.IScope
import io.sentry.PropagationContext
import io.sentry.Scope
import io.sentry.ScopeCallback
import io.sentry.SentryOptions
import io.sentry.SentryReplayEvent
import io.sentry.android.core.internal.gestures.SentryGestureListener
import io.sentry.android.replay.capture.BufferCaptureStrategy
import io.sentry.android.replay.capture.SessionCaptureStrategy
import io.sentry.flutter.SentryFlutter
import io.sentry.util.HintUtils
import io.sentry.util.TracingUtils

import java.io.ByteArrayOutputStream
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

import org.json.JSONException
import org.json.JSONObject

class TaggedCallback : FlagsCallback, TimestampConverter, ReplyCallback, Transformer, ScoreFunction, ViewPredicate, ScopeCallback, SentryOptions.BeforeSendReplayCallback, HintUtils.SentryHintFallback, Scope.IWithPropagationContext, CompletionListener, SuccessListener, FailureListener, CallHandler {

    // Selects the behaviour of the methods that several callbacks share.
    @JvmField
    val kind: Int
    /**
     * Holds the object the callbacks act on; its type depends on which callback this instance
     * serves, and mapEntries, recycleObject and the others cast it without checking.
     */
    @JvmField
    val target: Any?
    @JvmField
    val player: PlayerHandle?

    constructor(kind: Int, target: Any?) {
        this.kind = kind
        this.target = target
        this.player = null
    }

    /**
     * This constructor always uses kind 2 and keeps the player for mapEntries.
     */
    constructor(collector: EventCollector, player: PlayerHandle) {
        this.kind = 2
        this.target = collector
        this.player = player
    }

    /**
     * Treats target as an array of classes and returns true on the first one the view is an
     * instance of; an empty array gives false.
     */
    override fun matchesAnyClass(view: View): Boolean {
        var found = false
        var i = 0
        while (true) {
            if (i >= (target as Array<Class<*>>).size) {
                return found
            }
            if ((target as Array<Class<*>>)[i].isInstance(view)) {
                break
            }
            i++
        }
        found = true
        return found
    }

    override fun accept(context: PropagationContext) {
        TracingUtils.b(target as IScope, context)
    }

    /**
     * Only narrows the type; a non-null value that is not a SourceEntry throws instead of
     * returning null.
     */
    override fun apply(o: Any?): Any? {
        return o as SourceEntry?
    }

    /**
     * A null reply or malformed JSON leaves handled false, so the pending key event is still
     * completed, as not handled; target must itself be a TaggedCallback whose target is the
     * PendingKeyEvent.
     */
    override fun onKeyEventHandled(reply: Any?) {
        var handled = false
        if (reply != null) {
            try {
                handled = (reply as JSONObject).getBoolean("handled")
            } catch (e: JSONException) {
                Log.e(
                    "KeyEventChannel",
                    "Unable to unpack JSON message: " + e
                )
            }
        }
        ((target as TaggedCallback).target as PendingKeyEvent).complete(handled)
    }

    /**
     * Kind 22 ignores the location and re-sends the reporter's current status; every other kind
     * passes the location, possibly null, to the handler.
     */
    override fun onLocationResult(o: Any?) {
        when (this.kind) {
            22 -> {
                val reporter: StatusReporter = target as StatusReporter
                reporter.report(reporter.status)
            }
            else -> (target as LocationHandler).onLocation(o as Location?)
        }
    }

    /**
     * Returns 1 if the codec supports the track format, 0 if not, and -1 when the query throws
     * CodecQueryException.
     */
    override fun resolveStatus(codecInfo: Any?): Int {
        val format: TrackFormat = target as TrackFormat
        val info = codecInfo as CodecInfo
        var score = -1
        try {
            if (info.supportsFormat(format)) {
                score = 1
            } else {
                score = 0
            }
        } catch (e: CodecQueryException) {
        }
        return score
    }

    /**
     * A failed task and a successful task with no response both reply with the error for code 3,
     * so the caller cannot tell these two cases apart.
     */
    override fun handleResult(result: TaskResult) {
        val successful = result.isSuccessful()
        val check = target as LocationServiceCheck
        if (!successful) {
            val code = ErrorCodes.codeOf(3)
            val message = ErrorCodes.messageOf(3)
            (check.result as ChannelReply).error(code, message, null)
        } else {
            val response = result.getResult() as SettingsResponse?
            if (response != null) {
                val states = response.result.states
                // Missing states count as unusable; the reply is true if either GPS or network
                // location is usable.
                val gpsUsable = states != null && states.gpsUsable
                val networkUsable = states != null && states.networkUsable
                (check.result as ChannelReply).success(gpsUsable || networkUsable)
            } else {
                val code = ErrorCodes.codeOf(3)
                val message = ErrorCodes.messageOf(3)
                (check.result as ChannelReply).error(code, message, null)
            }
        }
    }

    /**
     * Copies the collector's event for each set flag into a new array keyed by flag; for example,
     * flags {3, 7} give an array with entries at keys 3 and 7.
     */
    override fun mapEntries(listener: AnalyticsEventListener?, flags: EventFlags) {
        val eventTimes = (target as EventCollector).eventTimes
        val flagSet: SparseBooleanArray = flags.flags
        val times = SparseArray<Any>(flagSet.size())
        for (i in 0 until flagSet.size()) {
            val flag = flags.get(i)
            val event = eventTimes.get(flag) as TimedEvent
            times.append(flag, event)
        }
        // The array is built even with no listener; player!! throws only when a listener is
        // present and the instance came from the two-argument constructor.
        listener?.onEvents(player!!, times)
    }

    override fun execute(event: SentryReplayEvent, hint: Hint): SentryReplayEvent? {
        return SentryFlutter.a(target as Map<*, *>?, event, hint)
    }

    /**
     * Converts microseconds to a sample index: 2,000,000 µs at 44,100 Hz gives 88,200, then clamps
     * it to 0..totalSamples-1.
     */
    override fun scaleTimestamp(timeUs: Long): Long {
        val info: StreamInfo = target as StreamInfo
        return Numbers.clamp(timeUs * info.sampleRate / 1000000L, 0L, info.totalSamples - 1L)
    }

    override fun onLastLocationError(error: Exception) {
        Log.e("Geolocator", "Error trying to get last the last known GPS location")
        (target as LocationHandler).onError(2)
    }

    /**
     * The reply carries either a ChannelError or the PNG bytes; a null bitmap means the snapshot
     * failed.
     */
    fun onSnapshotTaken(bitmap: Bitmap?) {
        val result: SnapshotResult = target as SnapshotResult
        if (bitmap == null) {
            result.error(ChannelError("Snapshot failure", "Unable to take snapshot", null))
        } else {
            val arrayOutputStream = ByteArrayOutputStream()
            bitmap.compress(
                Bitmap.CompressFormat.PNG,
                100,
                arrayOutputStream
            )
            val byteArray: ByteArray = arrayOutputStream.toByteArray()
            // Recycled only after toByteArray, since the compressed bytes already hold the image
            // and the bitmap is not used again.
            bitmap.recycle()
            result.success(byteArray)
        }
    }

    /**
     * Clears flags and payload before the buffer is reused, so no stale data reaches the next
     * user.
     */
    fun recycleObject(buffer: DecodeBuffer) {
        when (this.kind) {
            25 -> {
                val owner: BufferedDecoder = target as BufferedDecoder
                // The reset, the push and the wake-up share the owner's lock, so a thread waiting
                // on that lock cannot miss the freed buffer.
                synchronized(owner.lock) {
                    buffer.flags = 0
                    buffer.payload = null
                    // Post-increment stores the buffer at the old count, then raises the count.
                    owner.availableBuffers[owner.availableCount++] = buffer
                    // Wakes one waiting thread only when queued input exists, which now has a free
                    // buffer.
                    if (!owner.queuedInputs.isEmpty() && owner.availableCount > 0) {
                        (owner.lock as java.lang.Object).notify()
                    }
                }
            }
            else -> {
                // The default kind assumes the buffer is a SubtitleBuffer and returns it to the
                // pool's free list without locking.
                val subtitleBuffer: SubtitleBuffer = buffer as SubtitleBuffer
                val pool: BufferPool = target as BufferPool
                subtitleBuffer.flags = 0
                subtitleBuffer.payload = null
                pool.freeBuffers.add(subtitleBuffer)
            }
        }
    }

    /**
     * Dispatches by comparing the call's method name with the activity's configured names; an
     * unknown name replies notImplemented.
     */
    override fun onMethodCall(call: MethodInvocation, result: CallResult) {
        val activity: MainActivity = target as MainActivity
        val method = call.method
        val arguments = call.arguments
        if (method == activity.connectWifiMethod) {
            activity.callReceived = true
            val map = arguments as Map<*, *>
            // Both ssid and password are required; a missing one throws a NullPointerException
            // before any suggestion is added.
            val ssid = map["ssid"] as String?
            val password = map["password"] as String?
            val suggestion: WifiNetworkSuggestion = WifiSuggestions.newBuilder().setSsid(ssid!!).build()
            // Suggests the same SSID as open, WPA2 and WPA3 so that whichever security the network
            // uses can match.
            val suggestion2: WifiNetworkSuggestion =
                WifiSuggestions.newBuilder().setSsid(ssid).setWpa2Passphrase(password!!).build()
            val suggestion3: WifiNetworkSuggestion =
                WifiSuggestions.newBuilder().setSsid(ssid).setWpa3Passphrase(password).build()
            val list = ArrayList<WifiNetworkSuggestion>()
            list.add(suggestion)
            list.add(suggestion2)
            list.add(suggestion3)
            val wifiManager = activity.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            wifiManager.addNetworkSuggestions(list)
            val filter = IntentFilter(WifiManager.RSSI_CHANGED_ACTION)
            // This branch does not reply directly; the reply is handed to the RSSI receiver, which
            // is registered on every such call.
            activity.registerReceiver(
                RssiChangeReceiver(activity, result as ChannelReply),
                filter
            )
        } else if (method == activity.setMetadataMethod) {
            activity.callReceived = true
            val map = arguments as Map<*, *>
            val filePath = map["filePath"] as String
            val timestamp = map["timestamp"] as Long
            val file: File = File(filePath)
            if (file.exists()) {
                try {
                    // Existing metadata is read first and passed into the write together with the
                    // new timestamp.
                    MainActivity.writeMetadata(file, activity, timestamp, MainActivity.readMetadata(file.absolutePath))
                    (result as ChannelReply).success(true)
                } catch (e: Exception) {
                    (result as ChannelReply).error("SET_METADATA_FAILED", "Exception: " + e.localizedMessage, null)
                }
            } else {
                (result as ChannelReply).error("FILE_NOT_FOUND", "File does not exist", null)
            }
        } else if (method == activity.bindNetworkMethod) {
            val connectivityManager = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // Guards the reply so it is sent at most once; it is shared with WifiNetworkCallback
            // on the request path.
            val atomicBoolean: AtomicBoolean = AtomicBoolean(false)
            val activeNetwork: Network? = connectivityManager.getActiveNetwork()
            val networkCapabilities: NetworkCapabilities? =
                connectivityManager.getNetworkCapabilities(activeNetwork)
            val onWifi: Boolean =
                networkCapabilities != null && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
            val onCellular: Boolean =
                networkCapabilities != null && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
            if (onWifi) {
                // Binds the whole process to the active Wi-Fi network; the flag is fresh here, so
                // compareAndSet succeeds and replies true.
                connectivityManager.bindProcessToNetwork(activeNetwork)
                val reply = result as ChannelReply
                if (atomicBoolean.compareAndSet(false, true)) {
                    reply.success(true)
                }
            } else if (onCellular) {
                // Passing null clears any process binding, so traffic goes through the system
                // default network.
                connectivityManager.bindProcessToNetwork(null)
                val reply = result as ChannelReply
                if (atomicBoolean.compareAndSet(false, true)) {
                    reply.success(true)
                }
            } else {
                // With neither transport active, the reply is deferred to the callback, which
                // receives a Wi-Fi network when one becomes available.
                val callback = WifiNetworkCallback(
                    connectivityManager,
                    atomicBoolean,
                    result as ChannelReply
                )
                connectivityManager.requestNetwork(
                    NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build(),
                    callback
                )
            }
        } else {
            (result as ChannelReply).notImplemented()
        }
    }

    /**
     * Kinds 13, 14 and 15 pass the scope to the gesture listener or capture strategy in target;
     * any other kind treats target as a PropagationContext.
     */
    override fun run(scope: IScope) {
        when (kind) {
            13 -> SentryGestureListener.c(target as SentryGestureListener, scope)
            14 -> BufferCaptureStrategy.d(
                target as BufferCaptureStrategy,
                scope
            )
            15 -> SessionCaptureStrategy.d(
                target as SessionCaptureStrategy,
                scope
            )
            else -> TracingUtils.c(scope, target as PropagationContext)
        }
    }

    /**
     * Kind 17 treats target as an ILogger; any other kind treats it as a nullable consumer.
     */
    override fun accept(hint: Any?, type: Class<*>?) {
        when (this.kind) {
            17 -> HintUtils.a(
                target as ILogger,
                hint,
                type
            )
            else -> HintUtils.b(
                target as HintUtils.SentryNullableConsumer<Any?>,
                hint,
                type
            )
        }
    }
}
