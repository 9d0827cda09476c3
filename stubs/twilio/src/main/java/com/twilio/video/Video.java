// Stand-in for the Twilio Video SDK (com.twilio.video), which cannot be had here: plain Java, no media.
package com.twilio.video;

import android.content.Context;

/**
 * Entry point: connecting joins the room named in the options within this process.
 */
public final class Video {

    private Video() {
    }

    public static void setLogLevel(LogLevel level) {
    }

    public static Room connect(Context context, ConnectOptions options, Room.Listener listener) {
        return new Room(options, listener);
    }
}
