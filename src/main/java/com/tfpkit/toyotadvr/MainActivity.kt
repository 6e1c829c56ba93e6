package com.tfpkit.toyotadvr

import android.app.Activity
import android.media.ExifInterface
import android.media.MediaScannerConnection
import android.os.Bundle
import app.adapters.TaggedCallback
import channels.CallHandler
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class MainActivity : Activity() {
    val connectWifiMethod = "connectWifi"
    val setMetadataMethod = "setMetadata"
    val bindNetworkMethod = "bindNetwork"
    var callReceived = false

    // The method channel's handler, which the engine calls.
    lateinit var methodHandler: CallHandler

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        methodHandler = TaggedCallback(0, this)
    }

    companion object {
        fun readMetadata(path: String) = ExifInterface(path)

        // Throws for a file that ExifInterface can't save, such as a video or a text file.
        fun writeMetadata(file: File, activity: MainActivity, timestamp: Long, exif: ExifInterface) {
            val date = SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).format(Date(timestamp))
            exif.setAttribute(ExifInterface.TAG_DATETIME, date)
            exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, date)
            exif.saveAttributes()
            file.setLastModified(timestamp)
            // So that the gallery sees the new date.
            MediaScannerConnection.scanFile(activity, arrayOf(file.absolutePath), null, null)
        }
    }
}
