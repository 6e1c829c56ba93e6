/*
 * Checks each role that TaggedCallback takes on, where the role is chosen by its two constructor
 * arguments. Each test builds a callback over a small target, calls the interface method that a
 * library would call, and asserts what reached the target. Several tests record arrivals in the
 * shared got list in call order, so each expected list also pins down the order and number of
 * calls. Robolectric supplies working Android classes such as Location, Bitmap, MediaCodecInfo and
 * views. The Sentry cases are checked against the effects that the shown Sentry helpers have on a
 * Scope or an event.
 */
package app.adapters

import analytics.EventCollector
import analytics.TimedEvent
import android.graphics.Bitmap
import android.location.Location
import android.media.MediaFormat
import android.util.SparseArray
import android.util.SparseBooleanArray
import android.view.View
import android.widget.Button
import android.widget.TextView
import codec.CodecInfo
import com.tfpkit.toyotadvr.Reply
import decoder.BufferedDecoder
import decoder.DecodeBuffer
import extractor.StreamInfo
import geolocation.LocationServiceCheck
import io.sentry.Hint
import io.sentry.ILogger
import io.sentry.PropagationContext
import io.sentry.Scope
import io.sentry.SentryReplayEvent
import io.sentry.android.core.internal.gestures.SentryGestureListener
import io.sentry.android.replay.capture.BufferCaptureStrategy
import io.sentry.android.replay.capture.SessionCaptureStrategy
import io.sentry.util.HintUtils
import keyevents.PendingKeyEvent
import locsettings.SettingsResponse
import maps.ChannelError
import maps.SnapshotResult
import mediacore.EventFlags
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.MediaCodecInfoBuilder
import positioning.LocationHandler
import settings.StatusReporter
import sources.SourceEntry
import subtitles.BufferPool
import subtitles.SubtitleBuffer
import tasks.TaskResult

// Plays the libraries that create TaggedCallback(kind, target) and call it.
@RunWith(RobolectricTestRunner::class)
class TaggedCallbackTest {
    /**
     * Collects every value the fakes receive, in order. JUnit creates a new test instance for each
     * test method, so nothing carries over from one test to the next.
     */
    private val got = mutableListOf<Any?>()
    /**
     * A shared position target: it records a location as itself and an error as its int code, so
     * both kinds of result fit in one list.
     */
    private val handler = object : LocationHandler {
        override fun onLocation(location: Location?) { got += location }
        override fun onError(code: Int) { got += code }
    }

    @Test
    fun keyEventReplyCompletesThePendingEvent() {
        // Records each handled flag that the key-event callback passes on.
        val pending = object : PendingKeyEvent { override fun complete(handled: Boolean) { got += handled } }
        // The outer callback's target is itself a TaggedCallback over the pending event, so a
        // reply must travel through both before complete is called.
        val callback = TaggedCallback(0, TaggedCallback(0, pending))
        // Three replies: handled set to true, a null reply, and an object with no handled key.
        listOf(JSONObject("{\"handled\":true}"), null, JSONObject("{}")).forEach { callback.onKeyEventHandled(it) }
        // Only an explicit handled value of true counts. A null reply and a missing key both
        // complete with false, and each reply completes exactly once.
        assertEquals(listOf(true, false, false), got)
    }

    @Test
    fun positionResultsAndLastLocationFailureReachTheirTargets() {
        // A bare Location from the gps provider is enough, since the test only checks that it
        // reaches the handler.
        val location = Location("gps")
        // A location result is expected first, at onLocation.
        TaggedCallback(0, handler).onLocationResult(location)
        // A failed last-location lookup reports code 2, which is the index of
        // ERROR_WHILE_ACQUIRING_POSITION in ErrorCodes.
        TaggedCallback(0, handler).onLastLocationError(Exception("no fix"))
        // With kind 22, a location result makes the target report its own current status, 5, back
        // to itself.
        val reporter = object : StatusReporter {
            override val status = 5
            override fun report(status: Int) { got += "status $status" }
        }
        TaggedCallback(22, reporter).onLocationResult(location)
        // Order matters: the location comes first, then the error code, then the status line.
        assertEquals(listOf(location, 2, "status 5"), got)
    }

    @Test
    fun locationSettingsCheckRepliesUsableOrLocationServicesDisabled() {
        val reply = Reply()
        // The check's target holds the Reply that each task result is answered on.
        val callback = TaggedCallback(0, LocationServiceCheck(reply))
        // Builds a settings response whose states carry the given GPS and network usability.
        val states = { gps: Boolean, network: Boolean -> SettingsResponse(SettingsResponse.Result(SettingsResponse.States(gps, network))) }
        // Five results in turn: network usable only, neither usable, no states, a failed task, and
        // a successful task with a null result.
        listOf(
            TaskResult(true, states(false, true)), TaskResult(true, states(false, false)),
            TaskResult(true, SettingsResponse(SettingsResponse.Result(null))), TaskResult(false, null), TaskResult(true, null)
        ).forEach { callback.handleResult(it) }
        // Usable means GPS or network, so (false, true) gives true. Missing states give false. A
        // failed task or a null result gives an error with the code LOCATION_SERVICES_DISABLED.
        assertEquals(listOf(true, false, false, "LOCATION_SERVICES_DISABLED", "LOCATION_SERVICES_DISABLED"), reply.got)
    }

    @Test
    fun codecScoreIsOneZeroOrMinusOne() {
        // Plain AAC at 44100 Hz in stereo, exactly the format the codec declares.
        val aac = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2)
        // Codec info built by Robolectric, whose only capability is the AAC format above.
        val codec = CodecInfo(MediaCodecInfoBuilder.newBuilder().setName("aac.decoder").setCapabilities(
            MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(aac).build()).build())
        // The same AAC format, but it asks for tunneled playback, a feature the codec doesn't
        // declare.
        val tunneled = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2)
            .apply { setFeatureEnabled("tunneled-playback", true) }
        // An AVC video format. The codec has no capabilities for this type, so the capability
        // query throws.
        val avc = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 640, 480)
        // The score is 1 for a supported format, 0 for the right type with an unsupported feature,
        // and -1 when the codec doesn't handle the type at all.
        assertEquals(listOf(1, 0, -1), listOf(aac, tunneled, avc).map { TaggedCallback(0, it).resolveStatus(codec) })
    }

    @Test
    fun timestampBecomesAClampedSampleIndex() {
        // 48000 samples per second and 50000 samples in total, so the last valid index is 49999.
        val callback = TaggedCallback(0, StreamInfo(48000, 50000))
        // 500000 µs × 48000 / 1000000 gives 24000. For 2 s the raw value is 96000, which is
        // clamped to 49999. For -1 s it is -48000, which is clamped to 0.
        assertEquals(listOf(24000L, 49999L, 0L), listOf(500_000L, 2_000_000L, -1_000_000L).map { callback.scaleTimestamp(it) })
    }

    @Test
    fun viewMatchesOnlyAListedClass() {
        // Robolectric's application context, which real views need for construction.
        val context = RuntimeEnvironment.getApplication()
        // The target is an array of classes, and a view matches by being an instance of one of
        // them, not only by exact class.
        val textViews = TaggedCallback(0, arrayOf<Class<*>>(TextView::class.java))
        // Button extends TextView, so a Button matches.
        assertTrue(textViews.matchesAnyClass(Button(context)))
        // A plain View is a superclass of TextView, not a subclass, so it doesn't match.
        assertFalse(textViews.matchesAnyClass(View(context)))
        // An empty class list matches no view.
        assertFalse(TaggedCallback(0, arrayOf<Class<*>>()).matchesAnyClass(Button(context)))
    }

    @Test
    fun sourceEntryTransformerOnlyPassesSourceEntries() {
        val entry = SourceEntry()
        // A SourceEntry comes back as the very same object.
        assertSame(entry, TaggedCallback(0, null).apply(entry))
        // Any other type fails with ClassCastException rather than being filtered out.
        assertThrows(ClassCastException::class.java) { TaggedCallback(0, null).apply("entry") }
    }

    @Test
    fun analyticsListenerGetsThePlayerAndTheTimedEventsByFlag() {
        // A collector holding one timed event for each of the flags 3 and 7.
        val collector = EventCollector()
        val times = listOf(TimedEvent(30), TimedEvent(70))
        collector.eventTimes.put(3, times[0])
        collector.eventTimes.put(7, times[1])
        // Both flags are set, so keys 3 and 7 are both looked up in the collector.
        val flags = SparseBooleanArray().apply { put(3, true); put(7, true) }
        val player = object : PlayerHandle {}
        val listener = object : AnalyticsEventListener {
            override fun onEvents(player: PlayerHandle, events: SparseArray<Any>) { got.add(listOf(player, events.get(3), events.get(7))) }
        }
        // With a null listener the call must do nothing and must not throw.
        TaggedCallback(collector, player).mapEntries(null, EventFlags(flags))
        // With a listener, it gets the player and a SparseArray whose keys 3 and 7 hold the
        // collector's events for those flags.
        TaggedCallback(collector, player).mapEntries(listener, EventFlags(flags))
        // The list has one entry, so the call with a null listener recorded nothing.
        assertEquals(listOf(listOf(player) + times), got)
    }

    @Test
    fun snapshotRepliesPngBytesOrTheSnapshotFailure() {
        val result = object : SnapshotResult {
            // Keeps only the first four bytes; copyOf pads with zeros if there are fewer.
            override fun success(bytes: ByteArray) { got.add(bytes.copyOf(4).toList()) }
            // Records only the error's code.
            override fun error(error: ChannelError) { got += error.code }
        }
        // A 4×4 ARGB bitmap should lead to success.
        TaggedCallback(0, result).onSnapshotTaken(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888))
        // A null bitmap stands for a failed snapshot and must give an error, not success.
        TaggedCallback(0, result).onSnapshotTaken(null)
        // Only the leading bytes that every PNG file starts with are compared, because the rest
        // depends on the encoder. The failure's code is "Snapshot failure".
        assertEquals(listOf(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte()).toList(), "Snapshot failure"), got)
    }

    @Test
    fun returnedBufferIsClearedIntoTheDecoderAndWakesAWaiter() {
        // Two free slots, both empty, with availableCount still at 0.
        val decoder = BufferedDecoder(2)
        decoder.queuedInputs.add(DecodeBuffer())
        // A daemon thread waiting on the decoder's lock; it leaves wait only when something
        // notifies that same lock. The cast is needed because Kotlin's Any does not expose wait,
        // and the daemon flag keeps a thread that is never woken from holding up the JVM.
        val waiter = Thread { synchronized(decoder.lock) { (decoder.lock as java.lang.Object).wait() } }.apply { isDaemon = true; start() }
        // Polls until the waiter is parked in wait; otherwise a notify could come first and be
        // lost.
        while (waiter.state != Thread.State.WAITING) Thread.sleep(5)
        // A used buffer, with nonzero flags and a payload that should both be cleared.
        val buffer = DecodeBuffer().apply { flags = 4; payload = "sample" }
        // Kind 25 returns the buffer to the decoder.
        TaggedCallback(25, decoder).recycleObject(buffer)
        // The join is bounded, so a missing notify fails the test instead of hanging it.
        waiter.join(5000)
        // The waiter has ended, so returning the buffer notified the lock.
        assertFalse(waiter.isAlive)
        // The buffer is stored in slot 0, and slot 1 stays null.
        assertArrayEquals(arrayOf(buffer, null), decoder.availableBuffers)
        // Flags are reset to 0 and the payload to null before the buffer is reused.
        assertEquals(listOf(0, null), listOf(buffer.flags, buffer.payload))
    }

    @Test
    fun returnedSubtitleBufferIsClearedIntoThePool() {
        val pool = BufferPool()
        val buffer = SubtitleBuffer().apply { flags = 4; payload = "cue" }
        // With a pool as target, kind 0 returns the buffer to that pool.
        TaggedCallback(0, pool).recycleObject(buffer)
        // The pool now holds exactly this buffer.
        assertEquals(listOf(buffer), pool.freeBuffers.toList())
        // The buffer is cleared the same way as a decoder buffer.
        assertEquals(listOf(0, null), listOf(buffer.flags, buffer.payload))
    }

    @Test
    fun sentryScopeCallbacksChangeTheScope() {
        // A Scope whose transaction and replay id start as null, with a new PropagationContext.
        val scope = Scope()
        // Kind 13 sets the scope's transaction to the listener's, which matches what
        // SentryGestureListener.c does.
        TaggedCallback(13, SentryGestureListener("tap")).run(scope)
        // Kind 14 sets the replay id from a BufferCaptureStrategy.
        TaggedCallback(14, BufferCaptureStrategy("buffered")).run(scope)
        assertEquals(listOf("tap", "buffered"), listOf(scope.transaction, scope.replayId))
        // Kind 15 overwrites the replay id with the session strategy's id.
        TaggedCallback(15, SessionCaptureStrategy("session")).run(scope)
        val context = PropagationContext()
        // With a context as target, kind 0 installs that exact context on the scope, matching
        // TracingUtils.c.
        TaggedCallback(0, context).run(scope)
        assertEquals(listOf("session", context), listOf(scope.replayId, scope.propagationContext))
        // With the scope as target, accept puts a new context on the scope, matching
        // TracingUtils.b, so the context passed in is not kept.
        TaggedCallback(0, scope).accept(context)
        // assertNotSame requires a new object, not merely a different value.
        assertNotSame(context, scope.propagationContext)
    }

    @Test
    fun sentryHintFallbackLogsOrHandsOnAndReplayCarriesTheOptionTags() {
        // Kind 17 with a logger logs that the hint is not of the expected type, worded as in
        // HintUtils.a.
        TaggedCallback(17, object : ILogger { override fun log(message: String) { got += message } }).accept("hint", Hint::class.java)
        // Kind 0 with a nullable consumer passes the hint value straight on.
        TaggedCallback(0, HintUtils.SentryNullableConsumer<Any?> { got += it }).accept("hint", Hint::class.java)
        // The message comes first and the value second, in call order.
        assertEquals(listOf("hint is not of type class io.sentry.Hint", "hint"), got)
        val event = SentryReplayEvent()
        // With a map as target, its entries become string tags, and the same event object is
        // returned rather than a copy.
        assertSame(event, TaggedCallback(0, mapOf("dart" to "3.5")).execute(event, Hint()))
        assertEquals(mapOf("dart" to "3.5"), event.tags)
    }
}
