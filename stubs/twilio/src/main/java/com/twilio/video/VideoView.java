// Stand-in for the Twilio Video SDK (com.twilio.video), which cannot be had here: plain Java, no media.
package com.twilio.video;

import android.content.Context;
import android.view.View;

/**
 * A plain view that a video track is attached to; it draws nothing.
 */
public final class VideoView extends View {

    public VideoView(Context context) {
        super(context);
    }

    /**
     * Nothing is drawn, so the order does not matter.
     */
    public void applyZOrder(boolean overlay) {
    }
}
