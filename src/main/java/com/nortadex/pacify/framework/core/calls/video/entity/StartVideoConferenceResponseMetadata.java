package com.nortadex.pacify.framework.core.calls.video.entity;

import com.google.gson.annotations.SerializedName;
import com.nortadex.pacify.framework.core.func.Optional;

import static org.apache.commons.lang3.StringUtils.isNotBlank;

/**
 * The server's answer to a call request: the call id and the video room to join with its token.
 */
public final class StartVideoConferenceResponseMetadata {

    @SerializedName("callId")
    private String callId;

    @SerializedName("token")
    private String twilioTokenId;

    @SerializedName("roomName")
    private String twilioRoomId;

    /**
     * Valid only when the call id, the token and the room are all non-blank.
     */
    public boolean isValid() {
        return isNotBlank(callId) && isNotBlank(twilioTokenId) && isNotBlank(twilioRoomId);
    }

    public Optional<String> getCallId() {
        return Optional.fromNullable(callId);
    }

    public Optional<String> getTwilioTokenId() {
        return Optional.fromNullable(twilioTokenId);
    }

    public Optional<String> getTwilioRoomId() {
        return Optional.fromNullable(twilioRoomId);
    }
}
