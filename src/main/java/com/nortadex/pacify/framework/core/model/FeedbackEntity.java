/*
 * Carries what a post-call feedback screen shows: the provider's name, role, picture and state,
 * the call ID, the call statistics and the call start time. Instances come from the named
 * factories or the Builder. toBundle and fromBundle move them through an Android Bundle under keys
 * prefixed with the class's canonical name. Fields that a factory doesn't set stay null, or 0 for
 * the start time.
 */
package com.nortadex.pacify.framework.core.model;

import android.os.Bundle;

import com.nortadex.pacify.framework.core.calls.video.CallStatistics;

import java.util.Date;

public final class FeedbackEntity {

    private static final String TAG = FeedbackEntity.class.getCanonicalName();
    /**
     * The class-name prefix keeps these keys from clashing with other extras in the same Bundle.
     */
    private static final String PROVIDER_FIRST_NAME_KEY = TAG + ".PROVIDER_FIRST_NAME";
    private static final String PROVIDER_LAST_NAME_KEY = TAG + ".PROVIDER_LAST_NAME";
    private static final String PROVIDER_PROFILE_PICTURE_URL = TAG + ".PROVIDER_PROFILE_PICTURE_URL";
    private static final String PROVIDER_ROLE_KEY = TAG + ".PROVIDER_ROLE";
    private static final String PROVIDER_STATE_KEY = TAG + ".PROVIDER_STATE";
    private static final String CALL_STATS_KEY = TAG + ".CALL_STATS_KEY";
    private static final String CALL_ID_KEY = TAG + ".CALL_ID";
    private static final String CALL_STARTED_AT_KEY = TAG + ".CALL_STARTED_AT_KEY";

    private String firstName;
    private String lastName;
    private String providerProfilePictureUrl;
    private User.ProviderRole providerRole;
    private String state;
    private String callId;
    private String callStatistics;
    private long callStartedAt;

    /**
     * First name and provider name both come from the role's English title. The last name and the
     * state stay null. A null callStartDate throws.
     */
    public static FeedbackEntity customPhoneCallFeedbackEntity(String callId, Date callStartDate, User.ProviderRole providerRole) {
        return builder().firstName(providerRole.getTitleEn())
                .providerRole(providerRole)
                .providerName(providerRole.getTitleEn())
                .callId(callId)
                .callStartedAt(callStartDate.getTime())
                .providerProfilePictureUrl(providerRole.getButtonImageUrl())
                .build();
    }

    /**
     * Fixed "Nurse"/"Call" display names with a Nurse role. No picture URL, state or statistics is
     * set.
     */
    public static FeedbackEntity nursewiseFeedbackEntity(String callId, Date callStartDate) {
        return builder().firstName("Nurse")
                .lastName("Call")
                .providerRole(new User.ProviderRole(User.UserRoleType.Nurse))
                .providerName("nurse")
                .callId(callId)
                .callStartedAt(callStartDate.getTime())
                .build();
    }

    /**
     * All string fields are set to empty strings so the UI can read them without null checks.
     * callStartedAt is not set, so getCallStartedAt gives the epoch.
     */
    public static FeedbackEntity empty() {
        return builder().callId("")
                .firstName("")
                .lastName("")
                .providerProfilePictureUrl("")
                .providerRole(new User.ProviderRole(User.UserRoleType.Custom))
                .state("")
                .callStatistics(CallStatistics.NOT_AVAILABLE.toJsonString(null))
                .build();
    }

    /**
     * Same blank placeholders as empty(), but with a real call ID and statistics string. The start
     * time is again left at 0.
     */
    public static FeedbackEntity ofCallIdWithCallStats(String callId, String callStatistics) {
        return builder().callId(callId)
                .firstName("")
                .lastName("")
                .providerProfilePictureUrl("")
                .providerRole(new User.ProviderRole(User.UserRoleType.Custom))
                .state("")
                .callStatistics(callStatistics)
                .build();
    }

    private FeedbackEntity(Builder builder) {
        this.firstName = builder.firstName;
        this.lastName = builder.lastName;
        this.providerRole = builder.providerRole;
        this.state = builder.state;
        this.callId = builder.callId;
        this.callStatistics = builder.callStatistics;
        this.callStartedAt = builder.callStartedAt;
        this.providerProfilePictureUrl = builder.providerProfilePictureUrl;
    }

    /**
     * Used only by fromBundle, which fills the fields directly.
     */
    private FeedbackEntity() {
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * A null bundle gives an entity with null strings and a start time of 0. A missing long key
     * also reads as 0.
     */
    public static FeedbackEntity fromBundle(Bundle bundle) {
        FeedbackEntity res = new FeedbackEntity();
        if (bundle != null) {
            res.firstName = bundle.getString(PROVIDER_FIRST_NAME_KEY);
            res.lastName = bundle.getString(PROVIDER_LAST_NAME_KEY);
            // The cast works only if the value was stored by toBundle, since putSerializable
            // requires ProviderRole to be Serializable.
            res.providerRole = (User.ProviderRole) bundle.getSerializable(PROVIDER_ROLE_KEY);
            res.state = bundle.getString(PROVIDER_STATE_KEY);
            res.callId = bundle.getString(CALL_ID_KEY);
            res.callStartedAt = bundle.getLong(CALL_STARTED_AT_KEY);
            res.callStatistics = bundle.getString(CALL_STATS_KEY);
            res.providerProfilePictureUrl = bundle.getString(PROVIDER_PROFILE_PICTURE_URL);
        }
        return res;
    }

    /**
     * Writes every field fromBundle reads, under the same keys, so a round trip keeps all
     * displayed values.
     */
    public Bundle toBundle() {
        Bundle res = new Bundle();
        res.putString(PROVIDER_FIRST_NAME_KEY, firstName);
        res.putString(PROVIDER_LAST_NAME_KEY, lastName);
        res.putSerializable(PROVIDER_ROLE_KEY, providerRole);
        res.putString(PROVIDER_STATE_KEY, state);
        res.putString(CALL_ID_KEY, callId);
        res.putLong(CALL_STARTED_AT_KEY, callStartedAt);
        res.putString(CALL_STATS_KEY, callStatistics);
        res.putString(PROVIDER_PROFILE_PICTURE_URL, providerProfilePictureUrl);
        return res;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public User.ProviderRole getProviderRole() {
        return providerRole;
    }

    public String getState() {
        return state;
    }

    public String getCallId() {
        return callId;
    }

    public String getCallStatistics() {
        return callStatistics;
    }

    /**
     * Builds a new Date from the stored milliseconds on each call, so callers can't change the
     * entity's value.
     */
    public Date getCallStartedAt() {
        return new Date(callStartedAt);
    }

    public String getProviderProfilePictureUrl() {
        return providerProfilePictureUrl;
    }

    /**
     * Setters return this for chaining. Fields left unset reach the entity as null, or as 0 for
     * callStartedAt.
     */
    public static final class Builder {
        private String firstName;
        private String lastName;
        private String providerProfilePictureUrl;
        private User.ProviderRole providerRole;
        private String state;
        private String callId;
        private String providerName;
        private String callStatistics;
        private long callStartedAt;

        private Builder() {
        }

        public Builder firstName(String firstName) {
            this.firstName = firstName;
            return this;
        }

        public Builder lastName(String lastName) {
            this.lastName = lastName;
            return this;
        }

        public Builder providerProfilePictureUrl(String pictureUrl) {
            this.providerProfilePictureUrl = pictureUrl;
            return this;
        }

        public Builder providerRole(User.ProviderRole providerRole) {
            this.providerRole = providerRole;
            return this;
        }

        public Builder state(String state) {
            this.state = state;
            return this;
        }

        public Builder callId(String callId) {
            this.callId = callId;
            return this;
        }

        public Builder providerName(String providerName) {
            this.providerName = providerName;
            return this;
        }

        public Builder callStatistics(String callStatistics) {
            this.callStatistics = callStatistics;
            return this;
        }

        public Builder callStartedAt(long callStartedAt) {
            this.callStartedAt = callStartedAt;
            return this;
        }

        public FeedbackEntity build() {
            return new FeedbackEntity(this);
        }
    }
}
