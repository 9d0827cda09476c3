/*
 * Translates error code strings from the API into enum constants and supplies a user-facing
 * message for some of them. fromCode compares the argument against every constant in declaration
 * order, ignoring case, and falls back to Unknown, so it never returns null. getUserDescription
 * then turns a constant into a localized string from Android resources, or absent when no message
 * is defined for it.
 */
package com.nortadex.pacify.framework.core.api.rest.response.errorhandler;

import android.content.Context;

import com.nortadex.lib.pacifysdk.R;
import com.nortadex.pacify.framework.core.func.Optional;

import org.apache.commons.lang3.StringUtils;

/**
 * Error codes returned by the Pacify API.
 */
public enum PacifyErrorCode {
    NoRequestBody("4001"),
    InvalidRequestBody("4002"),
    NoAccessToken("4003"),
    NoProfilePictureS3Key("4004"),

    UserAlreadyExists("4005"),

    InvalidProfilePicture("4006"),

    NoRequestParameters("4007"),
    InvalidRequestParameters("4008"),

    NoAuthenticityToken("4009"),
    InvalidAuthenticityToken("40010"),

    InvalidParam("101"),
    MissingParam("102"),
    UnsupportedState("103"),
    CallNotAllowed("104"),
    UnsupportedChatService("105"),
    CallNotFound("106"),
    CallWasCanceled("107"),
    CallTimedOut("108"),
    CallAlreadyAccepted("109"),

    ApiDeprecated("110"),
    OperationForbidden("111"),
    MembershipExpired("112"),
    MembershipExpiredNew("1003"),
    AuthTokenMalformedOrExpired("1001"),

    // Sdk error codes
    NoSdkUserToken("40051"),
    NoSdkOrgApiKey("40052"),
    InvalidSdkOrgApiKey("40053"),
    InvalidSdkUserToken("40054"),
    InvalidSdkApiKeyOrToken("40055"),
    NoSdkUserEmail("40056"),
    NoSdkUserFirstName("40057"),
    NoSdkUserLastName("40058"),
    NoSdkUserUSState("40059"),
    NoSdkUserPhone("40060"),
    NoSdkUserZip("40061"),
    NoSdkPaymentInfo("40062"),
    SdkUserWasNotCreated("40063"),
    NoOrgSecretKey("40064"),
    NoPlanCode("40065"),
    InvalidSdkPaymentInfoPlanAndCodeProvided("40066"),
    InvalidOrgSecretKeyOrPlanCode("40067"),
    NoCouponCode("40068"),
    InvalidSdkOrgApiKeyOrCouponCode("40069"),
    ExpiredSdkUserToken("40070"),

    NonAdminUser("4011"),

    RoleAccessDenied("4031"),

    UserNotFound("4041"),
    CouponCodeNotFound("4042"),

    InternalError("5001"),

    Unknown("1000000");

    private final String errorCode;

    PacifyErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * StringUtils.equalsIgnoreCase treats null and a non-null string as unequal, so a null
     * argument matches no constant and ends at Unknown; since the codes are digits, ignoring case
     * only matters for input containing letters.
     */
    public static PacifyErrorCode fromCode(String errorCode) {
        for (PacifyErrorCode pacifyErrorCode : PacifyErrorCode.values()) {
            if (StringUtils.equalsIgnoreCase(pacifyErrorCode.errorCode, errorCode)) {
                return pacifyErrorCode;
            }
        }

        // Reached for any unlisted code, for example "9999", and also when the argument is
        // "1000000", the code Unknown itself holds.
        return Unknown;
    }

    /**
     * Gets a message which is recommended to show to the user as an error.
     *
     * @return a message that suitable for user
     */
    public Optional<String> getUserDescription(Context context) {
        // Only MembershipExpired has a message; MembershipExpiredNew ("1003") falls to the default
        // branch and yields absent.
        switch (this) {
            case MembershipExpired:
                return Optional.of(context.getString(R.string.expired_membership));
            default:
                return Optional.absent();
        }
    }
}
