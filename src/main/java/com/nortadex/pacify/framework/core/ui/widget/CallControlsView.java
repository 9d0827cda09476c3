/*
 * A compound view that inflates a bar of microphone, camera-switch and hang-up buttons into this
 * LinearLayout and sends every button click through onClick to one listener as a CallControl
 * value. The view keeps only a local mute flag, toggled on each microphone click to swap that
 * button's drawable. It changes no audio itself, and the listener learns only that MICRO was
 * clicked, not the new flag. The camera button is hidden at construction when the device reports
 * fewer than two cameras.
 */
package com.nortadex.pacify.framework.core.ui.widget;

import android.content.Context;
import android.hardware.Camera;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.nortadex.lib.pacifysdk.R;
import com.nortadex.pacify.framework.core.func.Preconditions;

public final class CallControlsView extends LinearLayout implements View.OnClickListener {

    public enum CallControl {
        MICRO,
        CAMERA,
        HANGUP
    }

    public interface OnControlButtonClickListener {
        void onControlButtonClicked(CallControl button);
    }

    /**
     * The flag starts false, which matches the unmute selector set in init. It flips on each
     * microphone click and is never reset.
     */
    private boolean isMute;

    /**
     * A no-op default, so clicks before any listener is registered are silently dropped instead of
     * needing a null check.
     */
    private OnControlButtonClickListener callControlsListener = new OnControlButtonClickListener() {
        @Override
        public void onControlButtonClicked(CallControl button) {
        }
    };

    public CallControlsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public CallControlsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CallControlsView(Context context) {
        super(context);
        init(null);
    }

    private void init(AttributeSet attrs) {
        // Inflating with this as root attaches the layout's children directly to this view, so the
        // findViewById calls below find the buttons.
        LayoutInflater.from(getContext()).inflate(R.layout.call_controls, this);

        final ImageButton microButton = findViewById(R.id.call_control_micro);
        final ImageButton cameraButton = findViewById(R.id.call_control_camera);
        final ImageButton hangupButton = findViewById(R.id.call_control_hangup);
        microButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.call_unmute_selector));
        cameraButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.swap_camera_selector));
        hangupButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.disconnect_call_selector));

        int amountOfCameras = Camera.getNumberOfCameras();
        // GONE removes the button from layout, so the other buttons take its space. The count is
        // read only once, here.
        cameraButton.setVisibility(amountOfCameras < 2 ? GONE : VISIBLE);

        microButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        hangupButton.setOnClickListener(this);
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        // Returning false tells the framework not to delay the children's pressed state, a delay
        // meant for scrolling containers, so the buttons show press feedback at once.
        return false;
    }

    public void setCallControlsClickListener(OnControlButtonClickListener callControlsListener) {
        // A listener is required; it replaces the no-op default or the previous listener.
        this.callControlsListener = Preconditions.checkNotNull(callControlsListener);
    }

    @Override
    public void onClick(View v) {
        int clickedViewId = v.getId();
        // The value stays null for clicks from views other than the three buttons, and those
        // clicks are not reported.
        CallControl button = null;
        if (clickedViewId == R.id.call_control_micro) {
            button = CallControl.MICRO;
            isMute = !isMute;
            // The flag is toggled before the drawable is chosen, so the first click sets isMute
            // true and shows the mute selector.
            v.setBackgroundResource(isMute ? R.drawable.call_mute_selector : R.drawable.call_unmute_selector);
        } else if (clickedViewId == R.id.call_control_camera) {
            button = CallControl.CAMERA;
        } else if (clickedViewId == R.id.call_control_hangup) {
            button = CallControl.HANGUP;
        }
        if (callControlsListener != null && button != null) {
            callControlsListener.onControlButtonClicked(button);
        }
    }
}
