/*
 * Stages of a call's lifecycle, from Idle to Ended.
 */
package com.nortadex.pacify.framework.core.calls.video.twilio;

public enum CallState {

    Idle,
    RequestingDevicePermissions,
    ShowingWaitingView,
    RequestingServer,
    Connecting,
    WaitingForProvider,
    CancelingCallFromWaitingScreen,
    InProgress,
    Ending,
    Ended,
}
