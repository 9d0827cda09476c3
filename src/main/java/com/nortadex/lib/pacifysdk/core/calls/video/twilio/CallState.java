package com.nortadex.lib.pacifysdk.core.calls.video.twilio;

/**
 * Plain enum with no explicit codes, so ordinals change if constants are reordered.
 */
public enum CallState {

    Idle,
    RequestingDevicePermissions,
    ShowingWaitingView,
    QueueingCall,
    Connecting,
    WaitingProvider,
    CancelingWaiting,
    InProgress,
    Ending,
    Ended,
}
