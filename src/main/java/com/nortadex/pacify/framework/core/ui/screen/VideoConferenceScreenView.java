/*
 * Lays out a video call page with a local and a remote video container, a row of call controls and
 * a camera on/off button. The screen gets the two containers to attach video into. Taps on the
 * controls and the camera button are forwarded to VideoConferenceScreen, which changes the call
 * and then calls updateLocalVideoTransmitStatus to reflect the new camera state.
 */
package com.nortadex.pacify.framework.core.ui.screen;

import android.content.Context;
import android.graphics.PixelFormat;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortadex.lib.pacifysdk.R;
import com.nortadex.pacify.framework.core.ui.widget.CallControlsView;
import com.wealthfront.magellan.BaseScreenView;

public final class VideoConferenceScreenView extends BaseScreenView<VideoConferenceScreen> {

    private ViewGroup localContainerView;
    private ViewGroup remoteContainerView;
    private TextView conversationStatusTextView;
    private ImageView videoCameraEnabledButton;

    private CallControlsView callControlsView;


    public VideoConferenceScreenView(Context context) {
        super(context);
        // Inflation must come first, because bindViews looks up children of this layout and
        // setupListeners uses what it binds.
        inflate(context, R.layout.video_conference_page, this);

        bindViews();
        setupListeners();
    }

    private void bindViews() {
        localContainerView = findViewById(R.id.local_video_container);
        remoteContainerView = findViewById(R.id.participant_container);
        conversationStatusTextView = findViewById(R.id.conversation_status_debug_text_label);
        callControlsView = findViewById(R.id.av_conference_call_controls);
        videoCameraEnabledButton = findViewById(R.id.video_camera_enabled_button);
    }

    private void setupListeners() {
        callControlsView.setCallControlsClickListener(new CallControlsView.OnControlButtonClickListener() {
            @Override
            public void onControlButtonClicked(CallControlsView.CallControl callControl) {
                // getScreen() is read at click time, so the view must still be attached when a
                // control is tapped.
                getScreen().handleCallControlClick(callControl);
            }
        });

        videoCameraEnabledButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getScreen().toggleLocalVideoTransmit();
            }
        });
    }

    ViewGroup getLocalVideoContainerView() {
        return localContainerView;
    }

    ViewGroup getRemoteVideoContainerView() {
        return remoteContainerView;
    }

    void updateLocalVideoTransmitStatus(boolean isTransmitEnabled) {
        // Three things follow the flag: the surface format, the container's visibility and the
        // camera_on or camera_off background on the button.
        setVisibilityForSurfaceView(isTransmitEnabled);
        localContainerView.setVisibility(isTransmitEnabled ? View.VISIBLE : View.GONE);
        videoCameraEnabledButton.setBackground(isTransmitEnabled ?
                ContextCompat.getDrawable(getContext(), R.drawable.camera_on) :
                ContextCompat.getDrawable(getContext(), R.drawable.camera_off));
    }

    private void setVisibilityForSurfaceView(boolean isTransmitEnabled) {
        // Only the first child is checked. With no children, or when the first child isn't a
        // SurfaceView, nothing changes. Otherwise its holder is set to OPAQUE when transmitting
        // and TRANSPARENT when not.
        if (localContainerView.getChildCount() > 0) {
            View child = localContainerView.getChildAt(0);
            if (child instanceof SurfaceView) {
                SurfaceView srv = (SurfaceView) child;
                srv.getHolder().setFormat(isTransmitEnabled ?
                        PixelFormat.OPAQUE : PixelFormat.TRANSPARENT);
            }
        }
    }
}
