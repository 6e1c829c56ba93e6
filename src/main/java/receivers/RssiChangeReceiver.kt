package receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.tfpkit.toyotadvr.MainActivity
import replies.ChannelReply

// Registered for RSSI_CHANGED only; it unregisters itself so that the reply goes once.
class RssiChangeReceiver(private val activity: MainActivity, private val reply: ChannelReply) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        activity.unregisterReceiver(this)
        reply.success(true)
    }
}
