package codec

import android.media.MediaCodecInfo
import android.media.MediaFormat

class CodecInfo(val info: MediaCodecInfo) {
    fun supportsFormat(format: MediaFormat): Boolean {
        try {
            return info.getCapabilitiesForType(format.getString(MediaFormat.KEY_MIME)).isFormatSupported(format)
        } catch (e: IllegalArgumentException) {
            // The codec does not handle this type at all.
            throw CodecQueryException(e)
        }
    }
}
