/*
 * A screen opened with a channel id and a live-room id, both passed as strings.
 */
package com.calvonia.cache.activity

import android.content.Context
import android.content.Intent
import android.support.v7.app.AppCompatActivity

class DownloadChannelListActivity : AppCompatActivity() {

    companion object {
        const val CHANNEL_ID = "channel_id"
        const val LIVEROOM_ID = "liveroom_id"

        /**
         * Puts both ids in the intent as string extras under CHANNEL_ID and LIVEROOM_ID, the keys
         * a reader uses to get them back.
         */
        @JvmStatic
        fun start(context: Context, channelId: String, liveroomId: String) {
            context.startActivity(Intent(context, DownloadChannelListActivity::class.java)
                    .putExtra(CHANNEL_ID, channelId)
                    .putExtra(LIVEROOM_ID, liveroomId))
        }
    }
}
