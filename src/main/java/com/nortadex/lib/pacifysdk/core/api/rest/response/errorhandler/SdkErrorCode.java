/*
 * Maps server error code strings to named SDK errors; fromCode scans all constants comparing
 * case-insensitively and falls back to Unknown when none matches.
 */
package com.nortadex.lib.pacifysdk.core.api.rest.response.errorhandler;

import org.apache.commons.lang3.StringUtils;

public enum SdkErrorCode {

    NoRequestBody("4001"),
    InvalidRequestBody("4002"),
    NoAccessToken("4003"),
    NoProfilePictureS3Key("4004"),
    UserAlreadyExists("4005"),
    InvalidProfilePicture("4006"),
    NoRequestParameters("4007"),
    InvalidRequestParameters("4008"),
    /**
     * Codes are compared as whole strings, so "40051" matches only NoSdkUserToken, not a constant
     * whose code is a prefix of it such as NoAccessToken.
     */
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
    NonAdminUser("4011"),
    RoleAccessDenied("4031"),
    UserNotFound("4041"),
    CouponCodeNotFound("4042"),
    InternalError("5001"),
    /**
     * fromCode also returns this constant for a literal "1000000" code, so that input cannot be
     * told apart from an unrecognised one.
     */
    Unknown("1000000");

    private final String errorCode;

    SdkErrorCode(final String errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * A null argument matches nothing, since StringUtils.equalsIgnoreCase returns false for null
     * against non-null, and so yields Unknown.
     */
    public static SdkErrorCode fromCode(final String errorCode) {
        for (final SdkErrorCode sdkErrorCode : SdkErrorCode.values()) {
            if (StringUtils.equalsIgnoreCase(sdkErrorCode.errorCode, errorCode)) {
                return sdkErrorCode;
            }
        }
        return SdkErrorCode.Unknown;
    }
}
