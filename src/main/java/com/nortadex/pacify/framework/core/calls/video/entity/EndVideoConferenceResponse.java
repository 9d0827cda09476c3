package com.nortadex.pacify.framework.core.calls.video.entity;

import com.google.gson.annotations.SerializedName;
import com.nortadex.pacify.framework.core.model.User;

/**
 * The provider who took the call, as the server reports it when the call ends.
 */
public final class EndVideoConferenceResponse {

    @SerializedName("firstName")
    private String firstName;

    @SerializedName("lastName")
    private String lastName;

    @SerializedName("profilePictureUrl")
    private String providerProfilePictureUrl;

    @SerializedName("roleId")
    private int roleId;

    @SerializedName("state")
    private String state;

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getProviderProfilePictureUrl() {
        return providerProfilePictureUrl;
    }

    /**
     * A missing or unknown role id gives Custom.
     */
    public User.UserRoleType getRoleType() {
        return User.UserRoleType.fromId(roleId);
    }

    public String getState() {
        return state;
    }
}
