/*
 * Ways a video call can end, each with a fixed integer code that getCode returns.
 */
package com.nortadex.pacify.framework.core.calls.video;

public enum
CallEndReason {

    None(0),
    Hangup(1),
    NoParticipant(2),
    Canceled(3),
    ParticipantLeft(4),

    TimeOutBeforeJoined(5),
    ErrorBeforeChat(6),
    PoorNetworkBeforeChat(7),
    TerminationBeforeChat(8),

    ErrorInChat(9),
    PoorNetworkInChat(10),
    TerminationInChat(11)
    ;

    /**
     * Explicit code: 0 for None up to 11 for TerminationInChat. Callers use it instead of
     * ordinal().
     */
    private final int code;

    CallEndReason(int code) {
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }
}
